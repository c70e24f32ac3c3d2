/*
 * Shows the signed-in user's comment list page by page from /member/newcommentlist and opens a
 * work's detail page on tap. initView wires the list view and loads page 1. Pull-to-refresh resets
 * pageNo to 1 and load-more advances it; both call loadData with a message code, 0 to replace rows
 * and 1 to append them. The HTTP callback copies the rows into a new list and hands it to handler,
 * which updates the shared list field and the adapter. On error the loading state ends and the
 * list is left as it was.
 */
package com.evmetix.torronix;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.evmetix.torronix.adapter.CommentViewAdapter;
import com.evmetix.torronix.http.HttpHelper;
import com.evmetix.torronix.http.HttpHelperListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论主页
 * 
 */
public class CommentActivity extends BaseActivity implements AutoListView.OnRefreshListener, AutoListView.OnLoadListener{	
	
	private AutoListView lstv;
	private CommentViewAdapter adapter;
	/**
	 * Shared with the adapter by reference, so rows change only inside handler, which then calls
	 * notifyDataSetChanged.
	 */
	private List<JSONObject> list = new ArrayList<JSONObject>();
	/**
	 * 1-based number of the page requested most recently.
	 */
	private int pageNo = 1;
	
	@Override
	protected void initView() {			
		setContentView(R.layout.activity_comment);	
		
		lstv = (AutoListView)findViewById(R.id.id_listview);
		
		adapter = new CommentViewAdapter(this, list);
		lstv.setAdapter(adapter);	
		lstv.setOnRefreshListener(this);
		lstv.setOnLoadListener(this);	
		
		lstv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {				
				// Row positions run one ahead of indexes in list, so the first data row reads list
				// item 0.
				JSONObject obj = list.get(position-1);
				try {					
					// The detail page gets the work id, its owner uid and its title.
					Global.openActivity(CommentActivity.this, DetailActivity.class, new String[]{obj.getString("id"), obj.getString("uid"), obj.getString("title")});
				} catch (JSONException e) {					
					e.printStackTrace();
				}				
			}			
		});
				
		initData();	
	}
	
	private void initData(){
		loadData(0);
	}
	
	private void loadData(int what){
		// The message is taken before the request so that its what code travels into the callback
		// and tells onError and handler whether this was a refresh or a load.
		final Message msg = handler.obtainMessage();
		msg.what = what;
		HashMap<String,Object> p = new HashMap<String,Object>();
		p.put("appid", 10);
		try {
			// If the user info has no uid, the request still goes out without that parameter.
			p.put("uid", Global.userInfo.getInt("uid"));
		} catch (JSONException e) {			
			e.printStackTrace();
		}
		p.put("pageSize", 15);
		p.put("pageNo", pageNo);			
		new HttpHelper().authPost(this, "/member/newcommentlist", p, new HttpHelperListener(){
			@Override
			public void onResult(JSONObject jsonObject) throws JSONException {
				Log.e("newcommentlist", jsonObject.toString());
				// An empty rows array yields an empty list, which still reaches handler so the
				// loading state ends.
				JSONArray arr = jsonObject.getJSONObject("data").getJSONArray("rows");
				ArrayList<JSONObject> list = new ArrayList<JSONObject>();
				if(arr.length() > 0){
					for(int i=0; i < arr.length(); i++){							
						list.add(arr.getJSONObject(i));
					}
				}
				msg.obj = list;
				handler.sendMessage(msg);				
			}

			@Override
			public void onProcess(int currentSize, int totalSize) {}

			@Override
			public void onError(JSONObject jsonObject) throws JSONException {				
				// The list stays as it was; the loading state completes, and a failed page is asked again next time.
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
	 * Handler() binds to the looper of the thread that builds the activity, so list and adapter
	 * updates run there and not in the HTTP callback.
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
			// Passes the row count of this page only, not the size of the whole list.
			lstv.setResultSize(result.size());
            adapter.notifyDataSetChanged();			
		}		
	};	
}
