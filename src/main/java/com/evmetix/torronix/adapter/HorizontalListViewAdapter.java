/*
 * Binds a list of strings to rows inflated from horizontal_list_item, one TextView per row.
 * Recycled rows are reused through a Holder kept in the view tag. The list is held by reference,
 * so the caller's later changes show once it calls notifyDataSetChanged.
 */
package com.evmetix.torronix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evmetix.torronix.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One text per row (hot tags, search keys); the caller keeps the list and notifies.
 */
public class HorizontalListViewAdapter extends BaseAdapter {
	private List<String> list = new ArrayList<String>();
	private Context context;

	public HorizontalListViewAdapter(Context context, List<String> list) {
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Holder holder;
		// A null convertView means there is no row to recycle, so a row is inflated and its
		// TextView is cached in the tag; later calls then skip findViewById.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.horizontal_list_item, null);
			holder = new Holder();
			holder.title = (TextView) convertView.findViewById(R.id.text_list_item);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Runs for both new and recycled rows, so a reused row always shows the text for its new
		// position.
		holder.title.setText(list.get(position));
		return convertView;
	}

	class Holder {
		TextView title;
	}
}
