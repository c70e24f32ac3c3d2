/*
 * Fetches a file on a background thread into the external storage root, naming it after the URL's
 * last path segment. Progress goes to the given ProgressDialog through the handler, whose
 * Runnables run on the handler's thread rather than the download thread. When the stream ends, the
 * dialog is closed and the file is offered to the system package installer; on any exception the
 * dialog is just closed.
 */
package com.evmetix.db;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本安装包（显示进度），下载完成后交给系统安装程序。
 */
public class UpdateInfoService {
	private Context context;

	public UpdateInfoService(Context context) {
		this.context = context;
	}

	public void downLoadFile(final String url, final ProgressDialog pDialog, final Handler handler) {
		new Thread() {
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					// Read before the body and used as the dialog maximum, so the bar is full when
					// the byte count reaches it.
					final int length = conn.getContentLength();
					final File file = new File(Environment.getExternalStorageDirectory(), Uri.parse(url).getLastPathSegment());
					InputStream is = conn.getInputStream();
					FileOutputStream fos = new FileOutputStream(file);
					// The dialog is changed only through the handler because this code runs on the
					// download thread.
					handler.post(new Runnable() {
						public void run() {
							pDialog.setMax(length);
						}
					});
					byte[] buf = new byte[4096];
					int len, count = 0;
					while ((len = is.read(buf)) != -1) {
						fos.write(buf, 0, len);
						count += len;
						// Copied into a final local so the Runnable sees this step's count; one
						// post is made per buffer read.
						final int progress = count;
						handler.post(new Runnable() {
							public void run() {
								pDialog.setProgress(progress);
							}
						});
					}
					fos.close();
					is.close();
					// Posted only after both streams are closed, so the installer gets the whole
					// file.
					handler.post(new Runnable() {
						public void run() {
							pDialog.cancel();
							// 交给系统安装
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
							// Needed so the installer can be started from a Context that is not an
							// Activity.
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					// A failure at any step leaves whatever was written so far on disk.
					handler.post(new Runnable() {
						public void run() {
							pDialog.cancel();
						}
					});
				}
			}
		}.start();
	}
}
