/*
 * Builds the home screen: shortcut tabs and icons that open other activities, a hand-scrolled
 * strip of hot tags, and a pull-to-refresh waterfall of works fetched page by page. Each page
 * request is a signed GET URL built in AddItemToContainer and run by a fresh ContentTask, which
 * downloads and parses rows off the main thread and hands them to StaggeredAdapter on it.
 * currentPage and the single task field are the shared state: onRefresh resets to page 1 and
 * replaces the rows, while onLoadMore advances the page and appends. A separate request fills the
 * titles the strip shows.
 */
package com.evmetix.torronix.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.evmetix.torronix.DetailActivity;
import com.evmetix.torronix.DownLoadMenuActivity;
import com.evmetix.torronix.Global;
import com.evmetix.torronix.HorizontalListView;
import com.evmetix.torronix.MainActivity;
import com.evmetix.torronix.MainListActivity;
import com.evmetix.torronix.R;
import com.evmetix.torronix.SearchActivity;
import com.evmetix.torronix.abview.AbSlidingPlayView;
import com.evmetix.torronix.adapter.HorizontalListViewAdapter;
import com.evmetix.torronix.http.HttpHelper;
import com.evmetix.torronix.http.HttpHelperListener;
import com.evmetix.torronix.utils.CommonFunc;
import com.evmetix.torronix.waterfall.DuitangInfo;
import com.evmetix.torronix.waterfall.Helper;
import com.evmetix.torronix.waterfall.XListView;
import com.evmetix.torronix.waterfall.util.ImageFetcher;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

public class HomeFragment extends BaseFragment implements XListView.IXListViewListener
{
	private int[] resId = { R.drawable.banner, R.drawable.banner};

	/**
	 * onRefresh and the first load pass REFRESH; onLoadMore passes LOAD.
	 */
	private static final int REFRESH = 1;
	private static final int LOAD = 2;
	private Context context;
	ContentTask task;
	private AbSlidingPlayView viewPager;
	private HorizontalListView hListView;
	private HorizontalListViewAdapter hListViewAdapter;
	private ArrayList<View> allListView;
	private XListView mAdapterView = null;	
	private StaggeredAdapter mAdapter = null;
	private int currentPage = 1;
	private ImageFetcher mImageFetcher;
	private ArrayList<String> titles = new ArrayList<String>();

	/**
	 * Drag state for the tag strip's touch listener; each move is measured from the previous
	 * event's x.
	 */
	private float _startX, _lastX, _offsetX;
	private Boolean isDown = false;
	
	public HomeFragment()
	{
		// This task is never executed; it gives the first AddItemToContainer call a non-null task
		// whose status is not RUNNING, so that call proceeds.
		task = new ContentTask(getActivity(), LOAD);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		// Set first, since the click listeners and initView all read context.
		context = getActivity();
    	View view = LayoutInflater.from(getActivity()).inflate(R.layout.main_fragment, null);
		
		RelativeLayout tab_1 = (RelativeLayout)view.findViewById(R.id.tab_1);
		tab_1.setOnClickListener(new View.OnClickListener () {
            public void onClick(View v) {
            	// Each tab opens MainListActivity with its own number, 1 to 3, and closes the
            	// activity hosting this fragment.
            	Global.openActivity(context, MainListActivity.class, new String[]{"1"});
            	getActivity().finish();
            }
        });
		
		RelativeLayout tab_2 = (RelativeLayout)view.findViewById(R.id.tab_2);
		tab_2.setOnClickListener(new View.OnClickListener () {
            public void onClick(View v) {
            	Global.openActivity(context, MainListActivity.class, new String[]{"2"});
            	getActivity().finish();
            }
        });
		RelativeLayout tab_3 = (RelativeLayout)view.findViewById(R.id.tab_3);
		tab_3.setOnClickListener(new View.OnClickListener () {
            public void onClick(View v) {
            	Global.openActivity(context, MainListActivity.class, new String[]{"3"});
            	getActivity().finish();
            }
        });
		
		ImageView img_search = (ImageView)view.findViewById(R.id.img_search);

		img_search.setOnClickListener(new View.OnClickListener () {
            public void onClick(View v) {
            	Global.openActivity(context, SearchActivity.class, null);
            }
        });
		
		ImageView img_download = (ImageView)view.findViewById(R.id.img_download);
		img_download.setOnClickListener(new View.OnClickListener () {
            public void onClick(View v) {
            	Global.openActivity(context, DownLoadMenuActivity.class, null);
            }
        });
		
		mAdapterView = (XListView) view.findViewById(R.id.list);
		mAdapterView.setPullLoadEnable(true);
		mAdapterView.setXListViewListener(this);
		// The adapter and the image fetcher must exist before initView, which attaches the adapter
		// and starts the first page load whose rows use the fetcher.
		mAdapter = new StaggeredAdapter(getActivity(), mAdapterView);
		mImageFetcher = new ImageFetcher(getActivity(), 240);
        mImageFetcher.setLoadingImage(R.drawable.empty_photo);
        
        initView(view);
        
		return view;
	}
	
	private void initView(View view) {
		initLayout(view);
		HashMap<String, Object> p = new HashMap<String, Object>();
		// Asks for up to 10 hot tags. The reply appends them to titles, the same list the strip's
		// adapter was built on, so notifyDataSetChanged shows them; errors are ignored and the
		// strip stays empty.
		p.put("num", 10);
		new HttpHelper().post(context, "/works/hottags", p, new HttpHelperListener() {
			
			@Override
			public void onResult(JSONObject jsonObject) throws JSONException {
				JSONArray arr = jsonObject.getJSONArray("data");
				for(int i=0; i<arr.length(); i++){
					titles.add(arr.getString(i));
				}
				hListViewAdapter.notifyDataSetChanged();
				
			}

			@Override
			public void onError(JSONObject jsonObject) throws JSONException {
				
			}

			@Override
			public void onProcess(int current, int max) {
				
			}
		});
	}
	
	private void initLayout(View view) {
		hListView = (HorizontalListView) view.findViewById(R.id.horizon_listview);
		hListViewAdapter = new HorizontalListViewAdapter(context, titles);
		hListView.setAdapter(hListViewAdapter);
		hListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	// position indexes titles directly.
            	String t = titles.get(position);
            	// Opens the search screen with the tag and "0" as its two values.
            	Global.openActivity(context, SearchActivity.class, new String[]{t,"0"});
            }
        });
		
		hListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						_startX = event.getX();//按下横坐标
						v.performClick();
						break;
					case MotionEvent.ACTION_MOVE:
						v.performClick();
						_lastX = event.getX();
						_offsetX = _startX - _lastX;
						// Scrolls the strip by hand: moving the finger from x=100 to x=80 gives an
						// offset of 20 and lowers mCurrentX by 20; startX then becomes 80, so the
						// next move counts from there.
						hListView.mCurrentX = (int) (hListView.mCurrentX - _offsetX);
						_startX = _lastX;
						break;
					case MotionEvent.ACTION_UP:
						isDown = false;
						v.performClick();
						_offsetX = 0f;_startX = 0f; _lastX = 0f;
						break;
				}
				// Returning true consumes every event, so the strip's own onTouchEvent does not
				// receive them.
				return true;
			}
		});		
		
        mImageFetcher.setExitTasksEarly(false);
        mAdapterView.setAdapter(mAdapter);
        // REFRESH, so the first page goes through addItemTop, in the server's order.
        AddItemToContainer(currentPage, REFRESH);
	}
	
	  private void AddItemToContainer(int pageindex, int type) {
	        // An AsyncTask runs only once, so each request gets a new task. A refresh takes over
	        // from a task still running; a load made while one is still running is dropped.
	        if (type == REFRESH && task.getStatus() == AsyncTask.Status.RUNNING && !task.isCancelled()) {
	        	// A cancelled AsyncTask gets onCancelled instead of onPostExecute, so the rows of
	        	// the replaced request are never shown; stopLoadMore ends any footer that request
	        	// had started.
	        	task.cancel(true);
	        	mAdapterView.stopLoadMore();
	        }
	        if (task.getStatus() != AsyncTask.Status.RUNNING || task.isCancelled()) {
	        	HashMap<String, Object> p = new HashMap<String, Object>();
	        	 //组装签名
				p.put("pageSize", 10);
				p.put("pageNo", pageindex);
				// ukey is the MD5 of the API user, "@", and the MD5 of the API password.
				String ukey = CommonFunc.md5(Global.HTTP_SERVER_API_USER + "@" +  CommonFunc.md5(Global.HTTP_SERVER_API_PWD));
				p.put("ukey", ukey);
				String ip = CommonFunc.getIP();
				p.put("ip", ip);
				String time = CommonFunc.getUnixTimespan();
				p.put("time", time);
				p.put("appid", 10);
				p.put("ishot", "1");

				// Sorted key order for the signature is appid, ip, ishot, pageNo, pageSize, time,
				// ukey; pageNo comes before pageSize because 'N' sorts before 'S'.
				ArrayList<String> keys = new ArrayList<String>();
				Iterator<String> iter = p.keySet().iterator();
				while (iter.hasNext()) {
					String key = iter.next();
					keys.add(key);
				}	
				Collections.sort(keys);
				String toSign = "";
				String arg = Global.HTTP_SERVER_API_URL + "/works/indexlist?";
				RequestParams params = new RequestParams();
				for(int i=0; i<keys.size(); i++){
					params.put(keys.get(i), p.get(keys.get(i)));
					// Values are joined with no separator and go unescaped into the URL; for page
					// 2, toSign is "10", the IP, "1", "2", "10", the time and the ukey in that
					// order.
					toSign += p.get(keys.get(i));
					arg += keys.get(i)+"="+p.get(keys.get(i))+"&";
				}
				// sign is the MD5 of toSign followed by the API key, and it ends the query string
				// as its last parameter.
				String sign = CommonFunc.md5(toSign + Global.HTTP_SERVER_API_KEY);	
				params.put("sign", sign);
				arg += "sign="+sign;
				
	            Log.d("MainActivity", "current url:" + Global.HTTP_SERVER_API_URL + "/works/indexlist");
	            // The task receives the full GET URL built in arg.
	            task = new ContentTask(getActivity(),type);
	            task.execute(arg);
	        } else {
	        	// the dropped load ends its footer and gives its page back
	        	mAdapterView.stopLoadMore();
	        	currentPage--;
	        }
	    }
		
	private class ContentTask extends AsyncTask<String, Integer, List<DuitangInfo>> {

        private Context mContext;
        private int mType = 1;

        public ContentTask(Context context, int type) {
            super();
            mContext = context;
            mType = type;
        }

        @Override
        protected List<DuitangInfo> doInBackground(String... params) {
        	List<DuitangInfo> list;
            try {
                list = parseNewsJSON(params[0]);
            } catch (IOException e) {
                e.printStackTrace();
                // Only an IOException thrown out of parseNewsJSON itself gets here; the result is
                // then null.
                list=null;
            }
            return list;
        }

        @Override
        protected void onPostExecute(List<DuitangInfo> result) {
            // A refresh shows its rows in place of the current ones; a load appends them below.
            if(mType == REFRESH) {
                mAdapter.addItemTop(result);
                mAdapter.notifyDataSetChanged();
                mAdapterView.stopRefresh();
            } else if(mType == LOAD) {
            	mAdapterView.stopLoadMore();
                mAdapter.addItemLast(result);
                mAdapter.notifyDataSetChanged();
            }
        }

        @Override
        protected void onPreExecute() {
        }

        /**
         * 获取详细新闻内容json并解析为类
         * @param url
         * @return
         * @throws IOException
         */
        public List<DuitangInfo> parseNewsJSON(String url) throws IOException {
            List<DuitangInfo> duitangs = new ArrayList<DuitangInfo>();
            String json = "";
            // With no connection json stays empty, new JSONObject throws, and the catch below
            // leaves the list empty; a download failure returns the empty list at once.
            if (Helper.checkConnection(mContext)) {
                // 获取网络数据
                try {
                    json = Helper.getStringFromUrl(url);
                } catch (IOException e) {
                    Log.e("IOException is : ", e.toString());
                    e.printStackTrace();
                    return duitangs;
                    }
            }
            Log.d("MainActiivty","json:" + json);
            if (json != null) {
            	try {
                    JSONObject root = new JSONObject(json);
                    // 获取json数组
                    JSONArray rows = root.getJSONObject("data").getJSONArray("rows");
					for (int i = 0; i < rows.length(); i++) {
                        int height = 0;
                        // 创建每个实例并添加到集合
                        JSONObject row = rows.getJSONObject(i);
                        DuitangInfo info = new DuitangInfo();
                        // Null fields become empty strings, and a null vip becomes 0.
                        info.setAlbid(row.isNull("id") ? "" : row.getString("id"));
                        info.setIsrc(row.isNull("img") ? "" : row.getString("img"));
                        info.setMsg(row.isNull("title") ? "" : row.getString("title"));
                        info.setUid(row.isNull("uid") ? "" : row.getString("uid"));

                        info.getIsrc().split("\\_");
						if(!info.getIsrc().equals(""))
						{
							// Rows without an image keep height 0; the others take the height
							// scaled to a width of 300, read from the image name.
							height = getImgHight(info.getIsrc(),300);
						}
                        info.setHeight(height);
                        info.setVip(row.isNull("vip") ? 0 
                        		 : row.getInt("vip"));
                        duitangs.add(info);
                    }
            	} catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return duitangs;
        }
    };
    /**
     * Reads the size encoded in a name such as pic_600x400.jpg and scales the height to width maxw
     * with integer math: 300 * 400 / 600 = 200. When the width already equals maxw, the height is
     * returned as is; a name without the pattern gives 0.
     */
    public static int getImgHight(String img, int maxw) {
        String reghex = "_(\\d+)x(\\d+)\\.";    // 定义正则表达式
        Pattern p = Pattern.compile(reghex);
        Matcher m = p.matcher(img);
        int height = 0, width = 0;
        if (m.find()) {
            width = Integer.parseInt(m.group(1));
            height = Integer.parseInt(m.group(2));
            if (width != maxw) {    // 宽度不等于最大宽度时，高度 按比例缩小
                height = maxw * height / width;
            }
        }
        return height;
    }

    /**
     * Holds the waterfall rows in a LinkedList. ContentTask fills it on the main thread through
     * addItemTop or addItemLast and then calls notifyDataSetChanged.
     */
    public class StaggeredAdapter extends BaseAdapter {
        private Context mContext;
        private LinkedList<DuitangInfo> mInfos;
        private XListView mListView;

        public StaggeredAdapter(Context context, XListView xListView) {
            mContext = context;
            mInfos = new LinkedList<DuitangInfo>();
            mListView = xListView;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final DuitangInfo duitangInfo = mInfos.get(position);
            Log.e("duitangInfo", duitangInfo.toString());
            ViewHolder holder = null;
            // Rows are inflated once and reused through the ViewHolder kept in the tag; the fields
            // below are set again on every bind, so a reused row shows the current item's title,
            // image, height and icons.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.infos_list, null);
                holder = new ViewHolder();
                holder.imageView = (GifImageView) convertView.findViewById(R.id.news_pic);
                holder.contentView = (TextView) convertView.findViewById(R.id.news_title);
                holder.vipimg = (ImageView) convertView.findViewById(R.id.vip_img);
                holder.play_img = (ImageView) convertView.findViewById(R.id.ic_play_btn1);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.imageView.setImageWidth(duitangInfo.getWidth());
            holder.imageView.setImageHeight(duitangInfo.getHeight());
            holder.contentView.setText(duitangInfo.getMsg()); 
            mImageFetcher.loadImage(duitangInfo.getIsrc(), holder.imageView);
            // Image URLs containing "video" show the play icon; a nonzero vip shows the badge.
            if(duitangInfo.getIsrc().contains("video"))
            	holder.play_img.setVisibility(View.VISIBLE);
            else
            	holder.play_img.setVisibility(View.GONE);
            if(duitangInfo.getVip() == 0)
            	holder.vipimg.setVisibility(View.GONE);
            else
            	holder.vipimg.setVisibility(View.VISIBLE);
            
            // A new listener is set on each bind so it captures this row's info, opening the
            // detail screen with id, uid and title.
            convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.i("Water",duitangInfo.getMsg());
					Global.openActivity(context, DetailActivity.class, 
							new String[]{duitangInfo.getAlbid(), duitangInfo.getUid(), duitangInfo.getMsg()});
				}
			});
            
            return convertView;
        }

        class ViewHolder{
            GifImageView imageView;
            ImageView vipimg;
            ImageView play_img;
            TextView contentView;
            TextView timeView;
        }

        @Override
        public int getCount() {
            return mInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return mInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        public void addItemLast(List<DuitangInfo> datas) {
            mInfos.addAll(datas);
        }

        /**
         * A refresh: [a, b, c] shows as a, b, c in place of the old rows.
         */
        public void addItemTop(List<DuitangInfo> datas) {
            mInfos.clear();
            mInfos.addAll(datas);
        }
    }

	@Override
	public void onResume()
	{
		super.onResume();
        // Pairs with onPageEnd in onPause under the same page name.
        MobclickAgent.onPageStart("MainActivity"); //统计页面
	}

	@Override
	public void onPause()
	{
		super.onPause();
        MobclickAgent.onPageEnd("MainActivity");
	}

	@Override
	public void onRefresh() {
		// Resets paging; the new page-1 rows replace the current ones.
		currentPage = 1;
		 AddItemToContainer(currentPage, REFRESH);
		
	}

	@Override
	public void onLoadMore() {
		// Advanced before the request. If AddItemToContainer drops the load, it steps back, e.g.
		// page 3 goes to 4 and back to 3.
		currentPage++;
        AddItemToContainer(currentPage, LOAD);
	}
}
