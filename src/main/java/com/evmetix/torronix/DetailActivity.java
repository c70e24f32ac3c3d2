/*
 * Shows one work's detail page: a sliding carousel made of an optional video cover followed by the
 * work's images, the description and counters, a paged comment list, and buttons for follow,
 * reward, favorite, praise, comment and share. initView requests "works/detail" and passes the
 * data to bindInfo, which copies the server flags into fields. The click handlers and the carousel
 * later read those flags. onRestart repeats the same request and rebuilds the carousel. Comment
 * pages come from "works/commentlist" through loadData and reach the list through the Handler.
 * getArg(0) is the work id, getArg(1) is the uid sent as touid and worksuid, and getArg(2) is the
 * title.
 */
package com.evmetix.torronix;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.evmetix.torronix.abview.AbOnItemClickListener;
import com.evmetix.torronix.abview.AbSlidingPlayView;
import com.evmetix.torronix.adapter.DetailCommentViewAdapter;
import com.evmetix.torronix.http.HttpHelper;
import com.evmetix.torronix.http.HttpHelperListener;
import com.evmetix.torronix.photo.ViewPagerActivity;
import com.evmetix.torronix.waterfall.util.ImageFetcher;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 详细页
 */
public class DetailActivity extends BaseActivity implements AutoListView.OnRefreshListener, AutoListView.OnLoadListener {

    /**
     * Loads the carousel thumbnails and the video cover into their ImageViews, showing empty_photo
     * while each one loads.
     */
    private ImageFetcher mImageFetcher;
    /**
     * The adapter holds this same list, so every change to it must be followed by
     * notifyDataSetChanged, as the Handler does.
     */
    private List<JSONObject> list = new ArrayList<JSONObject>();
    private DetailCommentViewAdapter adapter;
    /**
     * 对当前ListView中的数据进行分页处理
     */
    private AutoListView lstv;
    /**
     * 数据请求第几页
     */
    private int pageNo = 1;
    /**
     * Set only by the first detail request in initView; onRestart rebinds the views without
     * replacing it.
     */
    private JSONObject json;
    /**
     * Built as rtmp + rtmpvideo with no separator between them; it is handed to VideoViewBuffer
     * together with videoHtppUrl, which is host + "/" + videourl.
     */
    private String videoUrl;
    private String videoHtppUrl;
    /**
     * The "works" object of the detail response; zy_id is its id as text and is appended to the
     * title before the video opens.
     */
    private JSONObject work;
    private String zy_id;
    private int isok;
    /**
     * True when works.videsize is above zero. It decides whether the detail callback reads
     * "videofile" and whether picture indexes are shifted past the video page.
     */
    private Boolean hasVideo = false;
    private Boolean isFree = false;
    /**
     * Set from the server by bindInfo and set locally after a successful reward; the carousel
     * refuses clicks while it is false.
     */
    private Boolean isReward = false;
    private Boolean isFollower = false;
    private Boolean isPraise = false;
    /**
     * Big-image URLs in the same order as the image pages, so a carousel position minus the video
     * page indexes into it.
     */
    private ArrayList<String> bigImgs = new ArrayList<String>();
    /**
     * Numeric work id from bindInfo. The favorite and praise requests send this value, while the
     * other requests send getArg(0).
     */
    private int id;
    private Boolean isFavorite = false;
    /**
     * Price text from works.gold; rewardClick compares it with "0".
     */
    private String gold = "";
    private String loginUid;

    private String title;
    private String filename;

    private AbSlidingPlayView viewPager;
    /**
     * Carousel pages in display order: the "video" page comes first when present, followed by one
     * "img" page per image; click handling reads these tags.
     */
    private ArrayList<View> allListView;
    private Button commentBtn, rewardBtn;
    private TextView logintext;
    private RelativeLayout r1;

    private ImageView focus_img;

    private ImageView collectImg;

    /**
     * Static, so the value survives this activity and is overwritten by the next DetailActivity
     * that receives arguments.
     */
    public static String id1;

    public static String uid;

    public static Boolean isComment = false;

    public static Boolean isrestart = false;

    /**
     * The most recently created DetailActivity, returned by getInstance.
     */
    private static DetailActivity instance;

    @Override
    protected void initView() {
        // The layout must be set before any findViewById below, or those lookups return null.
        setContentView(R.layout.activity_detail);
        // Pans the window instead of resizing it when the keyboard opens for the comment box.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        instance = this;

        focus_img = (ImageView)findViewById(R.id.image_focus);
        collectImg = (ImageView)findViewById(R.id.btn_collect);

        // The fetcher keeps running its tasks (exit-early off) so the carousel images finish
        // loading.
        mImageFetcher = new ImageFetcher(this, 240);
        mImageFetcher.setLoadingImage(R.drawable.empty_photo);
        mImageFetcher.setExitTasksEarly(false);
        viewPager = (AbSlidingPlayView) findViewById(R.id.viewPager_menu);
        commentBtn = (Button) findViewById(R.id.comment_btn);
        rewardBtn = (Button) findViewById(R.id.reward_btn);
        logintext = (TextView) findViewById(R.id.txt_notlogin);

        // 开启自动播放
        viewPager.setPlayType(1);
        // 设置播放间隔时间
        viewPager.setSleepTime(3000);
        // Must run before refreshViewPager because it creates allListView; refreshViewPager only
        // guards the clear, not the adds.
        initViewPager();

        /**
         * 数据绑定
         */
        lstv = (AutoListView) findViewById(R.id.id_listview);
        // The adapter and the list view are wired before initData below so the first comment page
        // has somewhere to go. initData loads page 1 as a refresh (what 0).
        adapter = new DetailCommentViewAdapter(this, list);
        lstv.setAdapter(adapter);

        lstv.setOnRefreshListener(this);
        lstv.setOnLoadListener(this);

        // 如果进入,刷新数据
        initData();

        // id1, uid and isComment are static, so they are shared by every DetailActivity and hold
        // the latest page's work; this page's own requests read its args (getArg(0), getArg(1)).
        if (getArg(0) != null) {
            id1 = getArg(0);
        }
        if (getArg(1) != null) {
            uid = getArg(1);
        }
        if (getArg(2) != null) {
            title = getArg(2);
        }

        // The detail request identifies the viewer by the logged-in uid, and falls back to
        // getArg(1) when no one is logged in.
        HashMap<String, Object> p = new HashMap<String, Object>();
        p.put("id", id1);
        if (Global.userInfo != null) {
            try {
                p.put("uid", Global.userInfo.getString("uid"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            p.put("uid", uid);
        }

        HttpHelper http = new HttpHelper();
        http.post(this, "works/detail", p, new HttpHelperListener() {
            @Override
            public void onResult(JSONObject result) throws JSONException {
                JSONObject data = result.getJSONObject("data");
                JSONArray arr = data.getJSONArray("imgs");

                // bindInfo has to run before the hasVideo test below because bindInfo is what sets
                // hasVideo.
                json = data;
                bindInfo(data);
                Log.e("data", data.toString() + "");

                String videoImg = "";

                // Example: host "h" and videoimg "v.jpg" give a cover URL of "h/v.jpg".
                if (hasVideo) {
                    JSONObject videofile = data.getJSONObject("videofile");
                    filename = videofile.getString("filename");
                    videoImg = videofile.getString("host") + "/" +
                            videofile.getString("videoimg");

                    videoUrl = videofile.getString("rtmp") + videofile.getString("rtmpvideo");
                    videoHtppUrl = videofile.getString("host") + "/" +
                            videofile.getString("videourl");
                }

                // When there is no video, videoImg stays empty, so refreshViewPager adds no video
                // page.
                refreshViewPager(videoImg, arr);
            }

            @Override
            public void onError(JSONObject result) throws JSONException {
            }

            @Override
            public void onProcess(int current, int count) {
            }
        });

        // Sends a fresh detail request that updates only isFollower, then, if logged in, calls
        // followerData, which chooses follow or unfollow from the isFollower value held at that
        // moment.
        focus_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                final String id = getArg(0);
                // This local uid hides the static field of the same name.
                String uid = getArg(1);
                HashMap<String, Object> p = new HashMap<String, Object>();
                p.put("id", id);
                if (Global.userInfo != null) {
                    try {
                        p.put("uid", Global.userInfo.getString("uid"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    p.put("uid", uid);
                }

                HttpHelper http = new HttpHelper();
                http.post(DetailActivity.this, "works/detail", p,
                        new HttpHelperListener() {
                            @Override
                            public void onResult(JSONObject result)
                                    throws JSONException {
                                JSONObject data = result.getJSONObject("data");

                                isFollower = data.getInt("isFollower") == 1;
                            }

                            @Override
                            public void onError(JSONObject result)
                                    throws JSONException {
                            }

                            @Override
                            public void onProcess(int current, int count) {
                            }
                        });


                // 如果未登录
                if (Global.userInfo == null) {
                    // A visitor who is not logged in is sent to LoginActivity and no follow
                    // request is made.
                    Global.openActivity(DetailActivity.this, LoginActivity.class, null);

                } else {
                    // 调服务器
                    if(!isFollower){
                        followerData();
                    }else{
                        followerData();
                    }

                }
            }
        });


        rewardBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reuses the layout-bound reward handler; the view argument is not read there.
                rewardClick(null);
            }
        });

    }


    @Override
    protected void onRestart(){
        // On return to the page, re-reads the detail by getArg(0) so the reward, favorite and
        // follow state, the counters and the carousel reflect changes made elsewhere.
        super.onRestart();

        // 重启
        HashMap<String, Object> p = new HashMap<String, Object>();
        p.put("id", getArg(0));
        if (Global.userInfo != null) {
            try {
                p.put("uid", Global.userInfo.getString("uid"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            p.put("uid", getArg(1));
        }

        HttpHelper http = new HttpHelper();
        http.post(this, "works/detail", p, new HttpHelperListener() {
            @Override
            public void onResult(JSONObject result) throws JSONException {
                JSONObject data = result.getJSONObject("data");
                JSONArray arr = data.getJSONArray("imgs");

                bindInfo(data);
                Log.e("data", data.toString() + "");

                String videoImg = "";

                if (hasVideo) {
                    JSONObject videofile = data.getJSONObject("videofile");
                    filename = videofile.getString("filename");
                    videoImg = videofile.getString("host") + "/" +
                            videofile.getString("videoimg");
                    videoUrl = videofile.getString("rtmp") + videofile.getString("rtmpvideo");
                    videoHtppUrl = videofile.getString("host") + "/" +
                            videofile.getString("videourl");

                }

                // refreshViewPager clears allListView first, so the pages are rebuilt rather than
                // appended.
                refreshViewPager(videoImg, arr);
            }

            @Override
            public void onError(JSONObject result) throws JSONException {
            }

            @Override
            public void onProcess(int current, int count) {
            }
        });
    }

    //关注
    private void followerData() {
        HashMap<String, Object> p = new HashMap<String, Object>();
        // The type decides how the success callback updates state. "1" marks the user as following
        // and adds one to followernum. Any other value, here "-1", unmarks and subtracts one.
        String type = "1";
        if (!isFollower) {
            type = "1";
        } else {
            type = "-1";
        }

        String uid = getArg(1);

        // The request carries only touid; the server answers the same endpoint for both
        // directions.
        p.put("touid", uid);

        final String typeValue = type;
        HttpHelper http = new HttpHelper();
        // authPost is used because following needs a logged-in user; the callback also reads
        // Global.userInfo, which the focus handler checks before calling.
        http.authPost(this, "/member/follower", p, new HttpHelperListener() {
            @Override
            public void onResult(JSONObject result) throws JSONException {
                isFollower = typeValue.equals("1");
                if (isFollower) {
                    focus_img.setBackgroundResource(R.drawable.btn_guanzhu1);
                    // Following (and unfollowing) updates the follower count cached in
                    // Global.userInfo, so other screens see the new count without a refetch.
                    int num = Global.userInfo.getInt("followernum");
                    num++;
                    Global.userInfo.put("followernum", num);
                    showMsg("关注成功");
                } else {
                    focus_img.setBackgroundResource(R.drawable.btn_guanzhu);
                    Global.userInfo.put("followernum", Global.userInfo.getInt("followernum") - 1);
                    showMsg("已经取消关注");
                }
            }

            @Override
            public void onError(JSONObject result) throws JSONException {
                // On failure the follow state and the icon stay unchanged and the server's msg is
                // shown.
                Toast.makeText(DetailActivity.this, result.getString("msg"), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onProcess(int current, int count) {
            }
        });

    }


    /**
     * 详细页tab事件
     */
    public void tabClick(View item) {
        // The tabs are told apart by their tags, "tab0" for the description and "tab1" for
        // comments. Both are reset and every panel is hidden first, so exactly one tab's panels
        // become visible.
        RelativeLayout tab0 = (RelativeLayout) findViewById(R.id.tab0);
        RelativeLayout tab1 = (RelativeLayout) findViewById(R.id.tab1);

        tab0.setBackgroundColor(getResources().getColor(R.color.transport));
        tab1.setBackgroundColor(getResources().getColor(R.color.transport));

        ScrollView scrollView = (ScrollView) findViewById(R.id.desc_view);
        ListView listView = (ListView) findViewById(R.id.id_listview);

        Button btn = (Button) findViewById(R.id.reward_btn);
        r1 = (RelativeLayout)findViewById(R.id.r1);
        EditText edittext = (EditText) findViewById(R.id.txt_content_content);
        TextView notLoginText = (TextView) findViewById(R.id.txt_notlogin);

        scrollView.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        btn.setVisibility(View.GONE);
        commentBtn.setVisibility(View.GONE);
        r1.setVisibility(View.GONE);

        if (item.getTag().equals("tab0")) {
            tab0.setBackgroundColor(getResources().getColor(R.color.tab_back));
            scrollView.setVisibility(View.VISIBLE);
            btn.setVisibility(View.VISIBLE);
            notLoginText.setVisibility(View.GONE);
            // After a reward, the description tab swaps the reward button for the comment box. The
            // box is shown only if the user has not commented yet.
            if (isReward) {
                btn.setVisibility(View.GONE);
                rewardBtn.setVisibility(View.GONE);

                if (!isComment) {
                    r1.setVisibility(View.VISIBLE);
                    commentBtn.setVisibility(View.VISIBLE);
                }
            }
        }

        if (item.getTag().equals("tab1")) {
            Animation rAnim = AnimationUtils.loadAnimation(this, R.anim.cu_push_left_out);
            scrollView.setAnimation(rAnim);
            tab1.setBackgroundColor(getResources().getColor(R.color.tab_back));
            listView.setVisibility(View.VISIBLE);
            // Logged-in users get the comment box; visitors get the not-logged-in hint instead.
            if (Global.userInfo != null) {
                commentBtn.setVisibility(View.VISIBLE);
                r1.setVisibility(View.VISIBLE);
                notLoginText.setVisibility(View.GONE);
            } else {
                notLoginText.setVisibility(View.VISIBLE);
            }

            // An existing comment hides both the box and the hint, whatever the login state.
            if (isComment) {
                commentBtn.setVisibility(View.GONE);
                notLoginText.setVisibility(View.GONE);
                r1.setVisibility(View.GONE);
            }

            // Each time the comments tab opens, it reloads page 1 as a refresh, replacing the
            // list.
            pageNo = 1;
            loadData(0);
        }
    }


    // 轮播类
    private void initViewPager() {
        // 初始化监听事件
        allListView = new ArrayList<View>();
        viewPager.setOnItemClickListener(new AbOnItemClickListener() {
            @Override
            public void onClick(int position) {
                // Neither the video nor the images open until the work has been rewarded.
                if (!isReward) {
                    showMsg("请先打赏");
                    return;
                }
                if (!isFree && !((Global.userInfo != null && isReward))) {
                }
                View view = allListView.get(position);

                // The title gets zy_id and an extension appended once. Example: title "Clip",
                // zy_id "42" and filename "a.mp4" give "Clip42.mp4". Later clicks skip the append
                // because the title then contains "mp4". Any filename without "mp4" gets ".flv"
                // instead.
                if (view.getTag().toString().equals("video")) {
                    if (filename.contains("mp4")) {
                        if (!title.contains("mp4")) {
                            title = title + zy_id + ".mp4";
                        }
                    } else if (!title.contains("flv")) {
                        title = title + zy_id + ".flv";
                    }
                    Global.openActivity(DetailActivity.this, VideoViewBuffer.class,
                            new String[]{videoUrl, videoHtppUrl, title});

                } else {
                    // s[0] holds the picture's index (the video page, if any, comes first),
                    // followed by one big-image URL per picture. With 3 images, s has length 4.
                    String[] s = new String[bigImgs.size() + 1];
                    // Example: with a video and the carousel on item 2, s[0] is "1", the second
                    // picture; without a video, item 2 gives "2".
                    s[0] = viewPager.getCurrentItem() - (hasVideo ? 1 : 0) + "";
                    for (int i = 1; i <= bigImgs.size(); i++) {
                        s[i] = bigImgs.get(i - 1);
                    }

                    Global.openActivity(DetailActivity.this, ViewPagerActivity.class, s);
                }

            }
        });
    }

    /**
     * 刷新轮播数据
     */
    private void refreshViewPager(String img, JSONArray arr) {
        // Removes the pages of any earlier detail load so that repeated loads do not stack
        // duplicates.
        if (allListView != null) {
            allListView.clear();
        }
        // A non-empty cover URL adds the video page with the play icon shown, ahead of all image
        // pages.
        if (img.length() > 0) {
            View mPlayItem = LayoutInflater.from(this).inflate(R.layout.pic_item, null);
            ImageView mImg = (ImageView) mPlayItem.findViewById(R.id.pic_item);
            ImageView playimg = (ImageView) mPlayItem.findViewById(R.id.ic_play);
            playimg.setVisibility(View.VISIBLE);

            mPlayItem.setTag("video");
            mImageFetcher.loadImage(img, mImg);
            allListView.add(mPlayItem);
        }

        // A new list replaces the old one, keeping bigImgs in step with the image pages built
        // below.
        bigImgs = new ArrayList<String>();
        for (int i = 0; i < arr.length(); i++) {
            View mPlayItem = LayoutInflater.from(this).inflate(R.layout.pic_item, null);
            ImageView mImg = (ImageView) mPlayItem.findViewById(R.id.pic_item);
            mPlayItem.setTag("img");
            try {
                JSONObject obj = arr.getJSONObject(i);
                // Thumbnail URL is host + smaillimg joined with no slash, unlike the video cover
                // which inserts "/".
                mImageFetcher.loadImage(obj.getString("host") + obj.getString("smaillimg"), mImg);
                bigImgs.add(obj.getString("host") + obj.getString("bigimg"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            allListView.add(mPlayItem);
        }
        // Hands the whole page list to the carousel in one call.
        viewPager.addViews(allListView);
    }

    /**
     * 绑定数据与视图上
     */
    private void bindInfo(JSONObject obj) {
        // Any missing key throws a JSONException that is caught at the end. Fields set before the
        // failing key keep their new values, and the views after it keep their old content.
        try {
            work = obj.getJSONObject("works");
            zy_id = work.getString("id");
            hasVideo = work.getLong("videsize") > 0;
            isFree = work.getInt("gold") == 0;
            id = work.getInt("id");
            isPraise = obj.getInt("isPraise") == 1;
            isReward = obj.getInt("isReward") == 1;
            isComment = obj.getInt("isComment") == 1;
            isFavorite = obj.getInt("isFavorite") == 1;
            // Each flag is the server value compared with 1, so any other number reads as false.
            isFollower = obj.getInt("isFollower") == 1;

            gold = work.getString("gold");

            // r1 is otherwise assigned only in tabClick, so it is looked up here before the reward
            // branch shows it.
            r1 = (RelativeLayout) findViewById(R.id.r1);
            commentBtn = (Button) findViewById(R.id.comment_btn);

            // Only the "on" icons are set here; a false flag leaves whatever drawable is already
            // shown.
            if (isFavorite) {
                collectImg.setBackgroundResource(R.drawable.ic_collect_48_49);
            }

            if (isFollower) {
                focus_img.setBackgroundResource(R.drawable.btn_guanzhu1);
            }

            if (isReward) {
                rewardBtn.setVisibility(View.GONE);
                if (!isComment) {
                    r1.setVisibility(View.VISIBLE);
                    commentBtn.setVisibility(View.VISIBLE);
                }
            }

            if (isPraise) {
                ImageView praiseImg = (ImageView) findViewById(R.id.img_praise);
                praiseImg.setBackgroundResource(R.drawable.ic_hand_red_42_41);
            }
            TextView textView = (TextView) findViewById(R.id.title_text);
            textView.setText(work.getString("title"));

            TextView descText = (TextView) findViewById(R.id.txt_detail);
            descText.setText(work.getString("description"));

            // Paid works show the price on the reward button, or "已打赏" with the button disabled
            // once rewarded; free works show a price of 0.
            if (!isFree) {
                Button btn = (Button) findViewById(R.id.reward_btn);
                btn.setText("立即打赏(" + work.getString("gold") + ")");
                if (isReward) {
                    ((Button) findViewById(R.id.reward_btn)).setText("已打赏");
                    ((Button) findViewById(R.id.reward_btn)).setEnabled(false);
                }
            } else {
                Button btn = (Button) findViewById(R.id.reward_btn);
                btn.setText("立即打赏0");
            }


            TextView nicknameText = (TextView) findViewById(R.id.txt_nickname);

            nicknameText.setText(obj.getString("nickname"));

            Log.e("nickname", obj.getString("nickname"));
            String tags = work.getString("tags");

            // With a comma, only the text before the last comma is shown. Example: "a,b," shows
            // "a,b" and "a,b" shows "a". Without a comma the whole string is shown, and an empty
            // string leaves the tag view untouched.
            if (tags.length() > 0) {
                if (tags.indexOf(",") > -1) {
                    TextView tagsText = (TextView) findViewById(R.id.txt_tags);
                    tagsText.setText("标签：" + tags.substring(0, tags.lastIndexOf(",")));
                } else {

                    TextView tagsText = (TextView) findViewById(R.id.txt_tags);
                    tagsText.setText("标签：" + tags);
                }
            }

            //喜欢数
            TextView favCountText = (TextView) findViewById(R.id.txt_fav);
            // These counters are stored as view text; collectClick and onPraise later parse that
            // text as an int to adjust it.
            favCountText.setText(obj.getString("favoritenum"));
            //赞的数
            TextView praiseCountText = (TextView) findViewById(R.id.txt_buy);
            praiseCountText.setText(obj.getString("praisenum"));

            //评论数
            TextView commentCountText = (TextView) findViewById(R.id.txt_comment);
            commentCountText.setText(obj.getString("commentnum"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 分享
     */
    public void onShare(View view) {
        // Shares plain text: the title, then a link formed from HTTP_SERVER_API_URL +
        // "works/detail?id=" + the work id.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, title + " " + Global.HTTP_SERVER_API_URL + "works/detail?id=" + getArg(0));
        startActivity(Intent.createChooser(intent, "分享"));
    }

    private void initData() {
        loadData(0);
    }

    private void loadData(final int what) {
        // The message is taken before the request so the callback can fill in msg.obj. what 0
        // means refresh and what 1 means load more.
        final Message msg = handler.obtainMessage();
        msg.what = what;

        HttpHelper http = new HttpHelper();
        HashMap<String, Object> p = new HashMap<String, Object>();

        p.put("id", getArg(0));
        p.put("pageSize", 10);
        // Asks for 10 comments per page, starting from the current pageNo; onRefresh and onLoad
        // set pageNo before calling.
        p.put("pageNo", pageNo);

        http.post(this, "works/commentlist", p, new HttpHelperListener() {
            @Override
            public void onResult(JSONObject result) throws JSONException {
                JSONObject data = result.getJSONObject("data");
                JSONArray arr = data.getJSONArray("rows");

                // A local list, separate from the adapter's list, so the shared list changes only
                // inside the Handler.
                ArrayList<JSONObject> list = new ArrayList<JSONObject>();
                if (arr.length() > 0) {
                    for (int i = 0; i < arr.length(); i++) {
                        list.add(arr.getJSONObject(i));
                    }
                }
                // The page goes through the Handler, which applies it in handleMessage on the
                // thread the Handler was created on.
                msg.obj = list;
                // 通知视图组件重新加载数据
                handler.sendMessage(msg);
            }

            @Override
            public void onError(JSONObject result) throws JSONException {
                // the list's loading state completes, and a failed page is asked again next time
                if (what == 0) {
                    lstv.onRefreshComplete();
                } else {
                    lstv.onLoadComplete();
                    pageNo--;
                }
                showMsg(result.getString("msg"));
            }

            @Override
            public void onProcess(int current, int count) {
            }
        });
    }

    private Handler handler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            List<JSONObject> result = (List<JSONObject>) msg.obj;
            switch (msg.what) {
                case 0: {
                    // 将下拉刷新的控件隐藏
                    lstv.onRefreshComplete();
                    // A refresh replaces the whole list with page 1.
                    list.clear();// 先清除原有数据
                    list.addAll(result);

                    break;
                }
                case 1: {
                    lstv.onLoadComplete();
                    // Load-more appends the new page after the rows already shown.
                    list.addAll(result);
                }
                default:
                    break;
            }
            // Tells the list view how many rows the latest page returned; an empty page gives 0.
            lstv.setResultSize(result.size());
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    public void onRefresh() {
        // 下拉刷新
        pageNo = 1;
        // A pull-down refresh always restarts at page 1.
        loadData(0);
    }

    @Override
    public void onLoad() {
        // 加载更多
        pageNo++;
        // pageNo moves ahead before the request; onError in loadData moves it back if the page
        // fails.
        loadData(1);
    }


    public void commentClick(View view) {
        // Only one comment is allowed per work, judged by the isComment flag loaded from the
        // server.
        if (isComment) {
            showMsg("已经评论过了");
        } else {
            EditText edittext = (EditText) findViewById(R.id.txt_content_content);
            String content = edittext.getText().toString();
            // Empty text sends nothing and gives no message.
            if (content.length() == 0) {
            } else {

                HttpHelper http = new HttpHelper();
                HashMap<String, Object> p = new HashMap<String, Object>();

                String id = getArg(0);
                String uid = getArg(1);
                p.put("id", id);
                p.put("worksuid", uid);
                // Sends the work id, the uid from getArg(1) as worksuid, and the typed text.
                p.put("content", content);

                http.authPost(this, "/works/comment", p, new HttpHelperListener() {
                    @Override
                    public void onResult(JSONObject result)
                            throws JSONException {
                        // On success the comment list reloads from page 1, so the new comment
                        // appears.
                        onRefresh();
                    }

                    @Override
                    public void onError(JSONObject result)
                            throws JSONException {
                        showMsg(result.getString("msg"));
                    }

                    @Override
                    public void onProcess(int current, int count) {
                    }
                });

                // The comment box and its button are hidden right after sending, before the server
                // answers.
                r1.setVisibility(View.GONE);
                logintext.setVisibility(View.GONE);
                commentBtn.setVisibility(View.GONE);
            }

        }

    }

    // 打赏
    public void rewardClick(View view) {

        // 如果未登录
        if (Global.userInfo == null) {
            Global.openActivity(DetailActivity.this, LoginActivity.class, null);
        } else {

            // 如果免费
            if (gold.equals("0")) {
                isReward = true;
            }
            // 调服务器

            HashMap<String, Object> p = new HashMap<String, Object>();
            // Only the work id is sent; the server identifies the paying user through authPost.
            p.put("id", getArg(0));

            HttpHelper http = new HttpHelper();
            http.authPost(this, "works/reward", p, new HttpHelperListener() {
                @Override
                public void onResult(JSONObject result)
                        throws JSONException {
                    rewardBtn.setVisibility(View.GONE);

                    // 刷新用户余额
                    Global.userInfo.put("glod", result.getInt("data"));

                    // Marking the reward here opens the carousel and shows the comment box, unless
                    // a comment already exists.
                    isReward = true;
                    if (!isComment) {
                        r1.setVisibility(View.VISIBLE);
                        commentBtn.setVisibility(View.VISIBLE);
                    }
                    showMsg("打赏成功");
                }

                @Override
                public void onError(JSONObject result)
                        throws JSONException {
                    showMsg(result.getString("msg"));
                }

                @Override
                public void onProcess(int current, int count) {
                }
            });
        }
    }

    /**
     * 他人用户
     */
    public void faceClick(View view) {
        // Opens OtherUserActivity for the uid in getArg(1), passing the viewer's uid as the second
        // argument.
        String spaceuid = getArg(1);
        if (Global.userInfo != null) {
            try {
                // loginUid stays null until a user is logged in, and OtherUserActivity receives that
                // null as its second argument.
                loginUid = Global.userInfo.getString("uid");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Global.openActivity(DetailActivity.this, OtherUserActivity.class,
                new String[]{spaceuid, loginUid});

    }

    /**
     * 收藏事件
     */
    public void collectClick(View item) {
        if (Global.userInfo == null) {
            Global.openActivity(DetailActivity.this, LoginActivity.class, null);
        } else {
            HttpHelper http = new HttpHelper();
            HashMap<String, Object> p = new HashMap<String, Object>();

            // The response body is not read. The local isFavorite flag alone decides whether this
            // call counted as adding or removing the favorite.
            String action = "/works/favorite";
            p.put("id", id);

            http.authPost(this, action, p, new HttpHelperListener() {
                @Override
                public void onResult(JSONObject result) throws JSONException {
                    if (!isFavorite) {
                        showMsg("收藏成功");
                        collectImg.setBackgroundResource(R.drawable.ic_collect_48_49);

                        // The count is the on-screen number plus one. Example: "12" becomes "13";
                        // removing a favorite subtracts one the same way.
                        int i = Integer.parseInt(((TextView) findViewById(R.id.txt_fav)).getText().toString()) + 1;
                        ((TextView) findViewById(R.id.txt_fav)).setText(i + "");
                        isFavorite = true;
                    } else {
                        showMsg("取消收藏");
                        collectImg.setBackgroundResource(R.drawable.ic_collect_48_48);
                        int i = Integer.parseInt(((TextView) findViewById(R.id.txt_fav)).getText().toString()) - 1;
                        ((TextView) findViewById(R.id.txt_fav)).setText(i + "");
                        isFavorite = false;
                    }
                }

                @Override
                public void onError(JSONObject result) throws JSONException {
                    showMsg(result.getString("msg"));
                }

                @Override
                public void onProcess(int current, int count) {
                }
            });
        }
    }

    /**
     * 点赞
     */

    public void onPraise(View view) {
        if (Global.userInfo == null) {
            Global.openActivity(DetailActivity.this, LoginActivity.class, null);
        } else {
            HttpHelper http = new HttpHelper();
            HashMap<String, Object> p = new HashMap<String, Object>();

            String action = "/works/praise";
            p.put("id", id);

            http.authPost(this, action, p, new HttpHelperListener() {
                @Override
                public void onResult(JSONObject result) throws JSONException {
                    // Same toggle as collectClick, applied to the praise icon and the txt_buy
                    // counter.
                    if (!isPraise) {
                        ImageView praiseImg = (ImageView) findViewById(R.id.img_praise);
                        praiseImg.setBackgroundResource(R.drawable.ic_hand_red_42_41);

                        showMsg("点赞成功");

                        int i = Integer.parseInt(((TextView) findViewById(R.id.txt_buy)).getText().toString()) + 1;
                        ((TextView) findViewById(R.id.txt_buy)).setText(i + "");
                        isPraise = true;
                    } else {
                        ImageView praiseImg = (ImageView) findViewById(R.id.img_praise);
                        praiseImg.setBackgroundResource(R.drawable.ic_hand_42_41);

                        showMsg("取消点赞");
                        int i = Integer.parseInt(((TextView) findViewById(R.id.txt_buy)).getText().toString()) - 1;
                        ((TextView) findViewById(R.id.txt_buy)).setText(i + "");
                        isPraise = false;
                    }
                }

                @Override
                public void onError(JSONObject result) throws JSONException {
                    showMsg(result.getString("msg"));
                }

                @Override
                public void onProcess(int current, int count) {
                }
            });
        }
    }

    public static DetailActivity getInstance(){
        // Returns null until some DetailActivity has run initView.
        return instance;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts analytics page timing; onPause ends it, so the two calls must stay paired.
        MobclickAgent.onPageStart("DetailActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("DetailActivity");
        MobclickAgent.onPause(this);
    }
}
