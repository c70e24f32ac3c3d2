/*
 * Small UI and date helpers: an alert dialog with one OK button, and date formatting.
 */
package com.torronix.pay.unit;

import android.app.AlertDialog;
import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Util {

	public static void showDialog(Context context, String title, String msg, int icon) {
		// The positive button has no listener, so it only closes the dialog.
		new AlertDialog.Builder(context).setIcon(icon).setTitle(title).setMessage(msg)
				.setPositiveButton("确定", null).show();
	}

	public static String formatDate(Date date, String format) {
		// A new SimpleDateFormat per call, using the default locale and time zone.
		return new SimpleDateFormat(format).format(date);
	}
}
