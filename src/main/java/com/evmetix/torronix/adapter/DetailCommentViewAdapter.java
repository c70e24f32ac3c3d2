/*
 * Binds one comment JSONObject per row, caching the row's views in a Holder stored as the view
 * tag. The row layout is chosen at construction: the public constructor uses the detail layout and
 * subclasses pass their own. The title is filled only when the chosen layout has a txt_title view.
 */
package com.evmetix.torronix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evmetix.torronix.R;
import com.evmetix.torronix.utils.CommonFunc;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 详细页的评论列表：头像、昵称、内容、时间（行里有 txt_title 时还显示所评作品）
 */
public class DetailCommentViewAdapter extends BaseAdapter {
	private List<JSONObject> list;
	private Context context;
	/**
	 * Row layout resource, fixed for the life of the adapter.
	 */
	private int layout;

	public DetailCommentViewAdapter(Context context, List<JSONObject> list) {
		this(context, list, R.layout.detail_comment_list_item);
	}

	/**
	 * Protected so subclasses can supply a different row layout.
	 */
	protected DetailCommentViewAdapter(Context context, List<JSONObject> list, int layout) {
		this.context = context;
		this.list = list;
		this.layout = layout;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the JSONObject.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			// Inflated with no parent, so any layout params on the root are dropped.
			convertView = LayoutInflater.from(context).inflate(layout, null);
			holder = new Holder();
			holder.face = (ImageView) convertView.findViewById(R.id.account_face);
			holder.txtNickName = (TextView) convertView.findViewById(R.id.txt_nickname);
			holder.txtContent = (TextView) convertView.findViewById(R.id.txt_content);
			// findViewById returns null when the layout has no txt_title, which the null check
			// below relies on.
			holder.txtTitle = (TextView) convertView.findViewById(R.id.txt_title);
			holder.txtTime = (TextView) convertView.findViewById(R.id.txt_time);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		JSONObject obj = list.get(position);
		// Fields are set in order, and a missing key throws, so any later field keeps what the
		// recycled row last showed.
		try {
			holder.txtNickName.setText(obj.getString("nickname"));
			holder.txtContent.setText(obj.getString("content"));
			if (holder.txtTitle != null)
				holder.txtTitle.setText(obj.getString("title"));
			// createtime is converted by CommonFunc to the pattern yyyy-MM-dd HH:mm.
			holder.txtTime.setText(CommonFunc.timeStamp2Date(obj.getString("createtime"), "yyyy-MM-dd HH:mm"));
			// The face URL is loaded through ImageLoader's shared instance.
			ImageLoader.getInstance().displayImage(obj.getString("face"), holder.face);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return convertView;
	}

	class Holder {
		ImageView face;
		TextView txtNickName;
		TextView txtContent;
		TextView txtTitle;
		TextView txtTime;
	}
}
