/*
 * Loads agreement text from the server under the key passed as the second intent argument and
 * shows it as HTML in a scrolling text view. The request is posted while the view is built. Only
 * the result callback does anything, so a failed request leaves the view empty.
 */
package com.evmetix.torronix;

import android.text.Html;
import android.text.Spanned;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.widget.TextView;

import com.evmetix.torronix.http.HttpHelper;
import com.evmetix.torronix.http.HttpHelperListener;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AgreementActivity extends BaseActivity {
	private TextView txt;
	private Spanned str = null;
	private String key;
	@Override
	protected void initView() {
		super.initView();
		setContentView(R.layout.activity_agreement);
		txt = (TextView)findViewById(R.id.neirong);
		getArg(0);
		// Index 1 of the "ListString" extra; getArg returns null when the activity was started
		// without that extra.
		key = getArg(1);
		HashMap<String, Object> p = new HashMap<String, Object>();
		p.put("key",key);
		HttpHelper hp = new HttpHelper();
		hp.post(this, "/member/agreement", p, new HttpHelperListener() {
			@Override
			public void onResult(JSONObject jsonObject) throws JSONException {
			  String data = jsonObject.getString("data");
			  // str guards the text so that only the first successful result is rendered and later
			  // results keep it.
			  if (str==null){
			    str = Html.fromHtml(data);
			    txt.setText(str);
			  }
			  txt.setMovementMethod(ScrollingMovementMethod.getInstance()); 
			  Log.e("agreement",jsonObject.toString());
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
