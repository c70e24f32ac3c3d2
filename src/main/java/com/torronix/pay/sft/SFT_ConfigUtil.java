/*
 * Loads the target Stage name from the assets file config.properties once and hands it out through
 * a synchronized, lazily built singleton. Only the Context passed to the first getInstance call is
 * used.
 */
package com.torronix.pay.sft;

import android.content.Context;

import com.shengpay.smc.sdk.common.enums.Stage;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class SFT_ConfigUtil {
	private static SFT_ConfigUtil config;
	private String targetStage;

	protected SFT_ConfigUtil(Context context) {
		Properties p = new Properties();
		try (InputStream in = context.getAssets().open("config.properties")) {
			p.load(in);
		} catch (IOException e) {
			throw new RuntimeException("配置加载出错...");
		}
		this.setTargetStage(p.getProperty("targetStage"));
	}

	public static synchronized SFT_ConfigUtil getInstance(Context context) {
		if (config == null) {
			config = new SFT_ConfigUtil(context);
		}
		return config;
	}

	public Stage getTargetStage() {
		// Enum.valueOf throws NullPointerException when targetStage is missing from the file and
		// IllegalArgumentException for an unknown name.
		return Stage.valueOf(targetStage);
	}

	public void setTargetStage(String targetStage) {
		this.targetStage = targetStage;
	}
}
