// Stand-in for the Shengpay SMC SDK (not served): receives the payment result.
package com.shengpay.smc.sdk.callback;

public interface IDispatcherCallback {
	void onFinished(String result);
}
