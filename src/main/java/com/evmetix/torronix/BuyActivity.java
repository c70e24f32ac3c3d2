/*
 * Shows a paged grid of the user's reward or favorite items, chosen by launch argument 0 ("1" or
 * "2"), with pull-to-refresh at both ends. initView builds the views, loads page one through
 * initDatas and loadData, and fills a horizontal tag strip whose taps open SearchActivity.
 * Pull-down resets pageNo and mListItems before reloading, while pull-up raises pageNo and
 * appends. Both paths end in loadData, which shares mListItems and pageNo with the delete flow.
 * Edit mode shows checkboxes in the adapter, and delClick posts the checked ids and then reloads
 * from page one.
 */
package com.evmetix.torronix;

import android.os.AsyncTask;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.evmetix.torronix.adapter.BuyGridViewAdapter;
import com.evmetix.torronix.adapter.HorizontalListViewAdapter;
import com.evmetix.torronix.http.HttpHelper;
import com.evmetix.torronix.http.HttpHelperListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuyActivity extends BaseActivity
{
    private PullToRefreshGridView mPullRefreshListView;
    /**
     * Page that loadData asks for. It is set to 1 by initDatas, refresh and delete, raised by
     * pull-up, and lowered again when a later page fails.
     */
    private int pageNo = 1;
    private BuyGridViewAdapter mAdapter;
    /**
     * Rows handed to mAdapter. loadData appends each page here, and refresh or delete clears it
     * before reloading page one.
     */
    private ArrayList<JSONObject> mListItems;
    /**
     * Launch argument 0. "1" selects the reward list and delete endpoints, and "2" selects the
     * favorite list.
     */
    String type;
    ArrayList<Map<String,Object>> data_list;
    TextView editText;
    LinearLayout linearLayout;
    ImageView backImg;
    /**
     * Whether edit mode is on, with checkboxes and the delete-all button shown. Only editClick
     * flips it.
     */
    Boolean ckShow;
    private Button mbtn_alldel;
    RelativeLayout selectAll;
    /**
     * Tag strings for the horizontal strip, filled from the workstags response. The strip's
     * adapter is built on this list.
     */
    private ArrayList<String> titles = new ArrayList<String>();
    private HorizontalListViewAdapter hListViewAdapter;
    
	@Override
    protected void initView(){
		setContentView(R.layout.activity_buy);
		type = this.getArg(0);
		TextView title = (TextView)findViewById(R.id.title_text); 
		// Only "1" and "2" set a title; any other value leaves the layout's own text.
		if(type.equals("1")){
			title.setText("打赏");
		}else if(type.equals("2")){
			title.setText("收藏");
		}
		editText = (TextView)findViewById(R.id.txt_edit);
		linearLayout = (LinearLayout)findViewById(R.id.l1);
		backImg = (ImageView)findViewById(R.id.img_back);
		mbtn_alldel = (Button)findViewById(R.id.btn_alldel);
		selectAll = (RelativeLayout)findViewById(R.id.r_selectall);
		ckShow = false;
		HorizontalListView hListView = (HorizontalListView) findViewById(R.id.horizon_listview);
		hListViewAdapter = new HorizontalListViewAdapter(this,titles);
		hListView.setAdapter(hListViewAdapter);
		hListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override  
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	// The tapped tag becomes SearchActivity's first argument, with "0" as the second.
            	String t = titles.get(position);
            	Global.openActivity(BuyActivity.this, SearchActivity.class,new String[]{t,"0"});
            }
        });  
        mPullRefreshListView = (PullToRefreshGridView) findViewById(R.id.pull_refresh_grid);
        
        // initDatas must run before the adapter is built, because it creates mListItems, which the
        // adapter is given.
        initDatas();
        initIndicator();
        mAdapter = new BuyGridViewAdapter(BuyActivity.this, mListItems);
        mPullRefreshListView.setAdapter(mAdapter);
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>()
        {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView)
            {
                Log.e("TAG", "onPullDownToRefresh");
                // Stamps the pull-down header with the current date and time before reloading.
                String label = DateUtils.formatDateTime(
                        getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                // 显示最后更新的时间
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // RefreshDataTask waits about a second off the UI thread, then resets to page one
                // and reloads.
                new RefreshDataTask().execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView)
            {
                Log.e("TAG", "onPullUpToRefresh");
                // LoadDataTask waits the same second, then requests the next page and appends it.
                new LoadDataTask().execute();
            }
        });
        
        // If uid is missing from the cached profile, the exception is only printed and the tag
        // request goes out without a uid.
        HashMap<String, Object> p = new HashMap<String, Object>();
        String uid;
		try {
			uid = Global.userInfo.getString("uid");
			p.put("uid", uid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		p.put("type", "reward");
		new HttpHelper().post(this, "/works/workstags", p, new HttpHelperListener() {
			
			@Override
			public void onResult(JSONObject jsonObject) throws JSONException {
				
				// Each element of data is read as a string and appended to titles, so existing
				// tags are kept rather than replaced.
				JSONArray arr = jsonObject.getJSONArray("data");
				for(int i=0;i<arr.length();i++){
					titles.add(arr.getString(i));
				}
				hListViewAdapter.notifyDataSetChanged();
			}
			
			@Override
			public void onProcess(int bytesWritten, int totalSize) {
				
			}
			
			@Override
			public void onError(JSONObject jsonObject) throws JSONException {
				
			}
		});
    }
	public void editClick(View view){
		 // The same control enters and leaves edit mode; leaving hides the checkboxes and the
		 // delete button again.
		 if(ckShow == false){
		 	mAdapter.displayCheckedBox(View.VISIBLE);
			editText.setText("取消");
			mbtn_alldel.setVisibility(View.VISIBLE);
			ckShow = true;
		 }else{
		 	mAdapter.displayCheckedBox(View.GONE);
			editText.setText("编辑");
			mbtn_alldel.setVisibility(View.GONE);
			ckShow = false;
		 }
	}
	
	public void delClick(View view){
		HashMap<String, Object> p = new HashMap<String, Object>();
		String action = "/member/deletefavorite";
		// Any type other than "1" deletes favorites.
		if(type.equals("1")){
			action = "/member/deletereward";
		}
		// ids is whatever string the adapter builds from the checked rows.
		p.put("ids", mAdapter.getmdelstr());
		try {
			p.put("uid", Global.userInfo.getString("uid"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		new HttpHelper().authPost(this, action, p, new HttpHelperListener() {
			
			@Override
			public void onResult(JSONObject jsonObject) throws JSONException {
				showMsg("删除成功");
				// On success the list restarts at page one, so the grid is rebuilt from the server
				// instead of rows being removed locally.
				mListItems.clear();
				pageNo = 1;
				loadData();
				mAdapter.notifyDataSetChanged();
			}
			
			@Override
			public void onProcess(int bytesWritten, int totalSize) {
				
			}
			
			@Override
			public void onError(JSONObject jsonObject) throws JSONException {
				showMsg(jsonObject.getString("msg"));
			}
		});
		
	}
	public void selectAllClick1(View view){
		
	}
    /**
     * Sets labels for the top header used by pull-down and the bottom footer used by pull-up. The
     * footer reuses the pull-down wording.
     */
    private void initIndicator()
    {
        ILoadingLayout startLabels = mPullRefreshListView
                .getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉刷新");// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel("正在刷新...");// 刷新时
        startLabels.setReleaseLabel("释放刷新");// 下来达到一定距离时，显示的提示

        ILoadingLayout endLabels = mPullRefreshListView.getLoadingLayoutProxy(
                false, true);
        endLabels.setPullLabel("下拉刷新.");// 刚下拉时，显示的提示
        endLabels.setRefreshingLabel("正在刷新");// 刷新时
        endLabels.setReleaseLabel("释放刷新");// 下来达到一定距离时，显示的提示
    }

    /**
     * Starts with a new empty list at page one and requests it. It is called from initView before
     * the adapter exists.
     */
    public void initDatas()
    {
        mListItems = new ArrayList<JSONObject>();
        pageNo = 1;
        loadData();
        
    }
    
    /**
     * Requests pageSize 10 at the current pageNo from the reward or favorite list and appends the
     * rows. For example, from page 1, two pull-ups make pageNo 3, so the request carries pageSize
     * 10 and pageNo 3.
     */
    private void loadData()
    {
    	HashMap<String, Object> p = new HashMap<String, Object>();
    	p.put("pageSize", 10);
    	p.put("pageNo", pageNo);
    	// Reads argument 0 again into a local that shadows the field. For values other than "1" or
    	// "2", action stays empty.
    	String type = getArg(0);
    	String action = "";
    	if(type.equals("1")){
    		action = "/member/rewardlist";
    	}else if(type.equals("2")){
    		action = "/member/favoritelist";
    	}
    	new HttpHelper().authPost(this,action, p , new HttpHelperListener() {
			
			@Override
			public void onResult(JSONObject jsonObject) throws JSONException {
				
				// Expects data.rows. An empty page adds nothing but still ends the refresh
				// animation.
				JSONArray arr = jsonObject.getJSONObject("data").getJSONArray("rows");
				if (arr.length() > 0) {
					for (int i = 0; i < arr.length(); i++)
					{ 
						JSONObject obj = arr.getJSONObject(i);
						// Every row gets type 3 before it is stored.
						obj.put("type", 3);
						mListItems.add(obj);
					}

				}
				mAdapter.notifyDataSetChanged();
				// Closes the header or footer of the pull that started this load.
				mPullRefreshListView.onRefreshComplete();
			}
			
			@Override
			public void onProcess(int bytesWritten, int totalSize) {
				
			}
			
			@Override
			public void onError(JSONObject jsonObject) throws JSONException {
				// the pull ends, and a failed next page is asked again next time
				mPullRefreshListView.onRefreshComplete();
				if (pageNo > 1) pageNo--;
				showMsg(jsonObject.getString("msg"));
			}
		});
       
    }

    /**
     * Apart from a one-second sleep, both tasks do no background work. onPostExecute runs on the
     * UI thread, where the shared list and pageNo are changed.
     */
    private class RefreshDataTask extends AsyncTask<Void, Void, Void>
    {

        @Override
        protected Void doInBackground(Void... params)
        {
            // Simulates a background job.
            try
            {
                Thread.sleep(1000);
            } catch (InterruptedException e)
            {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            // pageNo and the list are reset before the request, so the response replaces the old
            // rows rather than adding to them.
            pageNo = 1;
            mListItems.clear();
            // 调用加载方法
            loadData();
        }
    }

    private class LoadDataTask extends AsyncTask<Void, Void, Void>
    {

        @Override
        protected Void doInBackground(Void... params)
        {
            // Simulates a background job.
            try
            {
                Thread.sleep(1000);
            } catch (InterruptedException e)
            {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            // Advances first, so loadData asks for the page after the last one shown. On failure,
            // the error callback undoes this step.
            pageNo += 1;
            // 调用加载方法
            loadData();
        }
    }

}
