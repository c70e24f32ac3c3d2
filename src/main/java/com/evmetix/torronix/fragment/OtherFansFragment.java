/*
 * Shows one page of fans for the user whose space the hosting OtherUserActivity shows, and opens a
 * fan's own space on tap. onCreateView creates an empty jsonlist and finds the list view. initView
 * then reads the space uid from the activity, binds FansViewAdapter to jsonlist and sends the
 * fanslist request, whose reply appends rows to that same list.
 */
package com.evmetix.torronix.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evmetix.torronix.AutoListView;
import com.evmetix.torronix.Global;
import com.evmetix.torronix.OtherUserActivity;
import com.evmetix.torronix.R;
import com.evmetix.torronix.adapter.FansViewAdapter;
import com.evmetix.torronix.http.HttpHelper;
import com.evmetix.torronix.http.HttpHelperListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the fans of the user whose space its OtherUserActivity shows.
 */
public class OtherFansFragment extends BaseFragment{

    private Context context;

    private AutoListView autoListView;
    private RelativeLayout faildRel;
    private OtherUserActivity otherUserActivity;

    private ArrayList<JSONObject> jsonlist;
    private FansViewAdapter mAdapter;
    private int pageNo = 1;
    private Boolean ishave = false;
    /**
     * Space uid read from the activity in initView and sent by initdata as touid, so initView must
     * set it before initdata runs.
     */
    private String mspid;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        context = getActivity();
        // A new list per view, so rows from an earlier view aren't carried over; the adapter and
        // the reply both use this instance.
        jsonlist = new ArrayList<JSONObject>();
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_other_fans, null);
        autoListView = (AutoListView)view.findViewById(R.id.other_fans);
        initView(view);
        return view;
    }

    public void initView(View view) {
        // The space uid of this fragment's own OtherUserActivity is sent as touid.
        mspid = ((OtherUserActivity) getActivity()).getspaceuid();
        mAdapter = new FansViewAdapter(getActivity(), jsonlist, "1");
        autoListView.setAdapter(mAdapter);

        autoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows are offset by one: position 1 opens the first fan in jsonlist.
                JSONObject obj = jsonlist.get(position-1);
                try
                {
                    // Opens the clicked fan's space, with the signed-in user's uid (null when logged
                    // out) as the second value.
                    Global.openActivity(getActivity(), OtherUserActivity.class,
                            new String[]{obj.getString("uid"), Global.userInfo == null ? null : Global.userInfo.getString("uid")});
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        initdata();

    }
    private void initdata(){
        final HashMap<String, Object> p = new HashMap<String, Object>();

        // appid 10 matches the value HomeFragment puts into its own requests.
        p.put("appid", 10);
        // Logged out, or if userInfo has no integer uid, the request goes out without uid.
        if (Global.userInfo != null) try
        {
            p.put("uid", Global.userInfo.getInt("uid"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        p.put("touid", mspid);
        p.put("pageSize", 10);
        // Always page 1 with 10 rows, so at most ten fans are listed.
        p.put("pageNo", 1);

        new HttpHelper().post(context, "/member/fanslist", p, new HttpHelperListener() {
            @Override
            public void onResult(JSONObject jsonObject) throws JSONException {
                Log.e("/works/userwork", jsonObject.toString() + "");
                JSONArray arr = jsonObject.getJSONObject("data").getJSONArray("rows");
                // Rows are appended in server order; an empty array leaves the list as is, though
                // notifyDataSetChanged still runs.
                if(arr.length() > 0)
                {
                    for(int j=0; j< arr.length(); j++)
                    {
                        JSONObject obj = arr.getJSONObject(j);
                        jsonlist.add(obj);
                    }
                }
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(JSONObject jsonObject) throws JSONException {
                // Errors only show the server's msg; the list stays empty.
                Toast.makeText(context, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onProcess(int current, int max) {

            }
        });
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

}
