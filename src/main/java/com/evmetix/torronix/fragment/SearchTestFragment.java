/*
 * Searches for users matching the static keyword in SearchActivity.keys and lists them.
 * onCreateView inflates the layout, hides the no-result panel and puts the keyword into its text,
 * then initView binds the adapter and click handler and sends one /works/search request. Its
 * callback appends the rows of usersdata.rows to jsonlist, which the adapter shares, and shows the
 * no-result panel when jsonlist is still empty. Tapping a row opens OtherUserActivity for that
 * user.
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

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述：查询找用户Fragment
 * 
 */
public class SearchTestFragment extends BaseFragment {

	private Context context;
	private ArrayList<JSONObject> jsonlist;
	
	
	private FansViewAdapter mAdapter;
	/**
	 * Never changed in this class, so every request asks for page 1.
	 */
	private int pageNo = 1;
	private AutoListView autoListView;
	private TextView myonghu;
	private SearchActivity searchActivity;
    private Boolean ishave=false;
    private RelativeLayout faildRel;
    
   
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
		// Shows the searched keyword in the no-result panel, which stays hidden until a search
		// returns no users.
		myonghu.setText(SearchActivity.keys);
		initView(view);
        return view;
    }
	
	public void initView(View view) {
        
		mAdapter=new FansViewAdapter(getActivity(), jsonlist, "1");
		autoListView.setAdapter(mAdapter);
		
		autoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				// The list position is shifted down by one before indexing, so position 1 reads
				// jsonlist index 0.
				JSONObject json = jsonlist.get(position - 1);
				try {
					// The strings passed are the tapped user's uid and then the logged-in user's
					// uid; getString throws JSONException, caught below, if either object lacks
					// uid.
					Global.openActivity(getActivity(), OtherUserActivity.class, new String[] { json.getString("uid"),Global.userInfo.getString("uid")});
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
		// The same keyword goes in both keys and title; searchtype 2 and the sort order from
		// SearchActivity.sorder travel with it.
		p.put("keys", SearchActivity.keys);
		p.put("title", SearchActivity.keys);
		p.put("usercurPage", 1);
		p.put("searchtype",2);
		p.put("order", SearchActivity.sorder);
		new HttpHelper().post(context, "/works/search", p, new HttpHelperListener(){
			@Override
			public void onResult(JSONObject jsonObject) throws JSONException {
				
				JSONObject workdata = jsonObject.getJSONObject("workdata");
				// Both workdata and usersdata.rows are read, so a response missing either throws
				// JSONException before any user is added; only user rows are listed.
				JSONArray userRows = jsonObject.getJSONObject("usersdata").getJSONArray("rows");
				workdata.getJSONArray("rows");
				Log.e("/works/userwork", jsonObject.toString());
				if (userRows.length() > 0) {
					for (int j = 0; j < userRows.length(); j++) {
						JSONObject user = userRows.getJSONObject(j);
						jsonlist.add(user);
					}
				}
				// The adapter is notified only when at least one user was added; with none, the
				// no-result panel is shown instead.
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
  }

}
