/*
 * Binds JSON items to grid cells that show an image, title, gold badge and play marker.
 * displayCheckedBox sets one visibility, ckShow, for the overlay on every cell. Tapping an overlay
 * toggles that item's id in ids and rebuilds mdelstr, which getmdelstr exposes. Tapping the cell
 * itself opens the detail screen unless the item's type is "1".
 */
package com.evmetix.torronix.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evmetix.torronix.DetailActivity;
import com.evmetix.torronix.Global;
import com.evmetix.torronix.R;
import com.evmetix.torronix.waterfall.util.ImageFetcher;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BuyGridViewAdapter extends BaseAdapter {
	private List<JSONObject> list = new ArrayList<JSONObject>();
	private Context context;
	private ImageFetcher mImageFetcher;
	/**
	 * Rebuilt from ids on every overlay tap as comma-terminated ids; for example, ids ["3","7"]
	 * give "3,7,".
	 */
	private String mdelstr="";
	/**
	 * Selected item ids as strings. Check marks are derived from this list at bind time, so a
	 * selection stays with its item when cells are recycled.
	 */
	private ArrayList<String> ids= new ArrayList<String>();
	private ArrayList<String> jsonsame= new ArrayList<String>();



	/**
	 * View visibility constant applied to every overlay; the constructor starts it as GONE.
	 */
	private int ckShow;
	private int isexist = 0;

	public BuyGridViewAdapter(Context context, List<JSONObject> list) {
		this.context = context;
		this.list = list;
		mImageFetcher = new ImageFetcher(context,240);
		mImageFetcher.setLoadingImage(R.drawable.empty_photo);
		mImageFetcher.setExitTasksEarly(false);
		ckShow = View.GONE;
	}

	@Override
	public int getCount() {
		return list.size();

	}

	@Override
	public Object getItem(int position) {

		// Returns the position, not the JSON object; callers must index the list themselves.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
     public String getmdelstr(){
         return mdelstr;
     }
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Holder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.buy_grid_item, null);
			holder = new Holder();
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.title = (TextView)convertView.findViewById(R.id.id_grid_item_text);
			holder.delBtn = (CheckedTextView)convertView.findViewById(R.id.checkTextViewFromMediaChooserGridItemRowView1);
			holder.txtGold = (TextView)convertView.findViewById(R.id.txt_gold);
			holder.rGold = (RelativeLayout)convertView.findViewById(R.id.r_gold);
			holder.play_btnnn=(ImageView) convertView.findViewById(R.id.play_btnnn);
			holder.zezhao=(RelativeLayout)convertView.findViewById(R.id.layout);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.zezhao.setVisibility(ckShow);
		// and the check mark shows this item's own selection
		holder.delBtn.setVisibility(ids.contains(list.get(position).optString("id")) ? View.VISIBLE : View.GONE);
		holder.zezhao.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cleared here and rebuilt below from the whole ids list, not appended to.
				mdelstr="";
				// The current check-mark visibility decides whether this tap deselects or selects.
				if (holder.delBtn.getVisibility()==View.VISIBLE){
					holder.delBtn.setVisibility(View.GONE);
					try {
						for (int i=0;i<ids.size();i++){
							// getInt throws on a non-numeric id, which leaves ids unchanged and
							// only logs the exception.
							if (ids.get(i).equals(String.valueOf(list.get(position).getInt("id")))){
								ids.remove(i);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				else{
					holder.delBtn.setVisibility(View.VISIBLE);
					try {
						ids.add(String.valueOf(list.get(position).getInt("id")));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				if (ids!=null){
					for (int i=0;i<ids.size();i++){
						// Each id is followed by a comma, including the last one.
						mdelstr += ids.get(i) + ",";
						Log.e("mdelstr",mdelstr);
					}
				}
			}
		});
		final JSONObject obj = list.get(position);
		try {
			mImageFetcher.loadImage(obj.getString("img"), holder.image);
			// The image view is tagged with its own URL.
			holder.image.setTag(obj.getString("img"));
			holder.title.setText(obj.getString("title"));


			holder.txtGold.setText(obj.getString("gold"));
			// The play marker appears only when the image URL contains "video".
			if (obj.getString("img").contains("video")) {
				holder.play_btnnn.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.play_btnnn.setVisibility(View.GONE);
			}
			// A gold value of 0 hides the gold badge. A missing key throws and skips the remaining
			// bindings, so a recycled cell keeps its earlier values for them.
			if (obj.getInt("gold")==0){
				holder.rGold.setVisibility(View.GONE);
			}
			else
			{
				holder.rGold.setVisibility(View.VISIBLE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Items of type "1" do nothing on tap; a missing key is logged and the tap is
					// ignored.
					if (!obj.getString("type").equals("1")){
						Global.openActivity(context,DetailActivity.class,
								new String[]{obj.getString("id"),obj.getString("uid"),obj.getString("title")});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

		return convertView;
	}
	/**
	 * visibility is a View visibility constant; notifyDataSetChanged rebinds the visible cells with it.
	 */
	public void displayCheckedBox(int visibility){
		ckShow=visibility;
		notifyDataSetChanged();
	}
	/**
	 * Per-cell view cache stored as the convertView tag so recycled cells skip findViewById.
	 */
	class Holder {
		RelativeLayout zezhao;
		CheckedTextView delBtn;
		ImageView image,play_btnnn;
		TextView title,txtGold;
		RelativeLayout rGold;
	}
}
