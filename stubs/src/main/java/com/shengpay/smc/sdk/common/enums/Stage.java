// Stand-in for the Shengpay SMC SDK (not served): production is the only stage.
package com.shengpay.smc.sdk.common.enums;

public enum Stage {
	PROD
}
