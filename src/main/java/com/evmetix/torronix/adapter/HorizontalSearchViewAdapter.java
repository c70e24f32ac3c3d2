/*
 * Shows search results as a horizontal row of users, each with a round avatar loaded by Universal
 * Image Loader and a nickname, both read from the JSON objects in the bound list. Rows are
 * recycled through a ViewHolder kept in the view's tag.
 */
package com.evmetix.torronix.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evmetix.torronix.CircleImageView;
import com.evmetix.torronix.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class HorizontalSearchViewAdapter extends BaseAdapter {

    /**
     * Holds the avatar and nickname views so a recycled row skips the lookups.
     */
    private class ViewHolder {

        private TextView m_nickname;
        private CircleImageView m_cirface;
    }

    private Context mContext;// 运行上下文
    private LayoutInflater mInflater;// 视图容器
    private ArrayList<JSONObject> objectlists;
    private ArrayList<String> mTitles;
    private ArrayList<Bitmap> mBitmaps;

    public HorizontalSearchViewAdapter(Context context, ArrayList<JSONObject> objectlists) {
        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.objectlists = objectlists;
    }

    @Override
    public int getCount() {
        return objectlists.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Swaps the list without refreshing; call notifyDataSetChanged afterwards.
     */
    public void bindData(ArrayList<JSONObject> objectlists) {
        this.objectlists = objectlists;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        String imgUrl = "", nickname = "";

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.horizontal_search_list_item, null);

            holder.m_cirface = (CircleImageView) convertView.findViewById(R.id.cir_face2);
            holder.m_nickname = (TextView) convertView.findViewById(R.id.txt_nickname2);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Both keys are read in one try, so if face is missing, nickname is left empty too and the
        // row shows a blank name.
        try {
            imgUrl = objectlists.get(position).getString("face");
            nickname = objectlists.get(position).getString("nickname");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        // An empty URL skips loading, leaving whatever image the view already holds.
        if (!imgUrl.equals("")) {
            // 头像
            DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();
            // Caching in memory and on disk lets an avatar that scrolls back into view appear
            // without another download.
            ImageLoader.getInstance().displayImage(imgUrl, holder.m_cirface,options);
        }
        holder.m_nickname.setText(nickname);
        if (position == selectIndex)
            convertView.setSelected(true);
        else {
            convertView.setSelected(false);
        }
        // Tagging after binding also covers new rows, whose holder was not tagged when they were
        // inflated.
        convertView.setTag(holder);

        return convertView;
    }

    private int selectIndex = -1;

    public int vipl = 0;//vip 等级
    public Boolean isCheck = false;
}
