/*
 * Shows only the name value of each map in the list; the row layout is inflated once per row and
 * reused.
 */
package com.evmetix.torronix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evmetix.torronix.R;

import java.util.List;
import java.util.Map;

/**
 * 下载管理的行：资源名称，开始/暂停/播放按钮由 DownlLoadManagerActivity 的 onClick 处理。
 */
public class DownLoadAdapter extends BaseAdapter {
	private List<Map<String, String>> data;
	private Context context;

	public DownLoadAdapter(Context context, List<Map<String, String>> data) {
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the row's map, so callers can read keys other than name.
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// No holder is used, so the name view is looked up on every bind.
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item, null);
		}
		((TextView) convertView.findViewById(R.id.tv_resouce_name)).setText(data.get(position).get("name"));
		return convertView;
	}
}
