// Stand-in for the Shengpay SMC SDK (not served): the order's fields as JSON.
package com.shengpay.smc.sdk.vo;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderInfo {
	private JSONObject json = new JSONObject();

	private void set(String key, Object value) {
		try {
			json.put(key, value);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	public void setProductName(String v) { set("productName", v); }
	public void setOrderAmount(String v) { set("orderAmount", v); }
	public void setPageUrl(String v) { set("pageUrl", v); }
	public void setSenderId(String v) { set("senderId", v); }
	public void setSenderKey(String v) { set("senderKey", v); }
	public void setNotifyUrl(String v) { set("notifyUrl", v); }
	public void setOrderTime(String v) { set("orderTime", v); }
	public void setSendTime(String v) { set("sendTime", v); }
	public void setTraceNo(String v) { set("traceNo", v); }
	public void setOrderNo(String v) { set("orderNo", v); }
	public void setExt1(String v) { set("ext1", v); }
	public void setExt2(String v) { set("ext2", v); }
	public void setBuyerIp(String v) { set("buyerIp", v); }
	public void setSignFromClient(boolean v) { set("signFromClient", v); }

	public JSONObject getOrderInfoJson() {
		return json;
	}
}
