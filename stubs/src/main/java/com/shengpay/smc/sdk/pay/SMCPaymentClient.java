// Stand-in for the Shengpay SMC SDK (not served): nothing is paid; every order is reported unpaid.
package com.shengpay.smc.sdk.pay;

import android.app.Activity;

import com.shengpay.smc.sdk.callback.IDispatcherCallback;
import com.shengpay.smc.sdk.common.enums.Stage;

import org.json.JSONObject;

public class SMCPaymentClient {
	public static void performPay(Activity activity, IDispatcherCallback callback, JSONObject order, Stage stage) {
		callback.onFinished("{\"status\":\"UNPAID\"}");
	}
}
