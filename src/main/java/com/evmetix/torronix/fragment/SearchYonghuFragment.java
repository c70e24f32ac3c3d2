/*
 * Lists users found for the keyword in the static SearchActivity.keys and reports page views to
 * the Umeng MobclickAgent analytics. onCreateView inflates the layout, hides the no-result panel
 * and shows the keyword in it, then initView binds the adapter, sets the row click handler and
 * sends one /works/search request for page 1. The response's usersdata.rows are appended to
 * jsonlist, the list the adapter draws from, and an empty result shows the no-result panel.
 * onResume and onPause start and end the same page name while the fragment is visible.
 */
package com.evmetix.torronix.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evmetix.torronix.AutoListView;
import com.evmetix.torronix.Global;
import com.evmetix.torronix.OtherUserActivity;
import com.evmetix.torronix.R;
import com.evmetix.torronix.SearchActivity;
import com.evmetix.torronix.adapter.FansViewAdapter;
import com.evmetix.torronix.http.HttpHelper;
import com.evmetix.torronix.http.HttpHelperListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述：查询找用户Fragment
 * 
 */
public class SearchYonghuFragment extends BaseFragment {

	private Context context;
	private ArrayList<JSONObject> jsonlist;
	private FansViewAdapter mAdapter;
	/**
	 * Not changed in this class, so the search always asks for page 1 of ten.
	 */
	private int pageNo = 1;
	private AutoListView autoListView;
    private Boolean ishave=false;
    private RelativeLayout faildRel;
    private SearchActivity searchActivity;
    private TextView myonghu;
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		context = getActivity();
		searchActivity=new SearchActivity();
		jsonlist = new ArrayList<JSONObject>();
		View view=LayoutInflater.from(getActivity()).inflate(R.layout.search_yonghujiemian, null);
		autoListView=(AutoListView) view.findViewById(R.id.search_yonghu);
		faildRel=(RelativeLayout) view.findViewById(R.id.relativeLayout_failedyonghu);
		faildRel.setVisibility(View.GONE);
		myonghu=(TextView) view.findViewById(R.id.ed_failedyonghu);
		myonghu.setText(SearchActivity.keys);
		initView(view);
        return view;
    }
	
	private void initView(View view) {
        
		mAdapter=new FansViewAdapter(getActivity(), jsonlist, "1");
		autoListView.setAdapter(mAdapter);
		
		autoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				// Position 1 maps to jsonlist index 0, since the position is reduced by one before
				// indexing.
				JSONObject json = jsonlist.get(position - 1);
				try {
					// The first string is the tapped user's uid and the second is the logged-in
					// user's uid (null when logged out).
					Global.openActivity(getActivity(), OtherUserActivity.class, new String[] { json.getString("uid"),Global.userInfo == null ? null : Global.userInfo.getString("uid")});
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
        initdata();
    }

	private void initdata() {
		HashMap<String, Object> p = new HashMap<String, Object>();
		p.put("appid", 10);
		p.put("pageSize", 10);
		p.put("pageNo", pageNo);
		p.put("keys", SearchActivity.keys);
		p.put("title", SearchActivity.keys);
		// usercurPage is also fixed at 1; searchtype 2 and SearchActivity.sorder as order are sent
		// with the keyword as both keys and title.
		p.put("usercurPage", 1);
		p.put("searchtype",2);
		p.put("order", SearchActivity.sorder);
		new HttpHelper().post(context, "/works/search", p, new HttpHelperListener(){
			@Override
			public void onResult(JSONObject jsonObject) throws JSONException {
				
				JSONObject workdata = jsonObject.getJSONObject("workdata");
				JSONArray userRows = jsonObject.getJSONObject("usersdata").getJSONArray("rows");
				// The result is not kept, but the call still requires workdata to hold a rows
				// array, otherwise JSONException ends onResult before any user is added.
				workdata.getJSONArray("rows");
				Log.e("/works/userwork", jsonObject.toString());
				if (userRows.length() > 0) {
					for (int j = 0; j < userRows.length(); j++) {
						JSONObject user = userRows.getJSONObject(j);
						jsonlist.add(user);
					}
				}
				// With no users the adapter is not notified and the no-result panel holding the
				// keyword is shown; otherwise the panel is hidden and the list redrawn.
				if (jsonlist.size() == 0) {
	                faildRel.setVisibility(View.VISIBLE);
	            } else {
	           	 faildRel.setVisibility(View.GONE);
	                mAdapter.notifyDataSetChanged();
	            }
			}

			@Override
			public void onError(JSONObject jsonObject) throws JSONException {
				Toast.makeText(context, jsonObject.getString("msg"),
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onProcess(int part, int totals) {
			}		
		});
	}
	@Override
	public void onResume() {
	    super.onResume();
		
       // The page is counted under the name SearchActivity; this onPageStart pairs with the
       // onPageEnd of the same name in onPause.
       MobclickAgent.onPageStart("SearchActivity"); //统计页面
   }
	
	 @Override
	 public void onPause() {
	     super.onPause();
	        MobclickAgent.onPageEnd("SearchActivity"); //统计页面
	   }
}
