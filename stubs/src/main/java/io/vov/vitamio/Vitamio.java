// Stands in for Vitamio's io.vov.vitamio.Vitamio (library not served): the stand-in player
// plays through android.widget.VideoView, which needs no decoder set-up.
package io.vov.vitamio;

import android.content.Context;

public class Vitamio {
	public static boolean isInitialized(Context context) {
		return true;
	}
}
