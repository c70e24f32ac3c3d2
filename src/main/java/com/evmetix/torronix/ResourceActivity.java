/*
 * Shows the user's published works as a paged list filtered by status tabs, with an edit mode for
 * choosing rows to delete. Each tab click, pull-to-refresh or load-more calls loadData, which
 * posts a page request to "/works/list" and hands the parsed rows to the handler. The handler
 * either replaces or extends the shared list, then notifies the adapter. Edit mode shows the check
 * boxes, the select-all bar and the delete button; deletion posts the checked ids to
 * "/works/delete" and then reloads page one.
 */
package com.evmetix.torronix;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evmetix.torronix.adapter.ResourceViewAdapter;
import com.evmetix.torronix.http.HttpHelper;
import com.evmetix.torronix.http.HttpHelperListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResourceActivity extends BaseActivity  implements AutoListView.OnRefreshListener,AutoListView.OnLoadListener{
	ImageView backImg;
	Button btnDel;
	RelativeLayout selectAll;
    private AutoListView lstv;
    private int pageNo = 1;
    private int seletedStatus;
    TextView editText ;
    LinearLayout linearLayout;

	private List<JSONObject> list = new ArrayList<JSONObject>();

	ResourceViewAdapter adapter;
	/**
	 * Message.what chooses the merge: 0 replaces the whole list (first page or refresh), 1 appends
	 * a further page. It runs on the looper of the thread that built the activity, so list and
	 * adapter are only changed there.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {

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
			// The size of the latest page alone is passed on, not the total held in list.
			lstv.setResultSize(result.size());
			adapter.notifyDataSetChanged();
		}
	};
	
	private ArrayList<RelativeLayout> tabs = new ArrayList<RelativeLayout>();
	private ArrayList<Integer> tabImgs = new ArrayList<Integer>();
	Boolean ckShow;
	/**
	 * Maps tab index to the "validate" value sent with each request, so tab 1 queries status 2 and
	 * tab 3 queries status 1.
	 */
	private int[] statusArr = {-1,2,0,1};
	@Override
	protected void initView() {
		setContentView(R.layout.activity_resource);
		
		tabs.add((RelativeLayout) findViewById(R.id.r_tab0));
		tabs.add((RelativeLayout) findViewById(R.id.r_tab1));
		tabs.add((RelativeLayout) findViewById(R.id.r_tab2));
		tabs.add((RelativeLayout) findViewById(R.id.r_tab3));
		tabImgs.add(R.drawable.btn_blue_border);
		tabImgs.add(R.drawable.btn_green_border);
		tabImgs.add(R.drawable.btn_blue_border);
		tabImgs.add(R.drawable.btn_orange_border);

		editText = (TextView) findViewById(R.id.txt_edit);
		btnDel = (Button) findViewById(R.id.btn_del);
		linearLayout = (LinearLayout) findViewById(R.id.l1);
		backImg = (ImageView) findViewById(R.id.img_back);
		selectAll = (RelativeLayout) findViewById(R.id.r_selectall);
		lstv = (AutoListView) findViewById(R.id.id_listview);
		adapter = new ResourceViewAdapter(this, list);
		lstv.setAdapter(adapter);
		lstv.setOnRefreshListener(this);
		lstv.setOnLoadListener(this);
		lstv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

			}
		});
		// Matches statusArr[0], so the first request below already uses tab 0's filter before
		// selectTab(0) runs.
		seletedStatus = -1;
		initData();
		ckShow = false;
		selectTab(0);
	}

	public void tabClick(View v) {
		// The view tag must be "tab" followed by a digit, so a tag of "tab2" gives index 2; any
		// other tag throws NumberFormatException.
		int index = Integer
				.valueOf(v.getTag().toString().replace("tab", ""));
		// The tab is selected before the fetch so that seletedStatus already holds the new filter;
		// pageNo is reset so the new filter starts at its first page.
		selectTab(index);
		this.pageNo = 1;
		initData();
	}

	private void selectTab(int index){
		// Every tab first gets its own border drawable back, then only the chosen one gets the
		// filled background.
		for (int i = 0; i < tabs.size(); i++) {
			tabs.get(i).setBackgroundDrawable(
					getResources().getDrawable(tabImgs.get(i)));
		}
		
		tabs.get(index).setBackgroundDrawable(
				getResources().getDrawable(R.drawable.btn_blue_bg));
		
		// Switching tabs always leaves edit mode, so the same reset as editClick's cancel branch
		// is repeated here.
		adapter.displayCheckedBox(View.GONE);
		editText.setText("编辑");
		btnDel.setVisibility(View.GONE);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		params.setMargins(0, 0, 0, 0);
		linearLayout.setLayoutParams(params);
		backImg.setVisibility(View.VISIBLE);
		selectAll.setVisibility(View.GONE);
		ckShow = false;
		seletedStatus = statusArr[index];
	}

	public void editClick(View v) {
		// Toggles edit mode: entering shows check boxes, the delete button and the select-all bar,
		// hides the back image and adds a 50-pixel bottom margin; leaving undoes each of these.
		if(!ckShow){
			adapter.displayCheckedBox(View.VISIBLE);
			editText.setText("取消");
			btnDel.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			params.setMargins(0, 0, 0, 50);//设置布局内外边距
			linearLayout.setLayoutParams(params);
			backImg.setVisibility(View.GONE);
			selectAll.setVisibility(View.VISIBLE);
			
			ckShow = true;
		}else{
			adapter.displayCheckedBox(View.GONE);
			editText.setText("编辑");
			btnDel.setVisibility(View.GONE);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			params.setMargins(0, 0, 0, 0);//设置布局内外边距
			linearLayout.setLayoutParams(params);
			backImg.setVisibility(View.VISIBLE);
			selectAll.setVisibility(View.GONE);
			ckShow = false;
		}
		
        allSelected = false;
        // Clears positions 0 through list.size() inclusive, which is the header position plus one
        // position per row.
        for(int i=0;i<=list.size();i++){
		    lstv.setItemChecked(i, false);
        }

	}
	
    Boolean allSelected = false;
	/**
	 * Each call flips between checking and unchecking every position; with 3 rows it sets
	 * positions 0 to 3.
	 */
	public void selectAllClick(View v) {
	      Boolean val=false;
	      if(!allSelected){
	    	  allSelected = true;
	    	  val = true;	    	  
	      }else{
	    	  allSelected = false;
	    	  val = false;
	      }
		
	     for(int i=0;i<=list.size();i++){
		     lstv.setItemChecked(i, val);
	     }
	}
	public void pubClick(View v){
		Global.openActivity(this, PublishActivity.class,null);
	}

	

	private void initData() {
		loadData(0);
	}

	private void loadData(int what) {
		
		// The message is taken before the request so the callback can fill and send it later; its
		// what value tells the handler whether to replace or append.
		final Message msg = handler.obtainMessage();
		msg.what = what;
		HashMap<String, Object> p = new HashMap<String, Object>();
		p.put("validate", seletedStatus);
		p.put("tags", "");
		p.put("pageSize", 10);
		p.put("pageNo", pageNo);
		
		//进行HttpHelper.authPost()请求
		new HttpHelper().authPost(this, "/works/list", p, new HttpHelperListener() {
			
			@Override
			public void onResult(JSONObject jObj) throws JSONException {
				
				
				JSONObject data = jObj.getJSONObject("data");
				// The server's total is copied into the shared user info on every successful page.
				Global.userInfo.put("worksnum", data.getInt("total"));
				JSONArray arr=data.getJSONArray("rows");
				Log.e("ddddddddddddddddddata", data.toString()+"");
				// This local list shadows the field; the rows reach the field only through the
				// handler.
				List<JSONObject> list = new ArrayList<JSONObject>();
				if(arr.length()>0){
					for (int i = 0; i < arr.length(); i++) {
						list.add(arr.getJSONObject(i));
					}
				}
				msg.obj = list;
				handler.sendMessage(msg);
			}

			@Override
			public void onError(JSONObject jObj) throws JSONException {
				// the list's loading state completes, and a failed page is asked again next time
				if (msg.what == 0) {
					lstv.onRefreshComplete();
				} else {
					lstv.onLoadComplete();
					pageNo--;
				}
				ResourceActivity.this.showMsg(jObj.getString("msg"));
			}

			@Override
			public void onProcess(int current, int count) {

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
		// pageNo is raised before the request; onError lowers it again for a load-more, so the
		// same page is asked again next time.
		pageNo++;
		loadData(1);
	}

	public void delClick(View view) {
		// Ids of the checked rows, gathered before the dialog so the confirm button can use them.
		final ArrayList<Integer> arr = new ArrayList<Integer>();
		SparseBooleanArray checkedArray=lstv.getCheckedItemPositions();
		for(int i=0;i<checkedArray.size();i++){
			// list positions are offset by one for the list header
			int position = checkedArray.keyAt(i);
			if(checkedArray.valueAt(i) && position > 0 && position <= list.size()){
				try {
					arr.add(list.get(position-1).getInt("id"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
		// Nothing checked means no dialog and no request.
		if(arr.size()==0) return;
		AlertDialog dialog = new AlertDialog.Builder(ResourceActivity.this)
				.create();
		dialog.setTitle("确认删除");
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setMessage("删除已经发布的资源后，您将不能继续获得此资源的收益，是否继续？");
		dialog.setCancelable(false);
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, "删除",
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Joins the ids with commas and no trailing comma, so [5, 9, 12] becomes
					// "5,9,12".
					String ids = "";
					for(int i=0;i<arr.size();i++){
						ids += arr.get(i);
						if(i!=arr.size()-1){
							ids += ",";
						}
					}
					
					HashMap<String, Object> p = new HashMap<String, Object>();
					p.put("ids", ids);
					
					//进行HttpHelper.authPost()请求
					new HttpHelper().authPost(ResourceActivity.this, "/works/delete", p, new HttpHelperListener() {
						
						@Override
						public void onResult(JSONObject jObj) throws JSONException {
							// After a delete, the list is reloaded from the first page because
							// positions and counts have changed.
							pageNo = 1;
							loadData(0);
							// The delete button is only visible while ckShow is true, so this
							// toggle always leaves edit mode and clears the checks.
							editClick(null);
							ResourceActivity.this.showMsg("删除成功");
						}

						@Override
						public void onError(JSONObject jObj) throws JSONException {
							
							ResourceActivity.this.showMsg(jObj.getString("msg"));
						}

						@Override
						public void onProcess(int current, int count) {

						}
					});
					// The dialog closes as soon as the request is started, before its result
					// arrives.
					dialog.dismiss();
				}
		});

		// Cancelling only closes the dialog; the checked rows stay checked.
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消",
		new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}); 

	    
		dialog.setIcon(android.R.drawable.ic_dialog_alert);
		dialog.show();
	}
}
