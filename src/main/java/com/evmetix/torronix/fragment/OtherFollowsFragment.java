package com.evmetix.torronix.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evmetix.torronix.AutoListView;
import com.evmetix.torronix.Global;
import com.evmetix.torronix.OtherUserActivity;
import com.evmetix.torronix.R;
import com.evmetix.torronix.adapter.FansViewAdapter;
import com.evmetix.torronix.http.HttpHelper;
import com.evmetix.torronix.http.HttpHelperListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述：跟随列表Fragment
 * 
 */
public class OtherFollowsFragment extends BaseFragment {

	private Context context;
	private ArrayList<JSONObject> jsonlist;
	
	private FansViewAdapter mAdapter;
	private int pageNo = 1;
	private AutoListView autoListView;
    private String mspid;
    private Boolean ishave=false;
    private RelativeLayout faildRel;
    
   
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		context = getActivity();
		jsonlist = new ArrayList<JSONObject>();
		View view=LayoutInflater.from(getActivity()).inflate(R.layout.fragment_other_follow, null);
		autoListView=(AutoListView) view.findViewById(R.id.other_follows);
		initView(view);
        return view;
    }
	
	public void initView(View view) {
        
		// mspid is read from this fragment's own OtherUserActivity while the view is built. It must
		// already be set here, because initdata sends it as touid.
		mspid=((OtherUserActivity) getActivity()).getspaceuid();
		mAdapter=new FansViewAdapter(getActivity(), jsonlist, "1");
		autoListView.setAdapter(mAdapter);
		
		autoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				// The list position is one ahead of jsonlist, so the row at position 1 maps to
				// index 0.
				JSONObject json = jsonlist.get(position - 1);
				try {
					// The first string is the tapped user's uid and the second is the logged-in
					// user's uid (null when logged out). The order matters to the opened activity.
					Global.openActivity(getActivity(), OtherUserActivity.class, new String[] { json.getString("uid"),Global.userInfo == null ? null : Global.userInfo.getString("uid")});
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
        initdata();
    }

	/**
	 * Always fetches page 1 with 10 rows and appends to jsonlist without clearing it, so a second
	 * call would add the same rows again.
	 */
	private void initdata() {
		HashMap<String, Object> p = new HashMap<String, Object>();
		p.put("appid", 10);
		if (Global.userInfo != null) try {
			// Logged out, or if userInfo has no integer uid (the stack trace is printed), the
			// request is still sent, just without uid.
			p.put("uid", Global.userInfo.getInt("uid"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		p.put("touid", mspid);
		p.put("pageSize", 10);
		p.put("pageNo", 1);
		new HttpHelper().post(context, "/member/followerlist", p, new HttpHelperListener(){
			@Override
			public void onResult(JSONObject jsonObject) throws JSONException {
				Log.e("/works/userwork", jsonObject.toString());
				// A response without data.rows throws JSONException out of onResult. An empty rows
				// array leaves the list unchanged.
				JSONArray arr = jsonObject.getJSONObject("data").getJSONArray("rows");
				if (arr.length() > 0) {
					for (int i = 0; i < arr.length(); i++) {
						JSONObject obj = arr.getJSONObject(i);
						jsonlist.add(obj);
					}
				}
				mAdapter.notifyDataSetChanged();
			}

			@Override
			public void onError(JSONObject jsonObject) throws JSONException {
				// Expects the error body to carry a "msg" string.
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
