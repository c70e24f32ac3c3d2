/*
 * Runs the search screen. Before a query it lists stored search history and top keywords from the
 * server, and while typing it fetches suggestions. Once a query is submitted it hides those lists
 * and shows a results fragment chosen by sType and by the tab buttons. History lives in the
 * SEARCH_HISTORY preferences and must be loaded before search() saves it, because saving writes
 * the whole in-memory list. The public statics keys, sorder and sType hold the current query, sort
 * order and mode; SearchChangeActivity writes sType and reads keys before restarting this screen.
 * The flags isview and isSearch decide when suggestion requests are sent and when their results
 * are shown.
 */
package com.evmetix.torronix;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evmetix.torronix.adapter.SearchViewAdapter;
import com.evmetix.torronix.fragment.BaseFragment;
import com.evmetix.torronix.fragment.SearchYonghuFragment;
import com.evmetix.torronix.fragment.SearchZongheFragment;
import com.evmetix.torronix.http.HttpHelper;
import com.evmetix.torronix.http.HttpHelperListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends BaseActivity {
    /**
     * Most recently initialised screen, handed out by getInstance so SearchChangeActivity can
     * finish it; it stays null until initView runs.
     */
    private static SearchActivity instance;
    /**
     * When true, typing no longer requests suggestions and initView skips loading top keywords;
     * set once a search is shown or when the screen opens with a non-zero mode.
     */
    private boolean isview;
    /**
     * Set by search and never cleared here, so suggestion responses that arrive after a search
     * bind an empty keyword list.
     */
    private boolean isSearch;
    /**
     * Tag of the fragment now shown in search_showview, or null before the first showFragment
     * call; used to restyle the old button and to detect a repeat of the same tag.
     */
    private String curTag;
    private FragmentManager fragmentManager;
    /**
     * Result fragments keyed by the same tags as the buttons map and the tab views; zuixin and
     * cishu get their own instances of the same class and differ only in the sorder set before
     * they are shown.
     */
    private HashMap<String, BaseFragment> _fragments;
    private HashMap<String, Button> buttons;

    private ArrayList<JSONObject> mTitleListItems; //推荐标题
    private RelativeLayout rSort;
    private RelativeLayout rDel;
    private RelativeLayout searchTitleView;
    private RelativeLayout searchView;
    private RelativeLayout searchView_new;
    /**
     * Current query text, updated on every text change and by search.
     */
    public static String keys = "";
    /**
     * Sort key for results: empty for the zonghe and yonghu tabs, "time" for zuixin and "praise"
     * for cishu, and reset by each new search.
     */
    public static String sorder = "";

    /**
     * Search mode: 0 shows zonghe results with the tab bar, 1 shows zonghe without it, and 2 shows
     * yonghu; it is static, so it outlives the screen being recreated by SearchChangeActivity.
     */
    public static int sType = 0;
    public static SearchActivity getInstance() {
        return instance;
    }
    private ArrayList<String> listTitle;
    public EditText editText;   //输入框

    private Button mbtn_zonghe; //综合按钮
    private Button mbtn_yonghu; //用户按钮
    private Button mbtn_zuixin;
    private Button mbtn_cishu;

    private ListView listView = null;
    private ListView keyListView = null;
    private ArrayList<String> list = null;
    private ArrayList<String> keyList = null;
    private ArrayList<String> history;
    SearchViewAdapter adapter;
    SearchViewAdapter keyAdapter;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_search);
        // Clears the shared statics left by an earlier instance; the mode is restored from the
        // second argument further down.
        sType =0;
        keys="";

        listView = (ListView) findViewById(R.id.id_listview);
        keyListView = (ListView) findViewById(R.id.id_listview1);
        rSort = (RelativeLayout) findViewById(R.id.r_sort);
        rDel= (RelativeLayout) findViewById(R.id.r_del);
        editText = (EditText) findViewById(R.id.search_text);
        searchTitleView = (RelativeLayout) findViewById(R.id.relativeLayout12);
        searchView = (RelativeLayout) findViewById(R.id.search_showview);
        searchView_new = (RelativeLayout) findViewById(R.id.search_showview1);
        mbtn_zonghe = (Button) findViewById(R.id.searchbtn_1);
        mbtn_yonghu = (Button) findViewById(R.id.searchbtn_2);
        mbtn_zuixin = (Button) findViewById(R.id.searchbtn_3);
        mbtn_cishu = (Button) findViewById(R.id.searchbtn_4);

        listView.setVisibility(View.GONE);
        keyListView.setVisibility(View.GONE);
        rSort.setVisibility(View.GONE);
        rDel.setVisibility(View.GONE);
        searchTitleView.setVisibility(View.GONE);
        searchView.setVisibility(View.GONE);
        searchView_new.setVisibility(View.GONE);
        isview = false;
        isSearch=false;
        history = new ArrayList<String>();
        instance = this;
        fragmentManager = getSupportFragmentManager();

        _fragments = new HashMap<String, BaseFragment>();
        _fragments.put("zonghe", new SearchZongheFragment());
        _fragments.put("yonghu", new SearchYonghuFragment());
        _fragments.put("zuixin", new SearchZongheFragment());
        _fragments.put("cishu",  new SearchZongheFragment());

        buttons = new HashMap<String, Button>();
        buttons.put("zonghe", mbtn_zonghe);
        buttons.put("yonghu", mbtn_yonghu);
        buttons.put("zuixin", mbtn_zuixin);
        buttons.put("cishu", mbtn_cishu);


        list = new ArrayList<String>();
        adapter = new SearchViewAdapter(this, list, 1);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking a history entry puts it in the box and runs it; the setText fires the
                // text watcher first, which is why loadDataTitle checks isSearch before showing
                // suggestions.
                String t = list.get(position);
                editText.setText(t);
                search(t);
            }
        });

        keyList = new ArrayList<String>();
        keyAdapter = new SearchViewAdapter(this, keyList, 2);
        keyListView.setAdapter(keyAdapter);
        keyListView.setItemsCanFocus(false);
        keyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        	String t = keyList.get(position);
                editText.setText(t);
                search(t);
            }
        });

        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Handles the keyboard's search action and a hardware Enter key; event can be
                // null, hence the check.
                if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                        (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    String t = editText.getText().toString();
                    if (t.length() != 0) {
                        search(t);
                        closeKeyborad();
                    }
                    // The action is consumed even when the box is empty, so an empty submit does
                    // nothing visible.
                    return true;
                }
                return false;
            }
        });

        editText.addTextChangedListener(textWatcher);

        initDatas();
        // Runs while sType is still 0 from the reset above, so the hint matches mode 0 until
        // SelectSearch runs again after the argument is parsed, as onResume does.
        SelectSearch();
        if (getArg(1) != null) {
            sType = Integer.parseInt(getArg(1));
        }
        // Any non-zero mode suppresses top keywords and suggestions. Mode 3 comes from the
        // chooser's zonghe option: argument "3" gives sType 3, isview becomes true, then sType
        // becomes 0, so results show as mode 0 but without the pre-search lists.
        if (!(sType == 0)) {
            isview = true;
            if(sType == 3){
                sType = 0;
            }
        }
        // History must be loaded before search below, since search saves the whole in-memory list
        // and would otherwise overwrite the stored entries.
        loadHistory();
        if (hasArg()) {
            editText.setText(getArg(0));
            // search returns at once on an empty string, so an empty carried query leaves every
            // list hidden, because bindHistory is only called in the else branch.
            search(getArg(0));
        } else {
            bindHistory();
            // Top keywords are only requested on a plain open; a mode chosen in the chooser skips
            // them.
            if (!isview)
                loadTop();
        }

        ImageView ic_input_search = (ImageView) findViewById(R.id.ic_input_search_56_56);
        ic_input_search.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the mode chooser, which finishes this instance and starts a new one with
                // the current query.
                Global.openActivity(SearchActivity.this, SearchChangeActivity.class, null);
            }
        });

    }

    /**
     * Maps sType to the input hint: 0 and 2 have their own hints, and every other value, including
     * 1, gets the third.
     */
    private void SelectSearch() {

        if (sType == 0) {
            editText.setHint("搜全部");
        } else if (sType == 2) {
            editText.setHint("搜用户");
        } else {
            editText.setHint("搜资源");
        }
    }

    /**
     * Rebuilds the adapter data as a copy of history in insertion order, and shows the list and
     * its clear row only when there is at least one entry.
     */
    private void bindHistory() {
        list = new ArrayList<String>();
        for (int i = 0; i < history.size(); i++) {
            list.add(history.get(i));
        }
        if (list.size() > 0) {
            listView.setVisibility(View.VISIBLE);
            rDel.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.GONE);
            rDel.setVisibility(View.GONE);
        }
        adapter.bindData(list);
        adapter.notifyDataSetChanged();
    }

    /**
     * Asks /works/searchkeylist for 10 keywords and shows them in the second list; errors are
     * ignored and leave that list hidden.
     */
    private void loadTop() {
        HashMap<String, Object> p = new HashMap<String, Object>();
        p.put("num", 10);
        new HttpHelper().post(this, "/works/searchkeylist", p, new HttpHelperListener() {
            @Override
            public void onResult(JSONObject jsonObject) throws JSONException {
                JSONArray arr = jsonObject.getJSONArray("data");
                keyList = new ArrayList<String>();
                // The list and its header row are made visible only for a non-empty reply and are
                // never hidden here, so an empty reply just binds an empty list.
                if (arr.length() > 0) {
                keyListView.setVisibility(View.VISIBLE);
                rSort.setVisibility(View.VISIBLE);
                    for (int i = 0; i < arr.length(); i++) {
                        keyList.add(arr.getString(i));
                    }
                }
                keyAdapter.bindData(keyList);
                keyAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(JSONObject jsonObject) throws JSONException {

            }

            @Override
            public void onProcess(int current, int count) {

            }
        });
    }

    /**
     * Reads the count stored under History_size, then History_0 up to History_(count-1); with
     * nothing saved the count defaults to 0 and history stays empty.
     */
    private void loadHistory() {
        SharedPreferences settings = getSharedPreferences("SEARCH_HISTORY", Activity.MODE_PRIVATE);
        history = new ArrayList<String>();
        int size = settings.getInt("History_size", 0);
        for(int i=0;i<size;i++)
        {
            // A missing key yields null, which is then added as an entry.
            history.add(settings.getString("History_" + i, null));
        }
    }

    /**
     * Writes the count and every entry under its index key in one commit; keys from an earlier,
     * longer list stay stored but lie past the new count, so loadHistory never reads them.
     */
    private void saveHistory() {
        SharedPreferences settings = getSharedPreferences("SEARCH_HISTORY", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("History_size", history.size());
        for(int i=0;i<history.size();i++)
        {
            editor.remove("History_" + i);
            editor.putString("History_" + i, history.get(i));
        }
        editor.commit();
    }

    /**
     * Runs a query: records it in history, hides the pre-search lists and shows the result
     * fragment for the current sType; an empty string does nothing at all.
     */
    public void search(String t) {
        if (t.equals(""))
            return;
        keys = t;
        sorder = "";
        isSearch = true;
        // A repeated query is not added again, so history keeps the position of its first search.
        if (!history.contains(t))
            history.add(t);
        saveHistory();
        // bindHistory may make the history list visible and the next lines hide it again, so here
        // it only refreshes the adapter for when the lists are shown later.
        bindHistory();
        listView.setVisibility(View.GONE);
        keyListView.setVisibility(View.GONE);
        rSort.setVisibility(View.GONE);
        rDel.setVisibility(View.GONE);
        searchView.setVisibility(View.VISIBLE);
        searchView_new.setVisibility(View.GONE);

        // Only modes 0, 1 and 2 pick a fragment; any other value leaves the result container
        // visible but empty and isview unchanged.
        if (sType == 0) {
            searchTitleView.setVisibility(View.VISIBLE);
            showFragment("zonghe");
            isview = true;
        } else if (sType == 2) {
            showFragment("yonghu");
            searchTitleView.setVisibility(View.GONE);
            isview = true;
        } else if (sType == 1) {
        	searchTitleView.setVisibility(View.GONE);
            showFragment("zonghe");
            isview = true;
        }
        hideKeyboard();
    }

    /**
     * Empties history in memory and storage; saveHistory then writes a count of 0, and bindHistory
     * hides the list and its clear row.
     */
    public void clearClick(View view) {
        history.clear();
        saveHistory();
        bindHistory();
    }

    /**
     * Tab buttons call this with their view tag; sorder is set before showFragment, so the sort
     * for that tab is in place when its fragment is shown, e.g. the zuixin tab sets "time".
     */
    public void btnonclick(View view) {
        String tag = view.getTag().toString();
        sorder = "";
        searchView.setVisibility(View.VISIBLE);
        searchView_new.setVisibility(View.GONE);

        if (view.getTag().equals("zonghe")) {
            showFragment(tag);
        } else if (view.getTag().equals("yonghu")) {
            showFragment(tag);
        } else if (view.getTag().equals("zuixin")) {
            sorder = "time";
            showFragment(tag);
        } else if (view.getTag().equals("cishu")) {
            sorder = "praise";
            showFragment(tag);
        }
    }

    /**
     * Shows the fragment for tag in search_showview, highlighting its button with bottom_color and
     * turning the previous button white.
     */
    public void showFragment(String tag) {
        // Any exception, such as one from a tag missing from the maps, is caught and dropped;
        // since commit is the last step, nothing is applied and curTag keeps its old value.
        try {
            // Repeating the current tag, as a new search in the same mode does, detaches and
            // re-attaches the same fragment so its view is rebuilt instead of replaced.
            if (curTag != null && tag.equals(curTag)) {
                fragmentManager.beginTransaction().detach(_fragments.get(tag)).attach(_fragments.get(tag)).commit();
                return;
            }
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.setCustomAnimations(R.anim.cu_push_right_in, R.anim.cu_push_left_out);

            BaseFragment f = _fragments.get(tag);
            f.initView();
            if (curTag != null) {
                Button btn = buttons.get(curTag);
                btn.setTextColor(Color.WHITE);
                Fragment old = _fragments.get(curTag);
                transaction.hide(old);
            }
            buttons.get(tag).setTextColor(
                    this.getResources().getColor(R.color.bottom_color));
            // curTag changes only after both buttons are restyled, so the next call still finds
            // the previous button through it.
            curTag = tag;
            transaction.replace(R.id.search_showview, f);
            transaction.commit();
        } catch (Exception e) {
        }
    }

    /**
     * Puts a new SearchYonghuFragment into search_showview1; tag is only compared with curTag to
     * skip the call, and curTag is not updated here.
     */
    public void showFragmentNew(String tag) {
        try {
            if (curTag != null && tag.equals(curTag))
                return;
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.setCustomAnimations(R.anim.cu_push_right_in, R.anim.cu_push_left_out);
            SearchYonghuFragment fragment = new SearchYonghuFragment();
            transaction.replace(R.id.search_showview1, fragment);
            transaction.commit();
        } catch (Exception e) {
        }
    }

    /**
     * Only allocates empty containers for the recommendation data.
     */
    private void initDatas() { // 推荐列表
        mTitleListItems = new ArrayList<JSONObject>();
        listTitle = new ArrayList<String>();
    }

    private TextWatcher textWatcher = new TextWatcher() {
        public void afterTextChanged(Editable s) {
            Log.d("TAG", "afterTextChanged--------------->");
        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            Log.d("TAG", "beforeTextChanged--------------->");
        }

        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) { // 文本改变监听器
            // Every change, including setText from a history or keyword click, copies the box into
            // keys; suggestions are fetched only while isview is false, that is before any search
            // or mode selection.
            keys = editText.getText().toString();
            if (!isview)
                loadDataTitle();
        }

    };

    /**
     * Posts keys to /works/searchkey for up to 10 suggestions and binds them to the keyword list;
     * on error the server's msg field is shown.
     */
    private void loadDataTitle() { // 获取推荐列表数据
        HashMap<String, Object> p = new HashMap<String, Object>();
        p.put("keys", keys);
        p.put("num", "10");
        new HttpHelper().post(this, "/works/searchkey", p, new HttpHelperListener() {
            @Override
            public void onResult(JSONObject jsonObject) throws JSONException {
                JSONArray arr = jsonObject.getJSONArray("data");
                Log.e("keys",arr.toString());
                keyList = new ArrayList<String>();
                // After a search, or for an empty reply, an empty list is bound but the list's
                // visibility is left as it was.
                if (arr.length() > 0 &&!isSearch) {
                    keyListView.setVisibility(View.VISIBLE);
                    rSort.setVisibility(View.VISIBLE);
                    for (int i = 0; i < arr.length(); i++) {
                    	
                        Object obj = arr.get(i);
                        // Each element is cast to String, so a non-string element throws
                        // ClassCastException out of onResult.
                        keyList.add((String) obj);
                    }

                }
                Log.e("title",list.toString());
                keyAdapter.bindData(keyList);
                keyAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(JSONObject jsonObject) throws JSONException {
                showMsg(jsonObject.getString("msg"));
            }

            @Override
            public void onProcess(int current, int count) {

            }
        });
    }

    /**
     * Re-applies the hint for the current sType and sets isview for a non-zero mode; since sType
     * is static, this picks up the mode parsed in initView.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("SearchActivity");
        MobclickAgent.onResume(this);

        SelectSearch();
        if (!(sType == 0)) {
            isview = true;
        }
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SearchActivity");
        MobclickAgent.onPause(this);
    }

    /**
     * A touch not consumed by a child view hides the soft keyboard and is reported as handled.
     */
    public boolean onTouchEvent(MotionEvent event) {
        hideKeyboard();
        return true;
    }

    /**
     * Hides the keyboard only when the input method is active and a focused view with a window
     * token exists, since hideSoftInputFromWindow needs that token.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive() && getCurrentFocus() != null) {
            if (getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

}
