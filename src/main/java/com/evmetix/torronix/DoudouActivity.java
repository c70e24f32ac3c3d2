/*
 * Shows the user's gold or silver coin balance and a paged transaction log, chosen by the first
 * argument: "1" for gold, "2" for silver. initView sets the title, button label, icon and balance
 * text for that kind, then loads page 1. Refresh and load-more pass a code (0 replace, 1 append)
 * that handler acts on once the response arrives. The static fields type and m_type carry the kind
 * and the filter to PopDialogActivity. onResume reloads from page 1 each time the activity returns
 * to the front.
 */
package com.evmetix.torronix;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evmetix.torronix.adapter.DoudouViewAdapter;
import com.evmetix.torronix.http.HttpHelper;
import com.evmetix.torronix.http.HttpHelperListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DoudouActivity extends BaseActivity implements AutoListView.OnRefreshListener, AutoListView.OnLoadListener{
	private AutoListView lstv;
	private DoudouViewAdapter adapter;
	private List<JSONObject> list = new ArrayList<JSONObject>();
	private int pageNo;
	
	/**
	 * Holds the coin kind of the most recently created instance; the filter button reads it when
	 * it opens PopDialogActivity.
	 */
	public static String type;
	/**
	 * The income/expense filter, static so PopDialogActivity can set it. Each page starts with the
	 * filter of its own args: a second argument, or none (every row).
	 */
	public static String m_type = null;
	
	/**
	 * Set in initView and never cleared, so getinstance returns the latest instance created.
	 */
	private static DoudouActivity instance;
	
	@Override
	protected void initView() {
		setContentView(R.layout.activity_doudou);
		instance = this;
		type = this.getArg(0);
		m_type = this.stringList.size() > 1 ? this.getArg(1) : null;
		TextView title = (TextView)findViewById(R.id.title_text);
		Button btn = (Button)findViewById(R.id.btn1);
		ImageView icGold = (ImageView)findViewById(R.id.ic_gold);
		TextView txtGold = (TextView)findViewById(R.id.txt_gold);
		
		// Any type other than "1" or "2" leaves the header views as the layout defines them.
		if(type.equals("1")){
			title.setText("我的金币");
			btn.setText("立即充值");
			icGold.setImageResource(R.drawable.ic_gold_coin);
			try {
				// Shows the balance cached in Global.userInfo when the screen is built; it is not
				// fetched again here.
				txtGold.setText(Global.userInfo.getString("glod"));
			} catch (JSONException e) {			
				e.printStackTrace();
			}
		}
		else if(type.equals("2")){
			title.setText("我的银币");
			btn.setText("立即提现");
			icGold.setImageResource(R.drawable.ic_silver_coin);
			try {
				txtGold.setText(Global.userInfo.getString("silver"));
			} catch (JSONException e) {			
				e.printStackTrace();
			}
		}
		lstv = (AutoListView)findViewById(R.id.id_listview);
		
		adapter = new DoudouViewAdapter(this, list, type);
		lstv.setAdapter(adapter);	
		lstv.setOnRefreshListener(this);
		lstv.setOnLoadListener(this);
		
		Button btnshaisuan = (Button)findViewById(R.id.btn_shaisuan);
		btnshaisuan.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Global.openActivity(DoudouActivity.this, PopDialogActivity.class, new String[]{DoudouActivity.type});
			}	
		});
		
				
		initData();	
	}
	
	/**
	 * Gold opens ChargeVipActivity with argument "1", silver opens DoudouChargeActivity, and any
	 * other type does nothing.
	 */
	public void payClick(View view){
		String type = this.getArg(0);
		if(type.equals("1")){
			Global.openActivity(this, ChargeVipActivity.class, new String[]{"1"});
		}
		else if(type.equals("2")){
			Global.openActivity(this, DoudouChargeActivity.class, null);
		}
	}
	
	private void initData(){
		pageNo = 1;
		loadData(0);
	}
	
	private void loadData(int what){
		final Message msg = handler.obtainMessage();
		msg.what = what;
		HashMap<String,Object> p = new HashMap<String,Object>();
		try{
			// The log is queried by touid, set to the signed-in user's uid.
			p.put("touid", Global.userInfo.getInt("uid"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		p.put("pageSize", 15);
		p.put("pageNo", pageNo);
		// When there is no filter, the type parameter is left out of the request entirely.
		if(m_type != null)
			p.put("type", m_type);
		// Stays empty unless type is "1" or "2".
		String action = "";
		// Read into a final local so that the callback can tag each row with it.
		final String type = this.getArg(0);
		if(type.equals("1"))
			action = "/member/glodlog";
		else if(type.equals("2"))
			action = "/member/silverlog";
		new HttpHelper().authPost(this, action, p, new HttpHelperListener(){			
			@Override
			public void onResult(JSONObject jsonObject) throws JSONException {
				JSONArray arr = jsonObject.getJSONObject("data").getJSONArray("rows");
				ArrayList<JSONObject> list = new ArrayList<JSONObject>();
				if(arr.length() > 0){
					for(int i=0; i < arr.length(); i++){
						JSONObject obj = arr.getJSONObject(i);
						// Each row stores the coin kind under its own "type" key, replacing any
						// "type" value the server sent.
						obj.put("type", type);
						list.add(obj);											
					}
				}				
				msg.obj = list;
				handler.sendMessage(msg);					
			}

			@Override
			public void onProcess(int currentSize, int totalSize) {
				
			}

			@Override
			public void onError(JSONObject jsonObject) throws JSONException {				
				// the list's loading state completes, and a failed page is asked again next time
				if (msg.what == 0) {
					lstv.onRefreshComplete();
				} else {
					lstv.onLoadComplete();
					pageNo--;
				}
				showMsg(jsonObject.getString("msg"));				
			}				
		});		
	}
	
	@Override
	public void onRefresh() {		
		pageNo = 1;
		loadData(0);			
	}

	@Override
	public void onLoad() {		
		// Example: after pages 1 to 3 are shown, pageNo becomes 4. If that request fails, onError
		// steps it back to 3, so the next load asks for page 4 again.
		pageNo++;
		loadData(1);
	}
	
	/**
	 * Runs on the thread that built the activity. Code 0 replaces the rows, code 1 appends them,
	 * and both end the matching loading state.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {	
			@SuppressWarnings("unchecked")
			List<JSONObject> result = (List<JSONObject>) msg.obj;
			switch (msg.what) {
			case 0:
				lstv.onRefreshComplete();
				list.clear();
				list.addAll(result);
				break;
			case 1:
				lstv.onLoadComplete();
				list.addAll(result);
				break;
			}				
			lstv.setResultSize(result.size());
            adapter.notifyDataSetChanged();			
		}		
	};	
	
	public static DoudouActivity getinstance(){
		return instance;
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// Restarts from page 1 with the current m_type, so a filter chosen in PopDialogActivity
		// appears once this screen returns. This also drops any pages that were appended.
		onRefresh();
	}
}
