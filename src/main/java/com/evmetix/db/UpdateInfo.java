package com.evmetix.db;

/**
 * 升级信息。版本号、下载地址和是否强制升级都从 Global.sysConfig 读取，这里没有成员。
 */
public class UpdateInfo {
}
