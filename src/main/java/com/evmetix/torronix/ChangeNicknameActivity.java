/*
 * Edits the nickname cached in Global.userInfo and sends it with the uid to /member/nickname,
 * closing the screen when the server accepts it. An empty field is rejected locally with a
 * message, and nothing is sent.
 */
package com.evmetix.torronix;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evmetix.torronix.http.HttpHelper;
import com.evmetix.torronix.http.HttpHelperListener;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeNicknameActivity extends BaseActivity
{
    private TextView m_save;
    private EditText m_editText;
    @Override
    protected void initView(){
    	super.initView();
        setContentView(R.layout.changnickname_activity);
        m_editText = (EditText)findViewById(R.id.change_all);
        m_save= (TextView)findViewById(R.id.txt_save);
        try {
			m_editText.setText(Global.userInfo.getString("nickname"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
        m_save.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                String nickname = m_editText.getText().toString();
                // Only a zero-length string is refused; a name of spaces alone passes.
                if(nickname.length()==0){
                	showMsg("昵称不能为空");
                	return;
                }
                try {
					// The cached profile is changed before the request is sent, so it keeps the
					// new nickname even when the server answers with an error.
					Global.userInfo.put("nickname", nickname);
				} catch (JSONException e) {
					e.printStackTrace();
				}
                HashMap<String, Object> p = new HashMap<String, Object>();
                try {
					// A missing uid is only printed, and the nickname is still posted without it.
					p.put("uid", Global.userInfo.getString("uid"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				p.put("nickname", nickname);
               
                // Uses post rather than authPost, unlike the mood screen.
                new HttpHelper().post(ChangeNicknameActivity.this, "/member/nickname", p, new HttpHelperListener() {
    				
    				@Override
    				public void onResult(JSONObject jsonObject) throws JSONException {
    					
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
            
        });
    }
}
