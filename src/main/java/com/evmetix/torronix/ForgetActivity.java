/*
 * Resets a password in two steps: the SMS button sends the phone number with way set to
 * findpassword to the SMS code endpoint, and pwdClick checks the form and posts the phone, code
 * and hashed passwords to the forget endpoint. The screen closes after a successful reset.
 */
package com.evmetix.torronix;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.evmetix.torronix.http.HttpHelper;
import com.evmetix.torronix.http.HttpHelperListener;
import com.evmetix.torronix.utils.CommonFunc;

import io.vov.vitamio.utils.Mycount;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetActivity extends BaseActivity {
  
	private Mycount mycount ;
	private Button btn_smscode;
	@Override
	protected void initView() {
		setContentView(R.layout.activity_forget);
		btn_smscode=(Button)findViewById(R.id.btn_smscode);// 得到倒计时的button
	  	// Built with 6000 and 1000 milliseconds and handed the SMS button; it is started on each
	  	// send below.
	  	mycount=new Mycount( 6000L,1000L,btn_smscode);
		btn_smscode.setOnClickListener(new View.OnClickListener() {
		  @Override
			public void onClick(View v) {		  
			  EditText phone=(EditText)findViewById(R.id.txt_phone);
				final String strphone=phone.getText().toString();
					if(strphone.length()==0){
						showMsg("请输入手机号");
					}else{
						// Disabled before the request so repeated taps cannot send again; nothing
						// in this class turns it back on.
						v.setEnabled(false);
						mycount.start();
						HashMap<String, Object> p = new HashMap<String, Object>();
						p.put("phone", strphone);
						p.put("way", "findpassword");
						new HttpHelper().post(ForgetActivity.this, "/member/smscode",p, new HttpHelperListener() {
							public void onProcess(int current, int total) {
							}
							public void onResult(JSONObject json) throws JSONException {
								showMsg("短息发送成功");
							}
							public void onError(JSONObject json) throws JSONException {
								showMsg(json.getString("msg"));
							}
						});
					}
		  }
		});
			
	}

	/**
	 * Checks run in order and only the first failure is shown: an empty code with mismatched
	 * passwords shows only the code message.
	 */
	public void pwdClick(View view) {
		EditText phone=(EditText)findViewById(R.id.txt_phone);
		EditText code=(EditText)findViewById(R.id.txt_code);
		EditText pwd=(EditText)findViewById(R.id.txt_pwd);
		EditText repwd=(EditText)findViewById(R.id.txt_repwd);
		final String strphone=phone.getText().toString();
		final String strcode=code.getText().toString();
		final String strpwd=pwd.getText().toString();
		final String strrepwd=repwd.getText().toString();
		
		if(strphone.length()==0){
			showMsg("请输入手机号");
		}else if(strcode.length()==0){
			showMsg("请输入验证码");
		}else if(strpwd.length()==0){
			showMsg("请输入密码");
		}else if(strrepwd.length()==0){
			showMsg("请输入重复密码");
		}else if(!strpwd.equals(strrepwd)){
			showMsg("两次密码输入不一致");
		}else{
			HashMap<String, Object> p = new HashMap<String, Object>();
			p.put("phone", strphone);
			// Both passwords are sent as MD5 hashes from CommonFunc; the code and phone go as
			// typed.
			p.put("password",  CommonFunc.md5(strpwd));
			p.put("reppassword", CommonFunc.md5(strrepwd));
			p.put("code", strcode);
			new HttpHelper().post(ForgetActivity.this, "/member/forget",p, new HttpHelperListener() {
				public void onProcess(int current, int total) {
				}
				public void onResult(JSONObject json) throws JSONException {
					showMsg("密码重置成功");
					// Closes the screen only on success; on error the form stays filled in.
					finish();
				}
				public void onError(JSONObject json) throws JSONException {
					showMsg( json.getString("msg"));
				}
			});
		}
	}

}
