/*
 * Downloads a URL in full into a file under external storage, skipping files that already exist.
 */
package io.vov.vitamio.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * 把网络文件整个下载到SD卡目录 path 下的 fileName。
 */
public class HttpDownloader {

	/**
	 * @return -1 下载出错，0 下载成功，1 文件已存在
	 */
	public int downloadAllFile(String urlStr, String path, String fileName) {
		// The three parts are joined as plain strings, so path needs separators at both ends, as
		// with "/dl/" and "a.apk".
		File file = new File(Environment.getExternalStorageDirectory() + path + fileName);
		if (file.exists())
			return 1;
		try {
			file.getParentFile().mkdirs();
			InputStream is = new URL(urlStr).openStream();
			FileOutputStream fos = new FileOutputStream(file);
			byte[] buf = new byte[4096];
			int len;
			while ((len = is.read(buf)) != -1) {
				fos.write(buf, 0, len);
			}
			fos.close();
			is.close();
			return 0;
		} catch (Exception e) {
			e.printStackTrace();
			// The partial file is deleted so that a later call does not find it and return 1.
			file.delete();
			return -1;
		}
	}
}
