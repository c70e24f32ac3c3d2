/*
 * Callback receiving a MotionEvent forwarded by a view handling touches.
 */
package com.evmetix.torronix.abview;

import android.view.MotionEvent;

public interface AbOnTouchListener {
	public void onTouch(MotionEvent event);
}
