/*
 * Stateless static helpers: MD5 hashing, lookup of a local IPv4 address, Unix time in seconds and
 * its formatting as a date, resolving a Uri to a file path, and loading a bitmap or a video
 * thumbnail from a path.
 */
package com.evmetix.torronix.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;

public class CommonFunc {

	/** 32位小写md5 */
	public static String md5(String str) {
		try {
			// The digest is 16 bytes, and each byte prints as two lowercase hex digits, giving 32
			// characters. The mask turns a byte such as -1 into 255, which prints as ff.
			byte[] b = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte x : b) {
				sb.append(String.format("%02x", x & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// Checked exceptions, such as a missing MD5 provider or an unknown charset, are
			// rethrown unchecked, so callers need no try.
			throw new RuntimeException(e);
		}
	}

	/** 本机IPv4地址 */
	public static String getIP() {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress a : Collections.list(ni.getInetAddresses())) {
					// An address of four bytes is IPv4. Loopback addresses are skipped, and the
					// first match across all interfaces is returned.
					if (!a.isLoopbackAddress() && a.getAddress().length == 4) {
						return a.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returned when no interface has a non-loopback IPv4 address or when the enumeration
		// throws.
		return "127.0.0.1";
	}

	/** 当前Unix时间（秒） */
	public static String getUnixTimespan() {
		// Integer division drops the milliseconds: 1234567 ms gives "1234".
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	/** 秒级时间戳转日期字符串 */
	public static String timeStamp2Date(String seconds, String format) {
		// An empty string, null or the literal text "null" gives an empty result. Any other
		// non-numeric text makes Long.valueOf throw NumberFormatException.
		if (seconds == null || seconds.length() == 0 || seconds.equals("null")) {
			return "";
		}
		// Date takes milliseconds, so "60" becomes 60000 ms, one minute after the epoch, formatted
		// in the default time zone.
		return new SimpleDateFormat(format).format(new Date(Long.valueOf(seconds) * 1000));
	}

	/** Uri对应的文件路径 */
	public static String getFileByUri(Context context, Uri uri) {
		// A file Uri already carries the path. Any other Uri is queried through the
		// ContentResolver for the DATA column.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
			cursor.close();
		}
		// Null when the query gives no cursor or no rows.
		return path;
	}

	public static long getFileSize(File file) {
		// A missing file counts as size 0.
		return file.exists() ? file.length() : 0;
	}

	public static Bitmap getVideoThumbnail(String path) {
		return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
	}

	public static Bitmap getLoacalBitmap(String path) {
		try {
			FileInputStream fis = new FileInputStream(path);
			Bitmap bmp = BitmapFactory.decodeStream(fis);
			fis.close();
			return bmp;
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception, such as a missing file, gives null; decodeStream may also return null
			// for data it cannot decode.
			return null;
		}
	}
}
