/*
 * Runs a keyword search and shows matching works in a pull-to-refresh grid, with matching users in
 * a horizontal strip above it. onCreateView wires the views and the refresh listener, then
 * initView attaches the adapters and makes the first loadData call. Pulling down restarts at page
 * one and pulling up asks for the next page; both go through a short AsyncTask whose onPostExecute
 * changes pageNo and calls loadData on the UI thread. Each reply appends work rows to mListItems
 * and replaces jsonlists with the user rows.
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
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.evmetix.torronix.Global;
import com.evmetix.torronix.HorizontalListView;
import com.evmetix.torronix.LoginActivity;
import com.evmetix.torronix.OtherUserActivity;
import com.evmetix.torronix.R;
import com.evmetix.torronix.SearchActivity;
import com.evmetix.torronix.adapter.BuyGridViewAdapter;
import com.evmetix.torronix.adapter.HorizontalSearchViewAdapter;
import com.evmetix.torronix.http.HttpHelper;
import com.evmetix.torronix.http.HttpHelperListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchZongheFragment extends BaseFragment {
	private TextView mtxtTitle;

	private Context context;
	/**
	 * One-based page index sent as curPage; a pull-down resets it to 1, a pull-up raises it and a
	 * failed load lowers it again.
	 */
	private int pageNo = 1;
	private ArrayList<String> titles;

	private BuyGridViewAdapter mAdapter;

	/**
	 * Works in the grid; it grows with each page loaded and is emptied only by a pull-down
	 * refresh.
	 */
	private ArrayList<JSONObject> mListItems;
	/**
	 * Users in the strip; each reply replaces its contents, and item clicks index into it by
	 * position.
	 */
	private ArrayList<JSONObject> jsonlists;

	private PullToRefreshGridView mPullRefreshListView;
	private RelativeLayout mrelativeFaild, mrelativeyonghu;
	private Boolean ishas = false;

	private SearchActivity searchActivity;
	private HorizontalSearchViewAdapter hListViewAdapter;
	private HorizontalListView horView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();
		searchActivity = new SearchActivity();
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.seach_zonghejiemian, null);
		mPullRefreshListView = (PullToRefreshGridView) view
				.findViewById(R.id.pull_refresh_grid);
		mrelativeFaild = (RelativeLayout) view
				.findViewById(R.id.relativeLayout_faild);
		mrelativeyonghu = (RelativeLayout) view
				.findViewById(R.id.relativeLayout11);
		horView = (HorizontalListView) view
				.findViewById(R.id.horizon_listview11);

		mtxtTitle = (TextView) view.findViewById(R.id.ed_failed);

		// The user strip starts visible; after this line nothing in this class makes it visible
		// again, only initView and the reply handler hide it.
		mrelativeyonghu.setVisibility(View.VISIBLE);
		mrelativeFaild.setVisibility(View.GONE);

		mListItems = new ArrayList<JSONObject>();
		jsonlists = new ArrayList<JSONObject>();
		titles = new ArrayList<String>();
		mtxtTitle.setText(SearchActivity.keys);
		initIndicator();
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				Log.e("TAG", "onPullDownToRefresh");
				final String label = DateUtils.formatDateTime(
						context.getApplicationContext(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);

				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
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

		// A non-empty sort order hides the user strip, though user rows are still requested and
		// bound.
		if(!SearchActivity.sorder.equals("")){
			mrelativeyonghu.setVisibility(View.GONE);
		}
		hListViewAdapter = new HorizontalSearchViewAdapter(getActivity(),
				jsonlists);
		mAdapter = new BuyGridViewAdapter(getActivity(), mListItems);
		horView.setAdapter(hListViewAdapter);

		horView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Without a signed-in user, tapping a user opens the login screen instead of the
				// profile.
				if (Global.userInfo == null) {
					Global.openActivity(getActivity(), LoginActivity.class,
							null);
				} else {
					// If a uid lookup fails the profile still opens with an empty string there;
					// the array passes the tapped user's id first, then the viewer's.
					String uid = "", otherid = "";
					try {
						uid = Global.userInfo.getString("uid");
						otherid = jsonlists.get(position).getString("uid");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					Global.openActivity(getActivity(),
							OtherUserActivity.class, new String[] { otherid,
									uid });
				}
			}
		});
		mPullRefreshListView.setAdapter(mAdapter);
		loadData();

	}

	/**
	 * The first proxy labels the header shown while pulling down, the second the footer shown
	 * while pulling up.
	 */
	private void initIndicator() {
		ILoadingLayout startLabels = mPullRefreshListView
				.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("下拉刷新");// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel("正在刷新...");// 刷新时
		startLabels.setReleaseLabel("释放刷新");// 下来达到一定距离时，显示的提示

		ILoadingLayout endLabels = mPullRefreshListView.getLoadingLayoutProxy(
				false, true);
		endLabels.setPullLabel("下拉刷新.");
		endLabels.setRefreshingLabel("正在刷新");// 刷新时
		endLabels.setReleaseLabel("释放刷新");
	}

	private void loadData() {
		// curPage follows pageNo while usercurPage stays "1", so every load, pull-ups included,
		// fetches only the first page of users; keys and title both carry the search keyword.
		HashMap<String, Object> p = new HashMap<String, Object>();
		p.put("appid", 10);
		p.put("pageSize", 10);
		p.put("curPage", pageNo);
		p.put("keys", SearchActivity.keys);
		p.put("title", SearchActivity.keys);
		p.put("usercurPage", "1");
		p.put("searchtype", SearchActivity.sType);
		p.put("order", SearchActivity.sorder);

		new HttpHelper().post(context, "/works/search", p,
				new HttpHelperListener() {

					@Override
					public void onProcess(int bytesWritten, int totalSize) {

					}

					@Override
					public void onResult(JSONObject jsonObject)
							throws JSONException {

						// A missing "workdata", "usersdata" or "rows" key throws here; HttpHelper
						// catches that and calls onError with errorno 0, which ends the pull and
						// rolls pageNo back.
						JSONObject workdata = jsonObject
								.getJSONObject("workdata");
						JSONObject usersData = jsonObject
								.getJSONObject("usersdata");
						JSONArray userRows = usersData.getJSONArray("rows");
						JSONArray workRows = workdata.getJSONArray("rows");
						Log.e("/works/workdata", workdata.toString() + "");
						Log.e("/works/userwork", usersData.toString() + "");
						if (workRows.length() > 0) {

							for (int i = 0; i < workRows.length(); i++) {
								JSONObject obj = workRows.getJSONObject(i);
								obj.put("type", "3");

								mListItems.add(obj);

							}

						}
						// Cleared on every reply, so the strip shows only the latest user rows
						// instead of accumulating like the grid.
						jsonlists.clear();
						if (userRows.length() > 0) {

							for (int j = 0; j < userRows.length(); j++) {
								JSONObject user = userRows.getJSONObject(j);

								jsonlists.add(user);
							}

						}

						if (jsonlists.size() == 0) {
							mrelativeyonghu.setVisibility(View.GONE);
						} else {
							hListViewAdapter.notifyDataSetChanged();
							hListViewAdapter.bindData(jsonlists);
						}
						// Driven by the grid's total size, not this page: a pull-up that returns
						// no rows keeps the earlier works and the panel stays hidden.
						if (mListItems.size() == 0) {
							mrelativeFaild.setVisibility(View.VISIBLE);
						} else {
							mrelativeFaild.setVisibility(View.GONE);
						}
						mAdapter.notifyDataSetChanged();
						mPullRefreshListView.onRefreshComplete();
					}

					@Override
					public void onError(JSONObject jsonObject)
							throws JSONException {
						// the pull ends, and a failed next page is asked again next time
						mPullRefreshListView.onRefreshComplete();
						// A failure on page 1 leaves pageNo at 1, and a failed pull-down has
						// already cleared mListItems before loading.
						if (pageNo > 1) pageNo--;
						Toast.makeText(context, jsonObject.getString("msg"),
								Toast.LENGTH_SHORT).show();

					}

				});

	}

	/**
	 * Waits about a second off the UI thread, then on the UI thread resets pageNo to 1, empties
	 * mListItems and reloads; an interruption only ends the wait early.
	 */
	private class RefreshDataTask extends AsyncTask<Void, Void, Void> {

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
			pageNo = 1;
			mListItems.clear();
			loadData();
		}
	}

	/**
	 * Same wait, then raises pageNo by one and appends that page; for example, after pages 1 and 2
	 * a pull-up asks for page 3.
	 */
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
			pageNo = pageNo + 1;
			loadData();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page tracking starts here and ends in onPause under the same name, so the two calls stay
		// paired.
		MobclickAgent.onPageStart("SearchActivity"); // 统计页面

	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SearchActivity");

	}

}
