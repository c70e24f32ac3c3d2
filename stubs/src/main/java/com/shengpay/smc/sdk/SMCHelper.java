// Stand-in for the Shengpay SMC SDK (not served): its certificate check refuses; only a test's own call lets it pass.
package com.shengpay.smc.sdk;

import android.content.Context;

public class SMCHelper {
	private static final SMCHelper instance = new SMCHelper();
	private static boolean certAccepted = false;

	public static SMCHelper getInstance(Context context) {
		return instance;
	}

	public boolean verifyAPKCert() {
		return certAccepted;
	}

	/** For tests only. */
	public static void acceptCertForTest(boolean accepted) {
		certAccepted = accepted;
	}
}
