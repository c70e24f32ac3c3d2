/*
 * Shows search words in rows inflated from search_list_item, each with an icon chosen by the type
 * given at construction. Type 1 gets the tag_last_time drawable and every other value gets
 * ic_hot2. Rows are recycled through a Holder in the view tag. bindData swaps the list the rows
 * read from.
 */
package com.evmetix.torronix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evmetix.torronix.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Search words: type 1 the saved history, type 2 the hot keys (each with its own icon).
 */
public class SearchViewAdapter extends BaseAdapter {
	private List<String> list = new ArrayList<String>();
	private Context context;
	/**
	 * Set only in the constructor, so every row of one adapter carries the same icon.
	 */
	private int type;

	public SearchViewAdapter(Context context, List<String> list, int type) {
		this.context = context;
		this.list = list;
		this.type = type;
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

	/**
	 * Does not call notifyDataSetChanged; the caller must do so for the view to update.
	 */
	public void bindData(List<String> list) {
		this.list = list;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Holder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.search_list_item, null);
			holder = new Holder();
			holder.img = (ImageView) convertView.findViewById(R.id.img);
			holder.txtKey = (TextView) convertView.findViewById(R.id.txt_key);
			// The icon is set only when a row is inflated, because type never changes and a
			// recycled row already shows it.
			holder.img.setImageResource(type == 1 ? R.drawable.tag_last_time : R.drawable.ic_hot2);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// The text is rebound on every call so that a recycled row shows the word at its new
		// position.
		holder.txtKey.setText(list.get(position));
		return convertView;
	}

	class Holder {
		ImageView img;
		TextView txtKey;
	}

}
