/*
 * Pop-up comment editor for the work identified by DetailActivity's static id1 and uid fields. It
 * asks for the soft keyboard once, 998 ms after setup. commentClick posts non-empty text to
 * /works/comment and, on success, sets DetailActivity.isrestart and isComment, hides the keyboard
 * and closes. A touch that reaches the activity sets only isrestart and closes.
 */
package com.evmetix.torronix;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.evmetix.torronix.http.HttpHelper;
import com.evmetix.torronix.http.HttpHelperListener;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class PopcommentActivity extends BaseActivity {
	private EditText m_contentEdit;
	@Override
	protected void initView() {
		super.initView();
		setContentView(R.layout.comment_pop);
		initpopview();
	}

private void initpopview(){
	m_contentEdit=(EditText)findViewById(R.id.txt_content_content1);
	m_contentEdit.setFocusable(true);
	// Open the soft keyboard shortly after the popup appears
	final Timer timer = new Timer(); 
	timer.schedule(new TimerTask() { 
	public void run() { 
	timer.cancel();
	InputMethodManager inputManager = (InputMethodManager) m_contentEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE); 
	inputManager.showSoftInput(m_contentEdit, 0); 
	} 
	}, 998); 
}
	
	public void commentClick(View view) {
		String content = ((EditText) findViewById(R.id.txt_content_content1))
				.getText().toString();

		// Empty text sends nothing and leaves the popup open.
		if (content.length() != 0) {
			HashMap<String, Object> p = new HashMap<String, Object>();
			p.put("id", DetailActivity.id1);
			p.put("worksuid", DetailActivity.uid);
			p.put("content", content);
			new HttpHelper().authPost(this, "/works/comment", p, new HttpHelperListener() {
				public void onResult(JSONObject result) throws JSONException {
					// isComment is set only after a successful post; the touch-to-close path sets
					// isrestart alone.
					DetailActivity.isrestart = true;
					DetailActivity.isComment = true;
					// The keyboard is hidden before finish, so it does not stay open over the
					// screen underneath.
					hideKeyboard();
					finish();
				}

				@Override
				public void onProcess(int current, int count) {

				}

				public void onError(JSONObject result) throws JSONException {
					showMsg(result.getString("msg"));
				}
			});
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		DetailActivity.isrestart = true;
		hideKeyboard();
			finish();
		return true;
	}
	/**
	 * Does nothing unless the input method is active and a focused view has a window token.
	 */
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
