/*
 * Sends the text of the feedback and contact fields to the feedback endpoint together with the
 * logged-in user's uid, or asks the user to log in when no user info is set.
 */
package com.evmetix.torronix;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.evmetix.torronix.http.HttpHelper;
import com.evmetix.torronix.http.HttpHelperListener;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FankuiActivity extends BaseActivity {
	private  EditText m_fankui;
	private EditText m_lianxi;
	private Button m_smmit;
	  @Override
	    protected void initView() {
	        // The base setup runs before this screen's layout is set.
	        super.initView();	
	        setContentView(R.layout.fankui_activity);
	        m_fankui=(EditText)findViewById(R.id.ed_fankui);
	        m_lianxi=(EditText)findViewById(R.id.ed_lianxi);
	        m_smmit=(Button)findViewById(R.id.btn_smmit);
	        m_smmit.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String str_fankui=m_fankui.getText().toString();
					String str_lianxi=m_lianxi.getText().toString();
					HashMap<String, Object> p = new HashMap<String, Object>();
					// Only a logged-in user, with Global.userInfo set, sends anything.
					if(Global.userInfo!=null){
					  try {
						// If uid cannot be read, the stack trace is printed and the request is
						// still sent without it.
						p.put("uid", Global.userInfo.getString("uid"));
					  } catch (JSONException e) {
						e.printStackTrace();
					}					
					p.put("content", str_fankui);
					p.put("link", str_lianxi);
					new HttpHelper().post(FankuiActivity.this, "/member/feedback",p, new HttpHelperListener() {
						public void onProcess(int current, int total) {
						}
						public void onResult(JSONObject json) throws JSONException {
							showMsg("谢谢您的建议");			
						}
						public void onError(JSONObject json) throws JSONException {
							// On error the server's msg field is shown.
							showMsg(json.getString("msg"));
						}
					});
					}else{
						showMsg("请先登录");
					}
				}
	    	});
	  
}
}
