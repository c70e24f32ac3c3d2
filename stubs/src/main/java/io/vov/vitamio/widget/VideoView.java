// Stands in for Vitamio's io.vov.vitamio.widget.VideoView (library not served): a plain player that
// hands on to android.widget.VideoView. Once prepared it reports the end of buffering, as Vitamio does
// before playing, so the caller's info listener starts playback.
package io.vov.vitamio.widget;

import android.content.Context;
import android.util.AttributeSet;

import io.vov.vitamio.MediaPlayer;

public class VideoView extends android.widget.VideoView {
	private MediaPlayer.OnPreparedListener onPrepared;
	private MediaPlayer.OnInfoListener onInfo;
	private MediaPlayer.OnBufferingUpdateListener onBuffering;

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setOnPreparedListener(mp -> {
			MediaPlayer player = new MediaPlayer(mp);
			if (onBuffering != null)
				mp.setOnBufferingUpdateListener((m, percent) -> onBuffering.onBufferingUpdate(player, percent));
			if (onPrepared != null)
				onPrepared.onPrepared(player);
			if (onInfo != null)
				onInfo.onInfo(player, MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
		});
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
		onPrepared = l;
	}

	public void setOnInfoListener(MediaPlayer.OnInfoListener l) {
		onInfo = l;
		super.setOnInfoListener((mp, what, extra) -> l.onInfo(new MediaPlayer(mp), what, extra));
	}

	public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener l) {
		onBuffering = l;
	}
}
