/*
 * Lets the user edit their mood text. The field is filled from the cached Global.userInfo, and
 * saving posts uid and mood to /member/mood. The cached mood is replaced and the screen closed
 * only after the server reports success. An error shows the server message and keeps the screen
 * open.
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

public class ChangeMoodActivity extends BaseActivity
{
    private TextView m_save;
    private EditText m_editText;
    @Override
    protected void initView(){
    	super.initView();
        setContentView(R.layout.changemood_activity);
        m_editText = (EditText)findViewById(R.id.change_mood);
        m_save= (TextView)findViewById(R.id.mood_save);
        try {
			m_editText.setText(Global.userInfo.getString("mood"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
        m_save.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Captured as final so the success callback stores exactly the text that was sent,
                // even if the field changes while the request is pending.
                final String mood = m_editText.getText().toString();
                HashMap<String, Object> p = new HashMap<String, Object>();
                try {
					// A missing uid is only printed, and the request is still sent without it.
					p.put("uid", Global.userInfo.getString("uid"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				p.put("mood", mood);
               
                new HttpHelper().authPost(ChangeMoodActivity.this, "/member/mood", p, new HttpHelperListener() {
    				
    				@Override
    				public void onResult(JSONObject jsonObject) throws JSONException {
    					Global.userInfo.put("mood", mood);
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
