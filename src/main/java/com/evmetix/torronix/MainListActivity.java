/*
 * Shows a paged grid of works that the server returns for one of three tabs, each tab being a pair
 * of filter values (isvip, sortkey), above a side-scrolling strip of hot tags that open a search.
 * Picking a tab resets paging, clears the shared list and calls loadData. Pulling down reloads
 * page one and pulling up asks for the next page; both go through a one-second AsyncTask whose
 * onPostExecute calls loadData. loadData posts pageNo, isvip and sortkey and appends the returned
 * rows to mListItems, the same list the grid adapter reads, so the grid changes only through that
 * list and notifyDataSetChanged.
 */
package com.evmetix.torronix;

import android.os.AsyncTask;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.evmetix.torronix.adapter.BuyGridViewAdapter;
import com.evmetix.torronix.adapter.HorizontalListViewAdapter;
import com.evmetix.torronix.http.HttpHelper;
import com.evmetix.torronix.http.HttpHelperListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainListActivity extends BaseActivity {
	private PullToRefreshGridView mPullRefreshListView;
	/**
	 * Rows of the grid. The list is created once in initDatas and afterwards only cleared or
	 * appended to, because the adapter keeps this same list object.
	 */
	private ArrayList<JSONObject> mListItems;
	private BuyGridViewAdapter mAdapter;
	/**
	 * Tab labels indexed 0 to 3 like the tab_N views; selectTab uses the tab index directly as an
	 * index into this list.
	 */
	private ArrayList<TextView> _textViews = new ArrayList<TextView>();

	private ArrayList<String> titles = new ArrayList<String>();
	private HorizontalListView hListView;

	private HorizontalListViewAdapter hListViewAdapter;
	/**
	 * Next page to request, starting at 1; pull-up raises it, while tab changes and pull-down
	 * reset it.
	 */
	private int pageNo = 1;
	/**
	 * Filter sent as isvip: -1 for the time and popularity tabs, 1 for the recommended tab.
	 */
	private int isvip = -1;
	/**
	 * Sort key sent to the server, either "time" or "praise".
	 */
	private String sortkey = "time";

	private RelativeLayout relativelayout;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_main_list);
		_textViews = new ArrayList<TextView>();
		_textViews.add((TextView) findViewById(R.id.tab_text_0));
		_textViews.add((TextView) findViewById(R.id.tab_text_1));
		_textViews.add((TextView) findViewById(R.id.tab_text_2));
		_textViews.add((TextView) findViewById(R.id.tab_text_3));

		relativelayout = (RelativeLayout) findViewById(R.id.re1);

		// 退回
		((RelativeLayout) findViewById(R.id.tab_0))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		// 按时间排序
		((RelativeLayout) findViewById(R.id.tab_1))
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {
						isvip = -1;
						sortkey = "time";
						selectTab(1);
					}
				});
		// 按人气排序
		((RelativeLayout) findViewById(R.id.tab_2))
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {
						selectTab(2);
					}
				});
		// 官方推荐
		((RelativeLayout) findViewById(R.id.tab_3))
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {
						selectTab(3);
					}
				});
		// 搜索
		((ImageView) findViewById(R.id.img_search))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Global.openActivity(MainListActivity.this,
								SearchActivity.class, null);
					}
				});
		// 下载
		((ImageView) findViewById(R.id.img_download))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Global.openActivity(MainListActivity.this,
								DownLoadMenuActivity.class, null);
					}
				});

		// The tag strip is backed by titles, which starts empty and is filled by the hottags
		// request below.
		hListView = (HorizontalListView) findViewById(R.id.horizon_listview);

		hListViewAdapter = new HorizontalListViewAdapter(this, titles);
		hListView.setAdapter(hListViewAdapter);
		hListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Opens the search screen with the tapped tag and "0" as its two arguments.
				String t = titles.get(position);
				Global.openActivity(MainListActivity.this,
						SearchActivity.class, new String[] { t, "0" });
			}
		});
		// Scrolls the strip by hand: each move shifts mCurrentX by how far the finger went since
		// the last event, and returning true keeps the rest of the gesture coming to this
		// listener.
		hListView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: { // 按下

					_startX = event.getX();
				}

					break;

				case MotionEvent.ACTION_UP: // 释放

					// Clears the drag state so the next touch starts fresh, and fires performClick
					// because the touch was consumed here.
					isDown = false;
					v.performClick();
					_offsetX = 0;
					_startX = 0;
					_lastX = 0;

					break;

				// 移动
				case MotionEvent.ACTION_MOVE: {
					// 如果手指移动了，就说明用户不是要点击,
					_lastX = event.getX();
					// Example: a finger going from x=200 to x=150 gives an offset of 50, so
					// mCurrentX drops by 50; resetting _startX afterwards makes the next move
					// count only its own distance.
					_offsetX = _startX - _lastX;

					hListView.mCurrentX -= _offsetX;

					_startX = _lastX;

				}
					break;

				}

				return true;

			}
		});
		// 加载横向标签
		HashMap<String, Object> p = new HashMap<String, Object>();
		// Asks for ten hot tags; each string in data is appended to titles, which the strip
		// adapter already holds, then the strip is redrawn.
		p.put("num", 10);
		new HttpHelper().post(this, "works/hottags", p,
				new HttpHelperListener() {

					@Override
					public void onResult(JSONObject jsonObject)
							throws JSONException {
						JSONArray arr = jsonObject.getJSONArray("data");
						// 循环JSON数组
						for (int i = 0; i < arr.length(); i++) {
							titles.add(arr.getString(i));
						}
						hListViewAdapter.notifyDataSetChanged();
					}

					@Override
					public void onError(JSONObject jsonObject)
							throws JSONException {

					}

					@Override
					public void onProcess(int bytesWritten, int totalSize) {

					}

				});

		mPullRefreshListView = (PullToRefreshGridView) findViewById(R.id.pull_refresh_grid);

		// mListItems must exist before the adapter is built and before selectTab clears it.
		initDatas();
		initIndicator();

		mAdapter = new BuyGridViewAdapter(this, mListItems);
		mPullRefreshListView.setAdapter(mAdapter);

		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						Log.e("TAG", "onPullDownToRefresh");
						// Stamps the pull-down header with the current date and time before
						// reloading.
						String label = DateUtils.formatDateTime(
								getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						// Update the LastUpdatedLabel
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
								label);

						// Do work to refresh the list here.
						new RefreshDataTask().execute();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						Log.e("TAG", "onPullUpToRefresh");

						// Loads the next page once the task's delay ends; see LoadDataTask.
						new LoadDataTask().execute();
					}
				});

		// Parses the first launch argument as the starting tab index, which also triggers the
		// first load; a non-numeric argument makes Integer.valueOf throw NumberFormatException.
		// This call stays last because selectTab needs the lists, labels, layout and adapter set
		// up above.
		selectTab(Integer.valueOf(getArg(0)));
	}

	private Boolean isDown = false;
	private float _startX;
	private float _lastX, _offsetX;

	/**
	 * Example: selectTab(2) sets isvip -1 and sortkey "praise", turns every label white,
	 * highlights tab_text_2, then reloads from page 1 with an emptied list. An index outside 1 to
	 * 3 keeps the previous filter values but still highlights that label and reloads.
	 */
	private void selectTab(int index) {
		if (index == 1) {
			isvip = -1;
			sortkey = "time";
		} else if (index == 2) {
			isvip = -1;
			sortkey = "praise";
		} else if (index == 3) {
			isvip = 1;
			sortkey = "time";
		}

		for (int i = 0; i < _textViews.size(); i++) {
			_textViews.get(i).setTextColor(getResources().getColor(R.color.white));
		}
		_textViews.get(index).setTextColor(getResources().getColor(R.color.bottom_color_actived));

		pageNo = 1;
		mListItems.clear();
		loadData();

		// Replays the grid's entry animation on the container each time the tab changes.
		Animation anim = AnimationUtils.loadAnimation(MainListActivity.this,
				R.anim.girdviw_animation);
		relativelayout.setAnimation(anim);

	}

	/**
	 * Sets the hint texts of the pull-down header (start) and the pull-up footer (end).
	 */
	private void initIndicator() {
		ILoadingLayout startLabels = mPullRefreshListView
				.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("下拉刷新");// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel("正在刷新...");// 刷新时
		startLabels.setReleaseLabel("释放刷新");// 下来达到一定距离时，显示的提示

		ILoadingLayout endLabels = mPullRefreshListView
				.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("下拉刷新.");// 刚下拉时，显示的提示
		endLabels.setRefreshingLabel("正在刷新");// 刷新时
		endLabels.setReleaseLabel("释放刷新");// 下来达到一定距离时，显示的提示
	}

	private void initDatas() {
		mListItems = new ArrayList<JSONObject>();
	}

	/**
	 * Routes the bottom menu by the clicked view's tag. "my" opens the login screen with argument
	 * "1" when no user is stored, and the profile screen otherwise. Any other tag is passed to
	 * MainActivity and this screen is closed.
	 */
	public void menuClick(View view) {
		String tag = view.getTag().toString();
		if (tag.equals("my")) {
			if (Global.userInfo == null) {
				Global.openActivity(this, LoginActivity.class, new String[] { "1" });
			} else {
				Global.openActivity(this, MineActivity.class, null);
			}
		} else {
			Global.openActivity(this, MainActivity.class, new String[] { tag });
			MainListActivity.this.finish();
		}
	}

	/**
	 * Waits one second off the main thread, then on the main thread moves to the next page and
	 * loads it, appending to the current rows.
	 */
	private class LoadDataTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			// Simulates a background job.
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			pageNo++;
			loadData();
		}
	}

	/**
	 * Waits one second, then starts again from page 1 with an empty list.
	 */
	private class RefreshDataTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			// Simulates a background job.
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
	 * Requests ten rows of page pageNo with the current filter. onResult expects an array at
	 * data.rows; each row is tagged with type "4" before it is appended.
	 */
	private void loadData() {
		HashMap<String, Object> p = new HashMap<String, Object>();
		p.put("pageSize", 10);
		p.put("pageNo", pageNo);
		p.put("isvip", isvip);
		p.put("sortkey", sortkey);
		new HttpHelper().post(this, "works/indexlist", p,
				new HttpHelperListener() {

					@Override
					public void onResult(JSONObject jsonObject)
							throws JSONException {
						JSONArray arr = jsonObject.getJSONObject("data")
								.getJSONArray("rows");
						// 循环JSON数组
						if (arr.length() > 0) {
							for (int i = 0; i < arr.length(); i++) {
								JSONObject obj = arr.getJSONObject(i);

								obj.put("type", "4");
								mListItems.add(obj);
							}
						}
						mAdapter.notifyDataSetChanged();
						// Closes the pull indicator even when rows was empty and nothing was
						// added.
						mPullRefreshListView.onRefreshComplete();
					}

					@Override
					public void onError(JSONObject jsonObject)
							throws JSONException {
						// Ends the pull and shows the "msg"; a failed next page is asked again next time.
						mPullRefreshListView.onRefreshComplete();
						if (pageNo > 1) pageNo--;
						showMsg(jsonObject.getString("msg"));
					}

					@Override
					public void onProcess(int bytesWritten, int totalSize) {

					}

				});
	}

	@Override
	public void onResume() {
		super.onResume();
		// The page start and end calls pair up by the same name in onResume and onPause, so the
		// analytics library can time this screen.
		MobclickAgent.onPageStart("MainListActivity");
		MobclickAgent.onResume(this);

	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainListActivity");
		MobclickAgent.onPause(this);
	}
}
