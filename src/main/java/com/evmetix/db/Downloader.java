/*
 * Splits one remote file into byte ranges and fetches them on several threads into a pre-sized
 * local file, keeping each range's progress in SQLite rows keyed by the URL. getDownloaderInfors
 * must run first: it either reloads saved ranges or creates them, and download does nothing while
 * infos is still null. Each worker thread is handed one int array from infos and advances its
 * completed count in place and in the database after every write. The volatile state field is the
 * only link between control calls and workers: pause or reset makes each loop stop after its
 * current write, and a later download starts new threads over the same arrays.
 */
package com.evmetix.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Message;

import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 多线程断点下载：每个线程用 HTTP Range 下载文件的一段，进度存在 SQLite 中，
 * 每写入一块就向 Handler 发送 what=1, obj=下载地址, arg1=本次字节数 的消息。
 */
public class Downloader {
	private static final int INIT = 1;//初始化
	private static final int DOWNLOADING = 2;//正在下载
	private static final int PAUSE = 3;//暂停
	private String urlstr;
	private String localfile;
	private int threadcount;
	private Handler mHandler;
	private DBHelper dbHelper;
	/**
	 * These arrays are shared with the worker threads, which raise element 3 in place, so a later
	 * download call resumes each range without rereading the database.
	 */
	private List<int[]> infos;//每个线程：{线程号, 开始位置, 结束位置, 已完成}
	/**
	 * Volatile so that a pause from another thread is seen by every worker's read loop.
	 */
	private volatile int state = INIT;

	public Downloader(String urlstr, String localfile, int threadcount, Context context, Handler mHandler) {
		this.urlstr = urlstr;
		this.localfile = localfile;
		this.threadcount = threadcount;
		this.mHandler = mHandler;
		dbHelper = new DBHelper(context);
	}

	public boolean isdownloading() {
		return state == DOWNLOADING;
	}

	/**
	 * 有保存的进度就从数据库读出，否则取得文件大小、建好本地文件并把各线程的区间存入数据库。
	 */
	public LoadInfo getDownloaderInfors() {
		// Rows already saved for this URL mean a resume, so the server is not asked for the size
		// again.
		infos = getInfos();
		if (infos.size() == 0) {
			int fileSize;
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(urlstr).openConnection();
				fileSize = conn.getContentLength();
				conn.disconnect();
				// The file is sized up front so each thread can seek straight to its own range and
				// write there.
				RandomAccessFile file = new RandomAccessFile(localfile, "rw");
				file.setLength(fileSize);
				file.close();
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			// Example: fileSize 10 with 3 threads gives range 3 and ranges [0,2], [3,5], [6,9];
			// the last thread takes the remainder.
			int range = fileSize / threadcount;
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			for (int i = 0; i < threadcount; i++) {
				// End positions are inclusive, which is why the next range starts at (i + 1) *
				// range.
				int[] info = { i, i * range, i == threadcount - 1 ? fileSize - 1 : (i + 1) * range - 1, 0 };
				infos.add(info);
				db.execSQL("insert into download_info(thread_id,start_pos,end_pos,compelete_size,url) values (?,?,?,?,?)",
						new Object[] { info[0], info[1], info[2], info[3], urlstr });
			}
			return new LoadInfo(fileSize, 0);
		}
		int size = 0, complete = 0;
		for (int[] info : infos) {
			// Adding 1 because the end is inclusive, so the lengths sum to the file size.
			size += info[2] - info[1] + 1;
			complete += info[3];
		}
		return new LoadInfo(size, complete);
	}

	private List<int[]> getInfos() {
		List<int[]> list = new ArrayList<int[]>();
		Cursor cursor = dbHelper.getReadableDatabase().rawQuery(
				"select thread_id,start_pos,end_pos,compelete_size from download_info where url=?", new String[] { urlstr });
		while (cursor.moveToNext()) {
			list.add(new int[] { cursor.getInt(0), cursor.getInt(1), cursor.getInt(2), cursor.getInt(3) });
		}
		cursor.close();
		return list;
	}

	public void download() {
		// Calling this while already downloading returns at once, so repeated taps do not start
		// duplicate threads for the same ranges.
		if (infos != null) {
			if (state == DOWNLOADING)
				return;
			state = DOWNLOADING;
			for (int[] info : infos) {
				new MyThread(info).start();
			}
		}
	}

	/**
	 * Deletes the rows for the URL given as an argument, not for this instance's URL, so the next
	 * getDownloaderInfors for that URL starts from zero.
	 */
	public void delete(String urlstr) {
		dbHelper.getWritableDatabase().execSQL("delete from download_info where url=?", new Object[] { urlstr });
	}

	/**
	 * Nothing is stopped directly; each worker leaves its loop after its current buffer and its
	 * saved offset stays valid for resuming.
	 */
	public void pause() {
		state = PAUSE;
	}

	/**
	 * Also stops running workers, since their loop only continues while the state is DOWNLOADING.
	 */
	public void reset() {
		state = INIT;
	}

	private class MyThread extends Thread {
		private int[] info;

		MyThread(int[] info) {
			this.info = info;
		}

		@Override
		public void run() {
			// Example: range [3,5] with 3 bytes done gives 6 > 5, so the thread ends without a
			// request.
			if (info[1] + info[3] > info[2])
				return;//这一段已下载完
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(urlstr).openConnection();
				// Asks only for the unfinished tail, e.g. start 3 with 1 byte done requests
				// bytes=4-5.
				conn.setRequestProperty("Range", "bytes=" + (info[1] + info[3]) + "-" + info[2]);
				RandomAccessFile file = new RandomAccessFile(localfile, "rw");
				file.seek(info[1] + info[3]);
				InputStream is = conn.getInputStream();
				byte[] buffer = new byte[4096];
				int length;
				while (state == DOWNLOADING && (length = is.read(buffer)) != -1) {
					file.write(buffer, 0, length);
					// Memory and database are updated after every write, so the saved offset keeps
					// pace with the bytes on disk.
					info[3] += length;
					dbHelper.getWritableDatabase().execSQL(
							"update download_info set compelete_size=? where thread_id=? and url=?",
							new Object[] { info[3], info[0], urlstr });
					Message.obtain(mHandler, 1, length, 0, urlstr).sendToTarget();
				}
				is.close();
				file.close();
				conn.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/** 保存各线程下载进度的数据库 */
	private static class DBHelper extends SQLiteOpenHelper {
		DBHelper(Context context) {
			// Progress lives in the database file download.db at schema version 1.
			super(context, "download.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("create table download_info(_id integer PRIMARY KEY AUTOINCREMENT, thread_id integer, "
					+ "start_pos integer, end_pos integer, compelete_size integer, url char)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
