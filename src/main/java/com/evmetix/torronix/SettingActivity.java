/*
 * Handles the settings screen, where tagged views open other screens, check for an update or log
 * out. The update check compares the installed versionName with the version in Global.sysConfig as
 * decimal numbers; when the installed one is lower, a non-cancelable dialog offers a download
 * through UpdateInfoService with a progress dialog. Logging out clears the stored user info and
 * closes this screen and the MineActivity instance.
 */
package com.evmetix.torronix;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.evmetix.db.UpdateInfoService;

import org.json.JSONException;

public class SettingActivity extends BaseActivity {
	private ProgressDialog progressDialog;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		}
	};
	private UpdateInfoService updateInfoService;
	
	@Override
	protected void initView() {
		setContentView(R.layout.activity_setting);
		updateInfoService = new UpdateInfoService(this);
	}

	public void onClick(View view) {
		String tag = view.getTag().toString();
		if (tag.equals("changepwd"))
			Global.openActivity(this, ChangePwdActivity.class, null);
		else if (tag.equals("alipay"))
			Global.openActivity(this, BindAlipayActivity.class, null);
		else if (tag.equals("fankui"))
			Global.openActivity(this, FankuiActivity.class, null);
		else if (tag.equals("gengxin")){
			showMsg("正在检查更新");
			try {
				// E.g. versionName "1.2" against config "1.3" gives 1.2 < 1.3 and shows the
				// dialog; a name that is not one decimal, such as "1.2.3", or the empty string
				// from getVersion, throws NumberFormatException and shows the failure message.
				if (Double.parseDouble(getVersion()) < Double.parseDouble(Global.sysConfig.getString("version"))) {
					showUpdateDialog();
				}else {
					showMsg("当前已经是最新版本");
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
				showMsg("检查更新失败");
			} catch (JSONException e) {
				// A missing config key is only logged, so the user sees just the first message.
				e.printStackTrace();
			}
		}
	}

	public void logout(View view) {
		Global.userInfo = null;
		getSharedPreferences("USER_INFO", MODE_PRIVATE).edit().clear().commit();
		finish();
		MineActivity.getInstance().finish();
	}
	
	private void showUpdateDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setTitle("请升级APP版本");
		builder.setMessage("升级的内容");
		
		// Back cannot dismiss the dialog, so one of the two buttons must be chosen.
		builder.setCancelable(false); 

		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The download starts only when external storage is mounted; otherwise a message
				// asks for the card.
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					try {
						downFile(Global.sysConfig.getString("downloadurl"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else {
					showMsg("SD卡不可用，请插入SD卡");
				}
			}

		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				try {
					// When isrequire is "1", declining ends the process; otherwise the dialog just
					// closes.
					if (Global.sysConfig.getString("isrequire").equals("1")) {
						finish();
						System.exit(0);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		builder.create().show();
	}
	
	void downFile(final String url) {
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setTitle("正在下载");
		progressDialog.setMessage("请稍候...");
		// The bar starts empty; the service receives the dialog and the handler to drive it during
		// the download.
		progressDialog.setProgress(0);
		progressDialog.setCanceledOnTouchOutside (false);
		progressDialog.show();
		updateInfoService.downLoadFile(url, progressDialog, handler);
	}
	
	/**
	 * Returns the installed versionName, or the empty string if the package lookup throws.
	 */
	public String getVersion() {
		String versionName;
		try {
			// 获取packagemanager的实例
			PackageManager packageManager = getPackageManager();
			// getPackageName()是当前应用的包名
			PackageInfo packInfo = packageManager.getPackageInfo(
					getPackageName(), 0);
			versionName = packInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		return versionName;
	}
}
