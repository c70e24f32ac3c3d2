/*
 * Shows a pull-to-refresh, load-more list of users, where the first argument picks the title and
 * endpoint: "1" and "2" fetch paged lists of 15 using pageNo, and "11" fetches up to 10 entries
 * with no page. loadData sends the request and the callback posts the parsed rows to handler,
 * which replaces the list for a refresh (what 0) or appends for a load (what 1). onLoad raises
 * pageNo before requesting and onError lowers it again. Types "1" and "2" also copy the server's
 * total into Global.userInfo.
 */
package com.evmetix.torronix;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.evmetix.torronix.adapter.FansViewAdapter;
import com.evmetix.torronix.http.HttpHelper;
import com.evmetix.torronix.http.HttpHelperListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FansActivity extends BaseActivity implements AutoListView.OnRefreshListener, AutoListView.OnLoadListener {
	private AutoListView lstv;
	private List<JSONObject> list = new ArrayList<JSONObject>();
	private int pageNo;
	private FansViewAdapter adapter;
	@Override
	protected void initView() {
		setContentView(R.layout.activity_fans);
		// type must not be null, since equals is called on it below.
		String type = getArg(0);
		Log.e("aaaaaaaaaaaaaaaaa", type+"");
		TextView title=(TextView)findViewById(R.id.title_text);
		if(type.equals("1"))
			title.setText("我的粉丝");
		else if(type.equals("2"))
			title.setText("我的关注");
		else if(type.equals("11")){
			title.setText("您可能想要的关注");
			// Only the adapter sees "1" here; loadData rereads the argument, so its endpoint
			// choice still sees "11".
			type="1";
		}

		
		lstv = (AutoListView) findViewById(R.id.id_listview);
		adapter = new FansViewAdapter(FansActivity.this,list,type);
		lstv.setAdapter(adapter);
		lstv.setOnRefreshListener(this);
		lstv.setOnLoadListener(this);
		lstv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// List indices sit one below the view position, so entry i is at position i + 1.
				JSONObject obj = list.get(position - 1);
				try {
					// Opens the user's page with the clicked uid and the current user's uid, which
					// needs Global.userInfo set.
					Global.openActivity(FansActivity.this, OtherUserActivity.class,new String[] { obj.getString("uid"), Global.userInfo.getString("uid") });
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		
		initData();
	}
	

	public void initData() {
		pageNo = 1;
		Log.e("aaaaaaaaaaaaaaaaa", "2222222222222222" );
		loadData(0);
	}

	/**
	 * what is 0 for refresh and 1 for load more; the message is taken now and filled in by the
	 * callback.
	 */
	private void loadData(final int what) {
		final Message msg = handler.obtainMessage();
		msg.what = what;
		final String type = getArg(0);
		String action = "";
		if (type.equals("1")) {
			action = "/member/fanslist";
		} else if (type.equals("2")) {
			action = "/member/followerlist";
		} else if (type.equals("11")){
			action = "/member/doyouwant";
		}
		
		// Any type other than "1" or "2", including "11", takes this branch, which sends no page
		// number.
		if(!type.equals("2") && !type.equals("1")){
			HashMap<String, Object> p = new HashMap<String, Object>();
			try {
				// uid is sent as an int; if it cannot be read, it is left out of the request.
				p.put("uid",Global.userInfo.getInt("uid"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			p.put("num", 10);
			new HttpHelper().authPost(this, action, p, new HttpHelperListener() {
				public void onProcess(int current, int total) {
				}
				public void onResult(JSONObject json) throws JSONException {
					JSONObject data = json.getJSONObject("data");
					JSONArray arr = data.getJSONArray("rows");
					Log.e("ssssssssssss", data.toString());
					List<JSONObject> list = new ArrayList<JSONObject>();
					if (arr.length() > 0) {
						for (int i = 0; i < arr.length(); i++) {
							JSONObject obj = arr.getJSONObject(i);
							
							list.add(obj);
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
						pageNo--;
					}
					showMsg(json.getString("msg"));
				}
			});
		}else{
			HashMap<String, Object> p = new HashMap<String, Object>();
			try {
				p.put("touid",Global.userInfo.getInt("uid"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			p.put("pageSize", 15);
			p.put("pageNo", pageNo);
			new HttpHelper().authPost(this, action, p, new HttpHelperListener() {
				public void onProcess(int current, int total) {
				}
				public void onResult(JSONObject json) throws JSONException {
					JSONObject data = json.getJSONObject("data");
					if(type.equals("1")){
						// The fan count in Global.userInfo is set from the server's total each
						// time this list loads.
						Global.userInfo.put("fansnum",data.getInt("total"));
					}else if(type.equals("2")){
						Global.userInfo.put("followernum",data.getInt("total"));
					}
					JSONArray arr = data.getJSONArray("rows");
					List<JSONObject> list = new ArrayList<JSONObject>();
					if (arr.length() > 0) {
						for (int i = 0; i < arr.length(); i++) {
							JSONObject obj = arr.getJSONObject(i);
							// Each row is tagged with the type string before it reaches the
							// adapter.
							obj.put("type",type);
							list.add(obj);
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
						pageNo--;
					}
					showMsg(json.getString("msg"));
				}
			});
		}
	}

	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			// Both callbacks put a list in obj, never null, so result.size() below is safe for
			// both cases.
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
			// Receives the size of this page only, not of the whole list.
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
		// Raised before the request so loadData sends the next page; onError lowers it if the
		// request fails.
		pageNo++;
		loadData(1);
	}

	
}
