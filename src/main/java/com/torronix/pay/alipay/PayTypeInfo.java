/*
 * Public-field record of one payment method: code, name, sender id and key, page URL and notify
 * URL.
 */
package com.torronix.pay.alipay;

public class PayTypeInfo {
	public String paycode;
	public String payname;
	public String senderid;
	public String senderkey;
	public String pageurl;
	public String notifyurl;
}
