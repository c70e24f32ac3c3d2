/*
 * Lets the user bind a payment account. The form is prefilled from Global.userInfo, a button
 * requests an SMS code for the stored phone, and bindClick checks the three fields before posting
 * them with authPost. On success the screen closes; on failure the server's msg is shown.
 */
package com.evmetix.torronix;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.evmetix.torronix.http.HttpHelper;
import com.evmetix.torronix.http.HttpHelperListener;

import io.vov.vitamio.utils.Mycount;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BindAlipayActivity extends BaseActivity {
	private String phone;
	private Mycount mycount;
	private Button btn_smscode;
	
	@Override
	protected void initView() {
		setContentView(R.layout.activity_bind_alipay);
		//获取验证码
		btn_smscode = (Button)findViewById(R.id.btn_smscode);
		// Built once per initView with the arguments 6000 and 1000 and the SMS button, and started
		// each time a code is requested.
		mycount = new Mycount(100*60, 1000, btn_smscode);
		//获取用户信息
		try {
			((EditText)findViewById(R.id.txt_alipaycode)).setText(Global.userInfo.getString("alipayId"));
			((EditText)findViewById(R.id.txt_realname)).setText(Global.userInfo.getString("realname"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		btn_smscode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// If getString throws, phone keeps its previous value, which is null on the
					// first click, leading to the error message below.
					phone = Global.userInfo.getString("phone");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if(phone == null || phone.length()==0){
					showMsg("账号异常");
				}else{
					// The button is disabled and mycount started before the request is sent.
					// onError is empty, so a failed send shows nothing.
					v.setEnabled(false);
					mycount.start();
					HashMap<String, Object> p = new HashMap<String, Object>();
					p.put("phone", phone);
					p.put("way", "bindalipay");
					HttpHelper hp = new HttpHelper();
					hp.post(BindAlipayActivity.this, "/member/smscode", p, new HttpHelperListener() {
						@Override
						public void onResult(JSONObject jsonObject) throws JSONException {
							showMsg("短息发送成功");
						}

						@Override
						public void onError(JSONObject jsonObject) throws JSONException {

						}

						@Override
						public void onProcess(int bytesWritten, int totalSize) {

						}
					});
				}
			}
		});
	}
	/**
	 *支付宝绑定
	 *
	 */
	public void bindClick(View view) {
		String alipaycode = ((EditText)findViewById(R.id.txt_alipaycode)).getText().toString();
		String realname = ((EditText)findViewById(R.id.txt_realname)).getText().toString();
		String code = ((EditText)findViewById(R.id.txt_code)).getText().toString();
		// Checks run in order and only the first empty field is reported; no request is sent until
		// all three are filled.
		if (alipaycode.length()==0){
			showMsg("请输入支付宝账号");
		}else if(realname.length()==0){
			showMsg("请输入您的姓名");
		}else if(code.length()==0){
			showMsg("请输入验证码");
		}else{
			HashMap<String, Object> p = new HashMap<String, Object>();
			p.put("alipayId", alipaycode);
			p.put("realname", realname);
			p.put("code", code);
			HttpHelper hp = new HttpHelper();
			hp.authPost(this, "/member/editaliid", p, new HttpHelperListener() {
				@Override
				public void onResult(JSONObject jsonObject) throws JSONException {
					showMsg("绑定成功");
					finish();
				}

				@Override
				public void onError(JSONObject jsonObject) throws JSONException {
					showMsg(jsonObject.getString("msg"));
				}

				@Override
				public void onProcess(int bytesWritten, int totalSize) {

				}
			});
		}
	
	}
}
