// Stands in for Vitamio's io.vov.vitamio.MediaPlayer (library not served): wraps the
// android.media.MediaPlayer of the stand-in VideoView; the listener interfaces and info codes callers use.
package io.vov.vitamio;

import android.media.PlaybackParams;

public class MediaPlayer {
	public static final int MEDIA_INFO_BUFFERING_START = 701;
	public static final int MEDIA_INFO_BUFFERING_END = 702;
	public static final int MEDIA_INFO_DOWNLOAD_RATE_CHANGED = 901;

	private final android.media.MediaPlayer player;

	public MediaPlayer(android.media.MediaPlayer player) {
		this.player = player;
	}

	/** 1.0 is the player's own speed. */
	public void setPlaybackSpeed(float speed) {
		if (speed != 1f)
			player.setPlaybackParams(new PlaybackParams().setSpeed(speed));
	}

	public interface OnPreparedListener {
		void onPrepared(MediaPlayer mp);
	}

	public interface OnInfoListener {
		boolean onInfo(MediaPlayer mp, int what, int extra);
	}

	public interface OnBufferingUpdateListener {
		void onBufferingUpdate(MediaPlayer mp, int percent);
	}
}
