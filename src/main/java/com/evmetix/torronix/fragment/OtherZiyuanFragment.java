/*
 * Shows a paged grid of rows fetched from /works/indexlist for the uid taken from the hosting
 * OtherUserActivity, ten per page, sorted by time. onCreateView sets up the pull-to-refresh grid
 * and its labels, then initView binds the adapter and loads page 1. Pulling down waits a second in
 * RefreshDataTask, resets pageNo to 1, clears the list and reloads. Pulling up waits a second in
 * LoadDataTask, advances pageNo and appends the next page. mListItems is shared by the adapter and
 * every loadData callback, and pageNo holds the paging state.
 */
package com.evmetix.torronix.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.evmetix.torronix.OtherUserActivity;
import com.evmetix.torronix.R;
import com.evmetix.torronix.adapter.BuyGridViewAdapter;
import com.evmetix.torronix.adapter.HorizontalSearchViewAdapter;
import com.evmetix.torronix.http.HttpHelper;
import com.evmetix.torronix.http.HttpHelperListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述：个人资源列表Fragment
 * 
 */
public class OtherZiyuanFragment extends BaseFragment {

	private BuyGridViewAdapter mAdapter;
	private ArrayList<JSONObject> mListItems;
	private TextView mtxtTitle;
	private RelativeLayout mrelativeyonghu;
	private PullToRefreshGridView mPullRefreshListView;
	private Context context;
	/**
	 * Page number sent with each request; it starts at 1, is reset to 1 by pull-down, incremented
	 * by pull-up and stepped back by a failed load.
	 */
	private int pageNo = 1;
	private ArrayList<JSONObject> jsonlists;
	private ArrayList<String> titles;
	private HorizontalSearchViewAdapter hListViewAdapter;
	private Boolean ishas=false;
	private String mspid;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.fragment_other_ziyuan, null);
		mPullRefreshListView = (PullToRefreshGridView) view
				.findViewById(R.id.other_pull_refresh_grid);
		mListItems = new ArrayList<JSONObject>();
		jsonlists = new ArrayList<JSONObject>();
		titles = new ArrayList<String>();
		initIndicator();

		// Set a listener to be invoked when the list should be refreshed.
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						Log.e("TAG", "onPullDownToRefresh");
						// The last-updated label shows the current date and time in abbreviated
						// form, set before the reload starts.
						String label =

						DateUtils
								.formatDateTime(

								context.getApplicationContext(),

								System.currentTimeMillis(),

								DateUtils.FORMAT_SHOW_TIME

										| DateUtils.FORMAT_SHOW_DATE

										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
								label);

						new RefreshDataTask().execute();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						Log.e("TAG", "onPullUpToRefresh");
							new LoadDataTask().execute();
					}
				});
		initView(view);
		return view;
	}

	private void initView(View view) {
		// mspid must be set before loadData, which sends it as uid; the cast throws
		// ClassCastException if the fragment sits in a different activity.
		mspid=((OtherUserActivity) getActivity()).getspaceuid();
		mAdapter = new BuyGridViewAdapter(getActivity(), mListItems);
		mPullRefreshListView.setAdapter(mAdapter);
		loadData();

	}

	/**
	 * 初始化指示器
	 */
	private void initIndicator() {
		// The first proxy covers only the start (pull-down) loading layout and the second only the
		// end (pull-up) one, so each gets its own labels.
		ILoadingLayout startLabels = mPullRefreshListView
				.getLoadingLayoutProxy(true, false);
	
		startLabels.setPullLabel("下拉刷新");
startLabels.setRefreshingLabel("正在刷新...");
startLabels.setReleaseLabel("释放刷新");

ILoadingLayout endLabels = mPullRefreshListView
.getLoadingLayoutProxy(false, true);
endLabels.setPullLabel("下拉刷新.");
endLabels.setRefreshingLabel("正在刷新");
endLabels.setReleaseLabel("释放刷新");
	}

	private class RefreshDataTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			 // Only delays the reload by a second off the UI thread; the real work is in
			 // onPostExecute, which AsyncTask runs on the UI thread.
			 try { Thread.sleep(1000); } catch (InterruptedException e) { }
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			
				pageNo = 1;
				// Clearing before loadData makes page 1 replace the old rows instead of being
				// appended after them.
				mListItems.clear();
				loadData();
		}

	}

	private class LoadDataTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

				// Example: with pages 1 and 2 shown, pageNo becomes 3 and loadData appends up to
				// ten more rows after the first twenty.
				pageNo++;
				loadData();
		}

	}

	private void loadData() {
		HashMap<String, Object> p = new HashMap<String, Object>();
		p.put("appid", 10);
		p.put("uid", mspid);
		p.put("pageSize", 10);
		p.put("pageNo", pageNo);
		p.put("sortkey", "time");
		new HttpHelper().post(getActivity(), "/works/indexlist", p,
				new HttpHelperListener() {
					@Override
					public void onResult(JSONObject jsonObject)
							throws JSONException {
						Log.e("/works/workdata", jsonObject.toString());
						// A response without data.rows throws JSONException out of onResult before
						// any row is added; an empty rows array adds nothing but still notifies
						// the adapter and ends the pull.
						JSONArray arr = jsonObject.getJSONObject("data")
								.getJSONArray("rows");
						if (arr.length() > 0) {
							for (int i = 0; i < arr.length(); i++) {
								JSONObject obj = arr.getJSONObject(i);
								// Each row is tagged with type "3" before it reaches
								// BuyGridViewAdapter.
								obj.put("type", "3");
								mListItems.add(obj);
							}
						}
						mAdapter.notifyDataSetChanged();
						// Hides the loading header or footer once the new rows are in the adapter.
						mPullRefreshListView.onRefreshComplete();
					}

					@Override
					public void onError(JSONObject jsonObject)
							throws JSONException {
						// the pull ends, and a failed next page is asked again next time
						mPullRefreshListView.onRefreshComplete();
						if (pageNo > 1) pageNo--;
						Toast.makeText(context, jsonObject.getString("msg"),
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onProcess(int part, int totals) {
					}
				});
	}

}
