/*
 * Lists the user's silver exchange requests page by page from /member/depositlist. initView binds
 * the adapter to the shared list and loads page 1. Refresh resets pageNo to 1 and load-more
 * advances it; each passes a code in the message, 0 to replace and 1 to append, which handler acts
 * on after the response. The request carries only paging parameters and no user id.
 */
package com.evmetix.torronix;

import android.os.Handler;
import android.os.Message;

import com.evmetix.torronix.adapter.DoudouChargeLogViewAdapter;
import com.evmetix.torronix.http.HttpHelper;
import com.evmetix.torronix.http.HttpHelperListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 银币兑换记录
 * 
 */
public class DoudouChargeLogActivity extends BaseActivity implements AutoListView.OnRefreshListener, AutoListView.OnLoadListener{
	private DoudouChargeLogViewAdapter adapter;
	private List<JSONObject> list = new ArrayList<JSONObject>();
	
	private AutoListView lstv;	
	/**
	 * Set to 1 by initData before the first request.
	 */
	private int pageNo;
	
	@Override
	protected void initView() {
		setContentView(R.layout.activity_doudou_charge_log);
		
		lstv = (AutoListView)findViewById(R.id.id_listview);
		
		adapter = new DoudouChargeLogViewAdapter(this, list);
		lstv.setAdapter(adapter);	
		lstv.setOnRefreshListener(this);
		lstv.setOnLoadListener(this);
		
		this.initData();
	}
	
	private void initData(){
		pageNo = 1;		
		loadData(0);
	}
	
	private void loadData(int what){
		// Taken before the request so that its code reaches both onResult and onError.
		final Message msg = handler.obtainMessage();
		msg.what = what;
		HashMap<String,Object> p = new HashMap<String,Object>();
		p.put("pageSize", 15);
		p.put("pageNo", pageNo);
		new HttpHelper().authPost(this, "/member/depositlist", p, new HttpHelperListener(){			
			@Override
			public void onResult(JSONObject jsonObject) throws JSONException {
				JSONArray arr = jsonObject.getJSONObject("data").getJSONArray("rows");
				ArrayList<JSONObject> list = new ArrayList<JSONObject>();
				// An empty rows array still sends an empty list, so the loading state ends.
				if(arr.length() > 0){
					for(int i=0; i < arr.length(); i++){
						JSONObject obj = arr.getJSONObject(i);						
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
				// The list stays unchanged; the loading state completes, and a failed page is asked again next time.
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
		// The page number is advanced before the request and stepped back if the request fails.
		pageNo++;
		loadData(1);
	}
	
	/**
	 * Runs on the thread that built the activity. Any code other than 0 or 1 leaves the rows
	 * unchanged but still notifies the adapter.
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
			// Gets the row count of this page, not the total size of the list.
			lstv.setResultSize(result.size());
            adapter.notifyDataSetChanged();			
		}		
	};	   
}
