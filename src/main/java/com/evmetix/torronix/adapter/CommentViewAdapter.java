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
 * 我收到的新评论：头像、昵称、内容、所评作品、时间
 */
public class CommentViewAdapter extends BaseAdapter {
	private List<JSONObject> list;
	private Context context;

	public CommentViewAdapter(Context context, List<JSONObject> list) {
		this.context = context;
		this.list = list;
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
		Holder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.comment_list_item, null);
			holder = new Holder();
			holder.face = (ImageView) convertView.findViewById(R.id.account_face);
			holder.txtNickName = (TextView) convertView.findViewById(R.id.txt_nickname);
			holder.txtContent = (TextView) convertView.findViewById(R.id.txt_content);
			holder.txtTime = (TextView) convertView.findViewById(R.id.txt_time);
			holder.txtTitle = (TextView) convertView.findViewById(R.id.txt_title);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		JSONObject obj = list.get(position);
		try {
			holder.txtNickName.setText(obj.getString("nickname"));
			holder.txtContent.setText(obj.getString("content"));
			holder.txtTitle.setText(obj.getString("title"));
			holder.txtTime.setText(CommonFunc.timeStamp2Date(obj.getString("createtime"), "yyyy-MM-dd HH:mm"));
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
		TextView txtTime;
		TextView txtTitle;
	}
}
