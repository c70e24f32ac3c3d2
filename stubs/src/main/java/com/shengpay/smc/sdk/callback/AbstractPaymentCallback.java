// Stand-in for the Shengpay SMC SDK (not served): reads the result's status, then hands it on.
package com.shengpay.smc.sdk.callback;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractPaymentCallback implements IDispatcherCallback {
	private String status = "";

	public void onFinished(String result) {
		try {
			status = new JSONObject(result).getString("status");
		} catch (JSONException e) {
			status = "";
		}
		onPaymentFinished(result);
	}

	protected boolean isSuccess() {
		return "SUCCESS".equals(status);
	}

	protected boolean isFailed() {
		return "FAILED".equals(status);
	}

	protected abstract void onPaymentFinished(String paymentResult);
}
