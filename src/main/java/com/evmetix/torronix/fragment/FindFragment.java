/*
 * Lists search keys fetched from the server and opens SearchActivity for the key that is tapped.
 * onCreateView first attaches the adapter to the empty keys list. It then posts
 * works/searchkeylist with num 10. The result callback appends the returned strings to keys and
 * notifies the adapter, so the list starts empty and fills when the reply arrives. The error
 * callback does nothing, so on failure the list stays as it was.
 */
package com.evmetix.torronix.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evmetix.torronix.Global;
import com.evmetix.torronix.R;
import com.evmetix.torronix.SearchActivity;
import com.evmetix.torronix.adapter.HorizontalListViewAdapter;
import com.evmetix.torronix.http.HttpHelper;
import com.evmetix.torronix.http.HttpHelperListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发现: the hot search keys; a tap searches for the key.
 */
public class FindFragment extends BaseFragment {
	/**
	 * The same list object the adapter reads, so appending here and then notifying is enough to
	 * show new keys.
	 */
	private ArrayList<String> keys = new ArrayList<String>();
	private HorizontalListViewAdapter mAdapter;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.find_fragment, container, false);
		ListView list = (ListView) view.findViewById(R.id.list);
		mAdapter = new HorizontalListViewAdapter(getActivity(), keys);
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The key is read from keys at the tapped position and passed with "0" as the two
				// SearchActivity arguments.
				Global.openActivity(getActivity(), SearchActivity.class, new String[] { keys.get(position), "0" });
			}
		});
		HashMap<String, Object> p = new HashMap<String, Object>();
		p.put("num", 10);
		new HttpHelper().post(getActivity(), "works/searchkeylist", p, new HttpHelperListener() {

			@Override
			public void onResult(JSONObject jsonObject) throws JSONException {
				// data must be a JSON array of strings; a missing field or a wrong type throws
				// JSONException, which the callback declares.
				JSONArray arr = jsonObject.getJSONArray("data");
				for (int i = 0; i < arr.length(); i++) {
					keys.add(arr.getString(i));
				}
				// Called once after the whole batch, not once per key.
				mAdapter.notifyDataSetChanged();
			}

			@Override
			public void onError(JSONObject jsonObject) throws JSONException {
			}

			@Override
			public void onProcess(int current, int max) {
			}
		});
		return view;
	}
}
