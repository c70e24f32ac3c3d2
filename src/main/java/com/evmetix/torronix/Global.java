/*
 * Holds process-wide static state: server settings, the logged-in user's JSON, base URLs and API
 * credentials, plus a helper that starts an activity with string arguments.
 */
package com.evmetix.torronix;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

import org.json.JSONObject;

public class Global {
	public static JSONObject sysConfig; 
	public static String HTTP_SERVER_API_URL = "http://www.api-host.example/api/";
	public static String HTTP_SERVER_UPLOAD_URL = "http://10.0.10.97:8087/GameService";
	public static JSONObject userInfo; 
	public static String HTTP_SERVER_API_USER = "YOUR_API_USER";
	public static String HTTP_SERVER_API_PWD = "YOUR_API_PASSWORD";
	public static String HTTP_SERVER_API_KEY = "YOUR_API_KEY";
	
	/**
	 * Copies args into an ArrayList under the "ListString" extra; with null args the extra is set
	 * to null rather than an empty list.
	 */
	public static void openActivity(Context context, Class<?> cla, String[] args) {
		Intent intent = new Intent();
		ArrayList<String> stringList = null;
		if (args != null) {
			stringList = new ArrayList<String>();
			for (int i = 0; i < args.length; i++) {
				stringList.add(args[i]);
			}
		}
		intent.setClass(context, cla);
		intent.putStringArrayListExtra("ListString", stringList);
		context.startActivity(intent);
	}
	
}
