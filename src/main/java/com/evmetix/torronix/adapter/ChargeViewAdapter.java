/*
 * Shows charge options as rows that pair a name with a price from a parallel list at the same
 * index. The price button is made non-focusable so the row itself can still receive list clicks.
 */
package com.evmetix.torronix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.evmetix.torronix.R;

import java.util.ArrayList;
import java.util.List;

public class ChargeViewAdapter extends BaseAdapter {
	private  List<String> list = new ArrayList<String>();
	/**
	 * Must be at least as long as list, because getCount counts names and getView indexes prices
	 * by the same position.
	 */
	private  List<String> pricelist = new ArrayList<String>();
	private Context context;
	private int type;

	public ChargeViewAdapter(Context context, List<String> listname, List<String> pricelist, int type) {
		this.context = context;
		this.list = listname;
		this.type = type;
		this.pricelist = pricelist;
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
	 * Replaces both lists but does not call notifyDataSetChanged, so the caller must trigger the
	 * refresh.
	 */
	public void bindData(List<String> listname,List<String> pricelist){
		this.list = listname;
		this.pricelist = pricelist;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Holder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.chargelist_item, null);
			holder = new Holder();
			holder.ChangeText = (TextView) convertView.findViewById(R.id.changeTxt);
			holder.ChangeBtn= (Button) convertView.findViewById(R.id.change_btn);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.ChangeText.setText(list.get(position));
		// The price text is prefixed with a fixed character.
		holder.ChangeBtn.setText("\uffe5"+pricelist.get(position));
		// A focusable child in a list row takes focus from the row, which would stop item clicks
		// on the row.
		holder.ChangeBtn.setFocusable(false);
		return convertView;
	}

	class Holder {
		TextView ChangeText;
		Button ChangeBtn;
	}

}
