/*
 * Starts a payment through the SMC SDK for the current user. pay stores the order parameters in
 * fields and, in the PROD stage, stops if the APK certificate check fails. Otherwise it builds the
 * order JSON from those fields and posts it to /member/topay. The reply's "data" object is handed
 * to SMCPaymentClient.performPay together with callback. On a successful payment, callback
 * refreshes Global.userInfo from /member/get and finishes the activity.
 */
package com.torronix.pay.sft;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.torronix.pay.unit.Util;
import com.shengpay.smc.sdk.SMCHelper;
import com.shengpay.smc.sdk.callback.AbstractPaymentCallback;
import com.shengpay.smc.sdk.callback.IDispatcherCallback;
import com.shengpay.smc.sdk.common.enums.Stage;
import com.shengpay.smc.sdk.pay.SMCPaymentClient;
import com.shengpay.smc.sdk.vo.OrderInfo;
import com.evmetix.torronix.Global;
import com.evmetix.torronix.PayListActivity;
import com.evmetix.torronix.http.HttpHelper;
import com.evmetix.torronix.http.HttpHelperListener;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SFT {
	private Activity context;
	private PayListActivity payActivity;
	private String senderId = "YOUR_SENDER_ID";// 商户用户标识
	private String senderKey = "";// 商户秘钥
	private String pageUrl = "http://pay.example/result.html";
	private String notifyUrl = "";// 服务器回调通知
	private String subject = "测试";
	private String price = "1.00";
	private String gameCode = ""; 
	private String serverNo = ""; 
	private String ip = ""; 
	private String userCode;
	private String goodsId;
	private String action;
	private String orgin;
	public SFT(Activity context) {
		this.context = context;
		// The context must be a PayListActivity, otherwise this cast throws ClassCastException.
		payActivity = (PayListActivity) context;
	}

	public void pay(String senderId, String senderKey, String notifyUrl,String subject,
			String amount,String gameCode,String serverNo,String ip,String userCode,String goodsId) {
		this.senderId = senderId;
		this.senderKey = senderKey;
		this.notifyUrl = notifyUrl;
		this.subject = subject;
		this.price = amount;
		this.gameCode = gameCode;
		this.serverNo = serverNo;
		this.ip = ip;
		this.userCode = userCode;
		this.goodsId = goodsId;
		// Stage comes from config.properties through SFT_ConfigUtil. The && short-circuits, so the
		// certificate check runs only in PROD.
		if (SFT_ConfigUtil.getInstance(context).getTargetStage() == Stage.PROD
				&& (!SMCHelper.getInstance(context).verifyAPKCert())) {
			Util.showDialog(context, "提示", "安装包证书不匹配",
					android.R.drawable.ic_dialog_alert);
		}else{
			HashMap<String, Object> p = new HashMap<String, Object>();
			// Must run after the fields above are assigned, since getOrderJson reads them.
			JSONObject orderJson = getOrderJson();
			try {
				// If userInfo has no uid, the exception is only printed and the request goes out
				// without a uid entry.
				p.put("uid",Global.userInfo.get("uid"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			orgin = orderJson.toString();
			p.put("orgin", orgin);
			p.put("goodsid", goodsId);
			p.put("paytype", "sft");
			HttpHelper hp = new HttpHelper();
			hp.post(context, "/member/topay", p, new HttpHelperListener() {
				@Override
				public void onResult(JSONObject jsonObject) throws JSONException {
					// performPay receives the server's "data" object, not the locally built order.
					JSONObject orderJson = jsonObject.getJSONObject("data");
					Log.e("pay",orderJson.toString());
					try {
						SMCPaymentClient.performPay(context,callback, orderJson, SFT_ConfigUtil.getInstance(context).getTargetStage());			
					} catch (Exception e) {
						Log.i("pay",e.getStackTrace().toString());
					}
				}	
				@Override
				public void onError(JSONObject jsonObject) throws JSONException {
					Toast.makeText(context,"获取加密串异常",Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onProcess(int bytesWritten, int totalSize) {

				}
				
			});
		}
	}
	
	private IDispatcherCallback callback = new AbstractPaymentCallback() {
		/**
		 * 第三方应用后续操作函数
		 * 
		 * @param paymentResult
		 *            支付结果
		 */
		@Override
		protected void onPaymentFinished(String paymentResult) {
			// isSuccess and isFailed come from AbstractPaymentCallback; any other outcome is
			// reported as an unfinished payment.
			if (isSuccess()) {
				Toast.makeText(context, "支付成功", Toast.LENGTH_SHORT).show();
				HashMap<String, Object> p = new HashMap<String, Object>();
				try {
					p.put("uid", Global.userInfo.get("uid"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				HttpHelper hp = new HttpHelper();
				hp.post(context, "/member/get", p, new HttpHelperListener() {
					@Override
					public void onResult(JSONObject jsonObject) throws JSONException {
						Global.userInfo = jsonObject.getJSONObject("data");
					    Log.e("Global.userInfo",Global.userInfo.toString());
					}
	
					@Override
					public void onError(JSONObject jsonObject) throws JSONException {
	
					}

					@Override
					public void onProcess(int bytesWritten, int totalSize) {

					}
				});
				// Runs right after the refresh request is sent, so the activity closes before
				// onResult above replaces Global.userInfo.
				context.finish();
			} else if (isFailed()) {
				Toast.makeText(context, "支付失败", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(context, "未完成支付", Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	
	// 订单默认信息
	private JSONObject getOrderJson() {
		OrderInfo orderInfo = new OrderInfo();
		orderInfo.setProductName(subject);// 商品名称
		orderInfo.setOrderAmount(price);// 订单金额
		orderInfo.setPageUrl(pageUrl);// 页面跳转同步通知页面路径
		orderInfo.setSenderId(senderId);// 商户用户标识
		orderInfo.setSenderKey(senderKey);// 商户秘钥
		orderInfo.setNotifyUrl(notifyUrl);// 服务器回调通知

		// 交易时间（YYYYMMDDHHMMSS）
		String orderTime = Util.formatDate(new Date(), "yyyyMMddHHmmss");
		// The same 14-digit timestamp is reused below as send time and trace number, so two orders
		// built in the same second share those values.
		orderInfo.setOrderTime(orderTime);

		// 交易发送日期时间（YYYYMMDDHHMMSS）
		String sendTime = orderTime;
		orderInfo.setSendTime(sendTime);

		// 商户唯一交易标识
		String traceNo = orderTime;
		orderInfo.setTraceNo(traceNo);
		
		// 订单号
		String orderNo = gameCode + orderTime;
		// For example, gameCode "G1" gives "G1" followed by the timestamp; an empty gameCode
		// leaves just the timestamp.
		orderInfo.setOrderNo(orderNo);

		// 备注字段
		String extOrderNo = userCode;
		orderInfo.setExt1(extOrderNo);
		// For example, serverNo "3" and gameCode "G1" give "3,G1".
		orderInfo.setExt2(serverNo + "," + gameCode);// 游戏大区和游戏代码，逗号分隔
		
		String url = ip;
		orderInfo.setBuyerIp(url);
		
		// 商户号签名控制
		orderInfo.setSignFromClient(true);
		
		return orderInfo.getOrderInfoJson();
	}

}
