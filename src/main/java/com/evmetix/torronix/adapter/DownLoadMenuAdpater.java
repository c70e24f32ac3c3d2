/*
 * Shows downloaded videos as a thumbnail and a name, reading both lists by the same index. The
 * name list sets the row count, so the bitmap list must have at least as many entries.
 */
package com.evmetix.torronix.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evmetix.torronix.R;

import java.util.List;

/**
 * 已下载视频的列表：缩略图和文件名，两个列表按下标对应。
 */
public class DownLoadMenuAdpater extends BaseAdapter {
	private List<Bitmap> list;
	private List<String> namelist;
	private Context context;

	public DownLoadMenuAdpater(Context context, List<Bitmap> list, List<String> namelist) {
		this.context = context;
		this.list = list;
		this.namelist = namelist;
	}

	@Override
	public int getCount() {
		// Counted from the names, so the bitmap list must be at least this long.
		return namelist.size();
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
		final Holder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.downloadmenu_list, null);
			holder = new Holder();
			holder.videoFace = (ImageView) convertView.findViewById(R.id.video_face);
			holder.txtVideo = (TextView) convertView.findViewById(R.id.txt_video);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// 取不到画面时缩略图为空，显示布局里的底色
		holder.videoFace.setImageBitmap(list.get(position));
		// Names come from the second list at the same index as the thumbnail.
		holder.txtVideo.setText(namelist.get(position));
		return convertView;
	}

	class Holder {
		ImageView videoFace;
		TextView txtVideo;
	}
}
