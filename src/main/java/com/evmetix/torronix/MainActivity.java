/*
 * Hosts the bottom-tab main screen: it builds tag-keyed maps of fragments, tab icons, labels and
 * plain and active images, and showFragment swaps the visible fragment and highlights its tab. On
 * start it also logs in again with credentials saved in USER_INFO. After that it fetches the
 * system configuration, which can move the API base URL and, when the server version is newer,
 * raise an update dialog that downloads a new package or exits the app. A static instance lets
 * other classes reach the running activity.
 */
package com.evmetix.torronix;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.evmetix.db.UpdateInfo;
import com.evmetix.db.UpdateInfoService;
import com.evmetix.torronix.fragment.BaseFragment;
import com.evmetix.torronix.fragment.FindFragment;
import com.evmetix.torronix.fragment.HomeFragment;
import com.evmetix.torronix.fragment.RedRenFragment;
import com.evmetix.torronix.http.HttpHelper;
import com.evmetix.torronix.http.HttpHelperListener;
import com.evmetix.torronix.utils.CommonFunc;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {

	/**
	 * These maps share the keys index, red, find and my; my has views and images but no fragment,
	 * because menuClick sends that tab to another activity.
	 */
	private HashMap<String, ImageView> _imageViews;
	private HashMap<String, TextView> _textViews;
	private HashMap<String, BaseFragment> _fragments;
	private HashMap<String, Integer> _images, _imageActives;
	private static MainActivity instance;
	/**
	 * Tag of the fragment now shown, null until the first showFragment call; showFragment uses it
	 * to restore the previous tab's look and hide its fragment.
	 */
	private String curTag;
	private FragmentManager fragmentManager;
	private String startTag = "index";

	private String phoneNo, password;
	private ProgressDialog progressDialog;
	private UpdateInfo info;
	private UpdateInfoService updateInfoService;

	protected void initView() {
		isMainActivity = true;
		setContentView(R.layout.activity_main);
		MobclickAgent.setDebugMode(true);
		// 关闭Activity自带的页面统计
		MobclickAgent.openActivityDurationTrack(false);
		MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
		// 初始化imageloader
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		super.initView();

		updateInfoService = new UpdateInfoService(this);
		fragmentManager = getSupportFragmentManager();
		_fragments = new HashMap<String, BaseFragment>();
		_fragments.put("index", new HomeFragment());
		_fragments.put("red", new RedRenFragment());
		_fragments.put("find", new FindFragment());

		_imageViews = new HashMap<String, ImageView>();
		_imageViews.put("index", (ImageView) findViewById(R.id.index_img));
		_imageViews.put("red", (ImageView) findViewById(R.id.red_img));
		_imageViews.put("find", (ImageView) findViewById(R.id.find_img));
		_imageViews.put("my", (ImageView) findViewById(R.id.my_img));

		_textViews = new HashMap<String, TextView>();
		_textViews.put("index", (TextView) findViewById(R.id.index_text));
		_textViews.put("red", (TextView) findViewById(R.id.red_text));
		_textViews.put("find", (TextView) findViewById(R.id.find_text));
		_textViews.put("my", (TextView) findViewById(R.id.my_text));

		_images = new HashMap<String, Integer>();
		_images.put("index", R.drawable.ic_home);
		_images.put("red", R.drawable.ic_flower);
		_images.put("find", R.drawable.ic_find);
		_images.put("my", R.drawable.ic_account);

		_imageActives = new HashMap<String, Integer>();
		_imageActives.put("index", R.drawable.ic_home_active);
		_imageActives.put("red", R.drawable.ic_flower_active);
		_imageActives.put("find", R.drawable.ic_find_active);
		_imageActives.put("my", R.drawable.ic_account_active);

		// Set only here, so getInstance returns null until initView has run.
		instance = this;

		if (getArg(0) != null)
			startTag = getArg(0);
		showFragment(startTag);
		
		SharedPreferences settings = getSharedPreferences("USER_INFO", MODE_PRIVATE);
		// The default "0" marks a missing value; automatic login runs only when both the phone and
		// the hash were saved by LoginActivity.
		phoneNo = settings.getString("PhoneNo", "0");
		password = settings.getString("Password", "0");
		if (!phoneNo.equals("0") && !password.equals("0")) {
			loginClick();
		} 
	}
	/**
	 * A failed automatic login shows nothing and leaves Global.userInfo as it was, so if it was
	 * null the my tab still leads to the login screen.
	 */
	public void loginClick() {
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("phone", phoneNo);
		// the saved password is already its md5, as sent at login
		data.put("password", password);
		data.put("device", "android");
		data.put("code", "123456");
		new HttpHelper().post(this, "/member/login", data, new HttpHelperListener() {

			@Override
			public void onResult(JSONObject result) throws JSONException {
				Global.userInfo = result.getJSONObject("data");
				Log.e("MainActivity.Global.userInfo", Global.userInfo.toString());
				getSysConfig();
			}

			@Override
			public void onError(JSONObject result) throws JSONException {
			}

			@Override
			public void onProcess(int current, int count) {
			}
		});
	}
	private void getSysConfig() {
		HashMap<String, Object> data = new HashMap<String, Object>();
		new HttpHelper().post(this, "/member/sysconfig", data, new HttpHelperListener() {

			@Override
			public void onResult(JSONObject result) throws JSONException {
				Global.sysConfig = result.getJSONObject("data");
				if (Global.sysConfig.getString("serverurl") != null) {
					Global.HTTP_SERVER_API_URL = Global.sysConfig.getString("serverurl") + "/api/";
				}
				// Version names are compared as decimal numbers, e.g. installed "1.2" against
				// server "1.3" gives 1.2 < 1.3 and shows the dialog; both must parse as plain
				// decimals, since parseDouble throws NumberFormatException otherwise.
				if (Double.parseDouble(getVersion()) < Double.parseDouble(Global.sysConfig.getString("version"))) {
					showUpdateDialog();
				}
			}

			@Override
			public void onError(JSONObject result) throws JSONException {
				showMsg(result.getString("msg"));
			}

			@Override
			public void onProcess(int current, int count) {

			}
		});
	}
	private void showUpdateDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setTitle("请升级APP版本");
		builder.setMessage("升级的内容");
		builder.setCancelable(false);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The download starts only when external storage is mounted; otherwise a message
				// is shown, and since the button has already closed the dialog, the user is not
				// asked again.
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					try {
						downFile(Global.sysConfig.getString("downloadurl"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					showMsg("SD卡不可用，请插入SD卡");
				}

			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				try {
					// When the server marks the update as required with "1", cancelling closes
					// this activity and ends the process; for any other value the dialog just
					// closes and the app keeps running.
					if(Global.sysConfig.getString("isrequire").equals("1")){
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
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message message) {
		}
	};
	/**
	 * Shows a horizontal progress dialog starting at 0 that outside touches cannot close, then
	 * hands it, the URL and the handler to UpdateInfoService.downLoadFile.
	 */
	void downFile(final String url) {
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setTitle("正在下载");
		progressDialog.setMessage("请稍候...");
		progressDialog.setProgress(0);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();

		updateInfoService.downLoadFile(url, progressDialog, handler);
	}

	/**
	 * Does nothing when the tag is already current. Otherwise the outgoing tab gets its plain icon
	 * and colour back and its fragment is hidden before curTag moves, and the new fragment is
	 * added to show_layout the first time and only shown afterwards.
	 */
	public void showFragment(String tag) {
		// Any exception in the switch is caught and ignored; a tag missing from _fragments, for
		// example, makes f null and ends the call with nothing committed.
		try {
			if (curTag == null || !tag.equals(curTag)) {
				FragmentTransaction transaction = fragmentManager.beginTransaction();
				transaction.setCustomAnimations(R.anim.cu_push_right_in, R.anim.cu_push_left_out);

				BaseFragment f = _fragments.get(tag);

				// initView runs on every switch to this tab, not only the first, before the
				// fragment is added or shown.
				f.initView();

				if (curTag != null) {
					_imageViews.get(curTag).setBackgroundResource(_images.get(curTag));
					_textViews.get(curTag).setTextColor(getResources().getColor(R.color.bottom_color));

					Fragment old = _fragments.get(curTag);
					transaction.hide(old);
				}

				_imageViews.get(tag).setBackgroundResource(_imageActives.get(tag));
				_textViews.get(tag).setTextColor(getResources().getColor(R.color.bottom_color_actived));
				curTag = tag;

				if (!f.isAdded()) {
					transaction.add(R.id.show_layout, f);
				} else
					transaction.show(f);

				transaction.commit();
			}
		} catch (Exception e) {
		}
	}

	public void finish() {
		super.finish();
	}

	/**
	 * The clicked view's tag names the tab; my goes to MineActivity when logged in, or to
	 * LoginActivity with argument "1" so that a successful login there continues to MineActivity.
	 */
	public void menuClick(View v) {
		String tag = v.getTag().toString();
		if (tag.equals("my")) {
			if (Global.userInfo == null) {
				Global.openActivity(this, LoginActivity.class, new String[] { "1" });
			} else
				Global.openActivity(this, MineActivity.class, null);
		} else
			showFragment(tag);
	}

	public static MainActivity getInstance() {
		return instance;
	}

	public String getVersion() {
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			return info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}

	}

	/**
	 * Page and session timing are reported by hand here because initView turned off automatic
	 * activity tracking.
	 */
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MainActivity"); // 统计页面("MainActivity"为页面名称)
		MobclickAgent.onResume(this); // 统计时长
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainActivity");
		MobclickAgent.onPause(this);
	}

}
