/*
 * Plays a video whose stream path, download URL and title arrive as the first three activity
 * arguments. Before playing, it recursively scans the sd_path folder into fileList and switches to
 * a local file path when any file name there contains the title. onInfo and onBufferingUpdate,
 * registered on the VideoView, pause and resume playback around buffering and show the download
 * rate and buffered percent. The download button rescans the folder and opens the download screen
 * only when no matching file is found.
 */
package com.evmetix.torronix;

import android.app.DownloadManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.Vitamio;
import io.vov.vitamio.utils.HttpDownloader;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

import java.io.File;
import java.util.ArrayList;

public class VideoViewBuffer extends BaseActivity implements MediaPlayer.OnInfoListener,
		MediaPlayer.OnBufferingUpdateListener {

	private VideoView mVideoView;//视频显示

	private Uri uri;//视频的地址
	private ProgressBar pb;
	private TextView downloadRateView, loadRateView;
	/**
	 * Replaced by the first argument in onCreate before any use.
	 */
	private String path = "http://pl.youku.com/playlist/m3u8?ts=1394676342&keyframe=0&vid=XNjU4MTc0Mjky&type=mp4";
	private String url,title;
	private ImageButton downloadBtn;
	private SharedPreferences prefs;
	private DownloadManager downloadManager;
	/**
	 * The trailing slash lets sd_path + title form a path directly inside this folder.
	 */
	private final String sd_path = android.os.Environment.getExternalStorageDirectory()+"/shipin/";
	/**
	 * getAllFiles fills this list; it is replaced with a new list before each scan so results from
	 * earlier scans do not pile up.
	 */
	private ArrayList<File> fileList;
	private static final String DL_ID = "downloadId";

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		Vitamio.isInitialized(getApplicationContext());
		setContentView(R.layout.videobuffer);
		mVideoView = (VideoView) findViewById(R.id.buffer);
		pb = (ProgressBar) findViewById(R.id.probar);

		downloadBtn = (ImageButton) findViewById(R.id.download_btn11);
		downloadRateView = (TextView) findViewById(R.id.download_rate);
		loadRateView = (TextView) findViewById(R.id.load_rate);

		downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		// Argument order matters: 0 is the playable path, 1 is the URL handed to the download
		// screen, 2 is the title matched against local file names.
		path = getArg(0);
		url=getArg(1);
		title=getArg(2);


		fileList = new ArrayList<File>();
		getAllFiles(new File(sd_path));
		for (int i=0 ;i<fileList.size();i++)
		{
			String filePath =fileList.get(i).toString();
			Log.e("aaa",new File(filePath).getName());
			// Matching is by substring, so a title "abc" matches a file named "abc.mp4"; there is
			// no break, and every match assigns the same value.
			if (new File(filePath).getName().contains(title))
			{
				path =sd_path+title;
			}
		}
		Log.e("path",path);


		// Only an empty path skips setup; the button listener is attached only in the other
		// branch, so without a path the download button does nothing.
		if ("".equals(path)){
			//如果没有传入视频的地址，给出提示
			Toast.makeText(VideoViewBuffer.this, "Please edit VideoBuffer Activity, and set path" + " variable to your media file URL/path", Toast.LENGTH_LONG).show();
		}else{
			//设置视频的播放地址
			uri = Uri.parse(path);
			// Uri.parse accepts both the remote address and the bare local file path chosen above.
			mVideoView.setVideoURI(uri);
			//创建一个控制临时播放的控制器
			mVideoView.setMediaController(new MediaController(this));
			//让mVideoView获取焦点
			mVideoView.requestFocus();
			//设置监听的type是INFO，作用是在拖动条上方提示缓冲了多少
			mVideoView.setOnInfoListener(this);
			//设置监听的type是BUFFERING_UPDATE ，作用是缓冲进度
			mVideoView.setOnBufferingUpdateListener(this);
			// Once prepared, playback is set to normal speed, 1.0.
			mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mediaPlayer) {
					//设置播放速度
					mediaPlayer.setPlaybackSpeed(1.0f);
				}
			});
			downloadBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The folder is scanned again because a download may have finished since
					// onCreate.
					fileList = new ArrayList<File>();
					getAllFiles(new File(sd_path));
					for (int i=0 ;i<fileList.size();i++)
					{
						String filePath =fileList.get(i).toString();
						Log.e("aaa",new File(filePath).getName());
						if (new File(filePath).getName().contains(title))
						{
							showMsg("已有下载");
							return;
						}
					}
					// url and title are passed in this order as the download screen's arguments.
					Global.openActivity(VideoViewBuffer.this,DownlLoadManagerActivity.class, new String[]{url,title});
				}
			});

		}

	}

	//设置接受到不同情况消息后的处理
	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		switch (what) {
			// The UI is changed only if playback was running; a buffering start while paused
			// leaves it unchanged. Both rate texts are cleared first so earlier values are not
			// briefly shown.
			case MediaPlayer.MEDIA_INFO_BUFFERING_START:
				//开始缓存，暂停播放
				if (mVideoView.isPlaying()) {
					mVideoView.pause();
					pb.setVisibility(View.VISIBLE);
					downloadRateView.setText("");
					loadRateView.setText("");
					downloadRateView.setVisibility(View.VISIBLE);
					loadRateView.setVisibility(View.VISIBLE);

				}
				break;
			case MediaPlayer.MEDIA_INFO_BUFFERING_END:
				//缓存完成，继续播放
				mVideoView.start();
				pb.setVisibility(View.GONE);
				downloadRateView.setVisibility(View.GONE);
				loadRateView.setVisibility(View.GONE);
				break;
			case MediaPlayer.MEDIA_INFO_DOWNLOAD_RATE_CHANGED:
				//显示 下载速度
				downloadRateView.setText(extra + "kb/s" + "  ");
				break;
		}
		// Returning true marks every info event as handled.
		return true;
	}

	//監聽緩存進度
	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {

		// For example, percent 45 is shown as "45%".
		loadRateView.setText(percent + "%");

	}


	/**
	 * Depth-first walk that adds only regular files. listFiles returns null for a missing folder
	 * or a non-directory, so such a root adds nothing.
	 */
	private void getAllFiles(File root) {
		File[] files = root.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isDirectory()) {
					getAllFiles(f);
				} else {
					fileList.add(f);
				}
			}
		}

	}
	/**
	 * The extension is the text after the last dot, lowercased, so "Movie.RMVB" gives "rmvb" and
	 * true. A name with no dot gives lastIndexOf -1, and the whole name is compared.
	 */
	private Boolean isRmvb(File file) {
		int mid = file.getName().lastIndexOf(".");
		String ext = file.getName().substring(mid + 1,
				file.getName().length());
		ext = ext.toLowerCase();
		if (ext.equals("rmvb")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Downloads url with HttpDownloader to the fixed folder and file name, then prints the
	 * returned result code.
	 */
	class MyThread extends Thread {
		@Override
		public void run() {
			HttpDownloader httpDownloader = new HttpDownloader();
			int result = httpDownloader.downloadAllFile(url, "/bbgs", "/cheshi.flv");

			System.out.println(result);
		}

	}
}
