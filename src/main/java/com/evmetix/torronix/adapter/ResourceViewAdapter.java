/*
 * Fills a grid with the user's published resources, one JSON object per cell, showing review
 * state, title, gold, counts, publish time and a cover image. Cover images are loaded through one
 * ImageFetcher created with the adapter and shared by every cell. The checkbox in every cell is
 * shown or hidden at once through displayCheckedBox.
 */
package com.evmetix.torronix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evmetix.torronix.R;
import com.evmetix.torronix.utils.CommonFunc;
import com.evmetix.torronix.waterfall.util.ImageFetcher;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ResourceViewAdapter extends BaseAdapter {
	private Context context;
	private List<JSONObject> list = new ArrayList<JSONObject>();
	private ImageFetcher mImageFetcher;
	/**
	 * A View visibility constant for every cell's checkbox; its default 0 equals View.VISIBLE, so
	 * the boxes show until displayCheckedBox changes it.
	 */
	private int ckShow;
	public ResourceViewAdapter(Context ctx,List<JSONObject> list){
		this.context = ctx;
		this.list = list;
		
		// 图片下载器初始化
		mImageFetcher = new ImageFetcher(context, 240);  
		mImageFetcher.setLoadingImage(R.drawable.empty_photo);  
		mImageFetcher.setExitTasksEarly(false);  
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder h = null;
		if (convertView==null) {
			LayoutInflater mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
			convertView = mInflater.inflate(R.layout.resource_grid_item, null);
			h = new Holder();
			h.selected = (CheckBox)convertView.findViewById(R.id.ck);
			h.rState = (RelativeLayout)convertView.findViewById(R.id.r_state);
			h.txtState = (TextView)convertView.findViewById(R.id.txt_state);
			
			h.txtTitle = (TextView)convertView.findViewById(R.id.txt_title);
			h.txtGold = (TextView)convertView.findViewById(R.id.txt_gold);
			
			h.txtFav = (TextView)convertView.findViewById(R.id.txt_fav);
			h.txtBuy = (TextView)convertView.findViewById(R.id.txt_buy);
			h.txtComment = (TextView)convertView.findViewById(R.id.txt_comment);
			
			h.txtTime = (TextView)convertView.findViewById(R.id.txt_time);
			h.txtMsg = (TextView)convertView.findViewById(R.id.txt_msg);
			
			h.image = (ImageView)convertView.findViewById(R.id.image);
			
			convertView.setTag(h);
		}else{
			h  = (Holder)convertView.getTag();
		}
		h.selected.setVisibility(ckShow);
		// Every field below is read in one try, so the first missing key stops the binding there,
		// e.g. a missing gold leaves the counts, time and image from the earlier bind.
		JSONObject obj = list.get(position);
		try {
			int state = obj.getInt("validate");
			// The review message is hidden first and shown again only for rejected items, so a
			// recycled cell never keeps an old message.
			h.txtMsg.setVisibility(View.GONE);
			// A validate value of 0 means pending review, 1 means rejected with a reason in
			// validatemsg, and 2 means approved.
			if (state==0) {
				h.rState.setBackgroundResource(R.drawable.tag_state_2);
				h.txtState.setText("待审核");
			}else if (state==1) {
				h.rState.setBackgroundResource(R.drawable.tag_state_3);
				h.txtState.setText("未通过");
				h.txtMsg.setVisibility(View.VISIBLE);
				h.txtMsg.setText(obj.getString("validatemsg"));
			}else if (state==2) {
				h.rState.setBackgroundResource(R.drawable.tag_state_1);
				h.txtState.setText("已审核");
			}
			h.txtTitle.setText(obj.getString("title"));
			h.txtGold.setText(obj.getString("gold"));
			
			h.txtFav.setText(obj.getString("fnum"));
			// The buy counter shows the praise value.
			h.txtBuy.setText(obj.getString("praise"));
			h.txtComment.setText(obj.getString("cnum"));
			
			// createtime is formatted as year-month-day hour:minute, with the publish suffix
			// appended.
			h.txtTime.setText(CommonFunc.timeStamp2Date(obj.getString("createtime"), "yyyy-MM-dd HH:mm")+"发布");
			
			mImageFetcher.loadImage(obj.getString("img"), h.image);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return convertView;
	}
	
	/**
	 * Refreshes the list so every cell reads ckShow again; pass View.VISIBLE, INVISIBLE or GONE.
	 */
	public void displayCheckedBox(int show){
		ckShow = show;
		notifyDataSetChanged();
	}
	class Holder{
		CheckBox selected;
		RelativeLayout rState;
		TextView txtState;
		TextView txtMsg;
		
		TextView txtTitle;
		TextView txtTime;
		
		TextView txtFav;
		TextView txtComment;
		TextView txtBuy;
		TextView txtGold;
		
		ImageView image;
	}
}
