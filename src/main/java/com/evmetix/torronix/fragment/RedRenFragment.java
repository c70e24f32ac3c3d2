/*
 * Shows works sorted by praise in a grid backed by BuyGridViewAdapter. onCreateView attaches the
 * adapter to the empty mListItems, then posts works/indexlist for page 1 with 10 rows, isvip -1
 * and sortkey praise. The callback copies each object of data.rows into mListItems, adds a type
 * field to it and notifies the adapter. Failures are ignored and leave the grid empty.
 */
package com.evmetix.torronix.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.evmetix.torronix.R;
import com.evmetix.torronix.adapter.BuyGridViewAdapter;
import com.evmetix.torronix.http.HttpHelper;
import com.evmetix.torronix.http.HttpHelperListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 红榜: the most praised works; a tap opens the work (BuyGridViewAdapter).
 */
public class RedRenFragment extends BaseFragment {
	/**
	 * Shared by the adapter and the result callback; rows appended here appear after
	 * notifyDataSetChanged.
	 */
	private ArrayList<JSONObject> mListItems = new ArrayList<JSONObject>();
	private BuyGridViewAdapter mAdapter;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.red_fragment, container, false);
		mAdapter = new BuyGridViewAdapter(getActivity(), mListItems);
		((GridView) view.findViewById(R.id.redbang)).setAdapter(mAdapter);
		HashMap<String, Object> p = new HashMap<String, Object>();
		p.put("pageSize", 10);
		p.put("pageNo", 1);
		p.put("isvip", -1);
		p.put("sortkey", "praise");
		new HttpHelper().post(getActivity(), "works/indexlist", p, new HttpHelperListener() {

			@Override
			public void onResult(JSONObject jsonObject) throws JSONException {
				// The reply nests the rows as data.rows; if either level is missing, getJSONObject
				// or getJSONArray throws JSONException.
				JSONArray arr = jsonObject.getJSONObject("data").getJSONArray("rows");
				for (int i = 0; i < arr.length(); i++) {
					JSONObject obj = arr.getJSONObject(i);
					// Each row object is changed in place before the adapter sees it.
					obj.put("type", "4");
					mListItems.add(obj);
				}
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
