/*
 * Holds one item of the home feed. The string fields start empty rather than null. Width is fixed,
 * and height and vip stay 0 until they are set.
 */
package com.evmetix.torronix.waterfall;

/**
 * 首页作品流的一项。
 */
public class DuitangInfo {

	private String albid = "";
	private String isrc = "";
	private String msg = "";
	private String uid = "";
	/** 图片按 300 宽的列算高度（见 HomeFragment.getImgHight） */
	private int width = 300;
	/**
	 * 0 until setHeight is called.
	 */
	private int height;
	private int vip;

	public String getAlbid() {
		return albid;
	}

	public void setAlbid(String albid) {
		this.albid = albid;
	}

	public String getIsrc() {
		return isrc;
	}

	public void setIsrc(String isrc) {
		this.isrc = isrc;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	/**
	 * Width has no setter, so every item reports 300.
	 */
	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getVip() {
		return vip;
	}

	public void setVip(int vip) {
		this.vip = vip;
	}
}
