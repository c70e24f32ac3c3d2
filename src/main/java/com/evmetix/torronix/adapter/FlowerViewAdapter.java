/*
 * Shows who sent a flower and when, using a Holder stored as the view tag. Face images load
 * through ImageLoader, cached in memory and on disk, and rows with an empty face string skip the
 * image request.
 */
package com.evmetix.torronix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evmetix.torronix.CircleImageView;
import com.evmetix.torronix.R;
import com.evmetix.torronix.utils.CommonFunc;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Flowers received: the sender's face and nickname, and when it was sent.
 */
public class FlowerViewAdapter extends BaseAdapter {
	/**
	 * The empty list is replaced by the constructor's argument, so it only matters until then.
	 */
	private List<JSONObject> list = new ArrayList<JSONObject>();
	private Context context;
	private DisplayImageOptions options;

	public FlowerViewAdapter(Context context, List<JSONObject> list) {
		this.context = context;
		this.list = list;
		// One options object is shared by every row, so images are cached in memory and on disk.
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Holder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.flower_list_item, null);
			holder = new Holder();
			// The face view is a CircleImageView, so a loaded image is drawn inside a circle.
			holder.cirFace = (CircleImageView) convertView.findViewById(R.id.account_face);
			holder.txtNickName = (TextView) convertView.findViewById(R.id.txt_nickname);
			holder.txtTime = (TextView) convertView.findViewById(R.id.txt_time);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		final JSONObject obj = list.get(position);
		try {
			holder.txtNickName.setText(obj.getString("nickname"));
			// createtime is converted by CommonFunc to the pattern yyyy-MM-dd HH:mm.
			holder.txtTime.setText(CommonFunc.timeStamp2Date(obj.getString("createtime"), "yyyy-MM-dd HH:mm"));
			// An empty face string makes no image request for that row.
			if (!obj.getString("face").equals("")) {
				ImageLoader.getInstance().displayImage(obj.getString("face"), holder.cirFace, options);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return convertView;
	}

	class Holder {
		CircleImageView cirFace;
		TextView txtNickName;
		TextView txtTime;
	}
}
