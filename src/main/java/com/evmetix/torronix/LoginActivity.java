/*
 * Signs a user in with phone number and password: loginClick checks both fields, posts the phone
 * and the MD5 of the password to the login endpoint, and on success stores the returned data in
 * Global.userInfo, fetches the system configuration, saves the credentials to the USER_INFO
 * preferences and closes. MainActivity reads that saved pair on start to log in again without this
 * screen. Touches that reach the activity hide the soft keyboard.
 */
package com.evmetix.torronix;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.evmetix.torronix.http.HttpHelper;
import com.evmetix.torronix.http.HttpHelperListener;
import com.evmetix.torronix.utils.CommonFunc;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

	@Override
	protected void initView() {
		setContentView(R.layout.activity_login);
	}
	
	/**
	 * An empty phone is reported before an empty password, and no request is sent unless both are
	 * non-empty; neither value is trimmed, so a field holding only spaces passes.
	 */
	public void loginClick(View v){
		final String phone = ((EditText)findViewById(R.id.txt_phone)).getText().toString();
		final String pwd = ((EditText)findViewById(R.id.txt_pwd)).getText().toString();
		if (phone.length()==0)
			showMsg("请输入手机号");
		else if (pwd.length()==0)
			showMsg("请输入密码");
		else{
			HashMap<String, Object> data=new HashMap<String, Object>();
			data.put("phone", phone);
			data.put("password", CommonFunc.md5(pwd));
			data.put("device", "android");
			data.put("code", "123456");
			new HttpHelper().post(this, "/member/login", data, new HttpHelperListener() {

				@Override
				public void onResult(JSONObject result) throws JSONException {
					// A successful response must carry a data object with a uid, since
					// getJSONObject and getString throw JSONException when either is missing.
					MobclickAgent.onProfileSignIn(result.getJSONObject("data").getString("uid"));
					Global.userInfo = result.getJSONObject("data");
					Log.e("Global.userInfo", Global.userInfo.toString());
					showMsg("登录成功");
					getSysConfig();
					// The hash is stored rather than the typed text, so the automatic login in
					// MainActivity can send it unchanged.
					saveUserInfo(phone, CommonFunc.md5(pwd));
					finish();
					// MainActivity passes the argument "1" when its my tab is tapped while logged
					// out, so a login started there continues to MineActivity.
					if(hasArg()){
						Global.openActivity(LoginActivity.this, MineActivity.class, null);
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
	}
	
	/**
	 * Finishing first takes this screen off the back stack, so backing out of registration does
	 * not return here.
	 */
	public void regClick(View v){
		finish();
		Global.openActivity(this, RegActivity.class, null);
	}
	public void forgetClick(View v){
		finish();
		Global.openActivity(this, ForgetActivity.class, null);
	}
	private void getSysConfig(){
		HashMap<String, Object> data=new HashMap<String, Object>();
		data.put("version", getVersion());
		Log.e("getVersion()", getVersion());
		data.put("downloadurl", "");
		data.put("isrequire", "0");
		new HttpHelper().authPost(this, "/member/sysconfig", data, new HttpHelperListener() {
			
			@Override
			public void onResult(JSONObject result) throws JSONException {
				Global.sysConfig =result.getJSONObject("data");
				if(Global.sysConfig.getString("serverurl")!=null){
					Global.HTTP_SERVER_API_URL=Global.sysConfig.getString("serverurl")+"/api/";
				}
				Log.e("Global.sysConfig", Global.sysConfig.toString());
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

	private void saveUserInfo(String PhoneNo, String Password) {
		SharedPreferences settings = getSharedPreferences("USER_INFO", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("PhoneNo", PhoneNo);
		editor.putString("Password", Password);
		editor.commit();
	}
	public String getVersion() {
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return  "";
        }

    }

	/**
	 * 点击空白部分时隐藏软键盘
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true consumes the touch, so any tap that reaches the activity rather than a
		// child view closes the keyboard.
		hideKeyboard();
		return true;
	}
	private void hideKeyboard() {
		  InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		  if (imm.isActive() && getCurrentFocus() != null) {
		   if (getCurrentFocus().getWindowToken() != null) {
		    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
		      InputMethodManager.HIDE_NOT_ALWAYS);
		   }
		  }
		 }      

}
