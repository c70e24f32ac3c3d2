/*
 * Shows a pull-to-refresh, load-more list from the flower list endpoint, 15 rows per page, and
 * opens a user's page on tap. loadData posts the page's rows to handler, which replaces the list
 * on refresh (what 0) or appends on load (what 1). pageNo goes up in onLoad and back down when a
 * load fails.
 */
package com.evmetix.torronix;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.evmetix.torronix.adapter.FlowerViewAdapter;
import com.evmetix.torronix.http.HttpHelper;
import com.evmetix.torronix.http.HttpHelperListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FlowerActivity  extends BaseActivity implements AutoListView.OnRefreshListener, AutoListView.OnLoadListener {
	private AutoListView lstv;
	private List<JSONObject> list = new ArrayList<JSONObject>();
	/**
	 * Starts at 1; initData does not reset it, while onRefresh does.
	 */
	private int pageNo = 1;
	private FlowerViewAdapter adapter;
	
	@Override
	protected void initView() {
		setContentView(R.layout.activity_flower);
		lstv = (AutoListView) findViewById(R.id.id_listview);
		adapter = new FlowerViewAdapter(FlowerActivity.this,list);
		lstv.setAdapter(adapter);
		lstv.setOnRefreshListener(this);
		lstv.setOnLoadListener(this);
		lstv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Entry i is at view position i + 1, hence the offset.
				JSONObject obj = list.get(position - 1);
				try {
					Global.openActivity(FlowerActivity.this, OtherUserActivity.class,new String[] { obj.getString("uid"), Global.userInfo.getString("uid") });
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		
		initData();
	}
	
	

	private void initData() {
		loadData(0);
	}

	private void loadData(final int what) {
		// Taken before the request so the callback only fills obj and sends it.
		final Message msg = handler.obtainMessage();
		msg.what = what;
		HashMap<String, Object> p = new HashMap<String, Object>();
		
		p.put("pageSize",15);
		p.put("pageNo",pageNo);
		
		new HttpHelper().authPost(this, "/member/flowerlist", p, new HttpHelperListener() {
			public void onProcess(int current, int total) {
			}
			public void onResult(JSONObject json) throws JSONException {
				// Every row of data.rows is copied; an empty array gives an empty list that still
				// clears the list on refresh.
				JSONArray arr = json.getJSONObject("data").getJSONArray("rows");
				List<JSONObject> list = new ArrayList<JSONObject>();
				if (arr.length() > 0) {
					for (int i = 0; i < arr.length(); i++) {
						list.add(arr.getJSONObject(i));
					}
				}
				msg.obj = list;
				handler.sendMessage(msg);
			}
			public void onError(JSONObject json) throws JSONException {
				// the list's loading state completes, and a failed page is asked again next time
				if (what == 0) {
					lstv.onRefreshComplete();
				} else {
					lstv.onLoadComplete();
					// Undoes the raise in onLoad, so the next load asks for the same page again.
					pageNo--;
				}
				showMsg(json.getString("msg"));
			}
		});
	}

	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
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
			// Gets the size of this page only.
			lstv.setResultSize(result.size());
			adapter.notifyDataSetChanged();
		}
	};

	@Override
	public void onRefresh() {
		pageNo = 1;
		loadData(0);
	}

	@Override
	public void onLoad() {
		// For example, from page 1 this requests page 2, or stays on page 1 if that request fails.
		pageNo++;
		loadData(1);
	}
}
