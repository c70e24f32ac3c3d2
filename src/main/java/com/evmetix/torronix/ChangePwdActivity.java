/*
 * Checks the old, new and repeated password fields in order and shows the first problem found. The
 * change is posted only when all three are filled and the two new ones match.
 */
package com.evmetix.torronix;

import android.view.View;
import android.widget.EditText;

import com.evmetix.torronix.http.HttpHelper;
import com.evmetix.torronix.http.HttpHelperListener;
import com.evmetix.torronix.utils.CommonFunc;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePwdActivity extends BaseActivity {
	@Override
    protected void initView(){
		setContentView(R.layout.activity_change_pwd);
	}
	
	/**
	 * Checks run top to bottom, so an empty old password is reported even if other fields are also
	 * wrong. The repeated password is only compared and never sent.
	 */
	public void pwdClick(View view){
		EditText oldPwdEdit = (EditText)this.findViewById(R.id.txt_oldpwd);
		EditText pwdEdit = (EditText)this.findViewById(R.id.txt_pwd);
		EditText rePwdEdit = (EditText)this.findViewById(R.id.txt_repwd);
		String old = oldPwdEdit.getText().toString();
		String pwd = pwdEdit.getText().toString();
		String repwd = rePwdEdit.getText().toString();
		if(old.length()==0){
			showMsg("请输入旧密码");
		}else if(pwd.length()==0){
			showMsg("请输入密码");
		}else if(repwd.length()==0){
			showMsg("请输入重复密码");
		}else if(!pwd.equals(repwd)){
			showMsg("两次密码输入不一致");
		}else{
			HashMap<String, Object> p = new HashMap<String, Object>();
			// Both passwords go through CommonFunc.md5 before being put in the request, and no uid
			// is added here.
			p.put("password", CommonFunc.md5(pwd));
			p.put("oldpassword", CommonFunc.md5(old));
			new HttpHelper().authPost(this, "/member/password", p, new HttpHelperListener() {
				
				@Override
				public void onResult(JSONObject jsonObject) throws JSONException {
					showMsg("密码修改成功");
					finish();
				}
				
				@Override
				public void onProcess(int bytesWritten, int totalSize) {
					
				}
				
				@Override
				public void onError(JSONObject jsonObject) throws JSONException {
					showMsg(jsonObject.getString("msg"));
				}
			});
		}
		
	}
}
