/*
 * Holds the total size and bytes done returned by Downloader.getDownloaderInfors; both values are
 * fixed at construction.
 */
package com.evmetix.db;

/**
 * 下载器的进度：文件总大小和已完成的字节数。
 */
public class LoadInfo {
	private int fileSize;
	private int complete;

	public LoadInfo(int fileSize, int complete) {
		this.fileSize = fileSize;
		this.complete = complete;
	}

	public int getFileSize() {
		return fileSize;
	}

	public int getComplete() {
		return complete;
	}
}
