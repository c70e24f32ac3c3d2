/*
 * Shows one balance-history entry per row, with remark, amount and time, using a Holder stored as
 * the view tag. The coin icon is chosen once per adapter from the type string.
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
import com.evmetix.torronix.utils.CommonFunc;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 金币/银币明细：type "1" 金币，"2" 银币
 */
public class DoudouViewAdapter extends BaseAdapter {
	/**
	 * The empty list is replaced by the constructor's argument, so it only matters until then.
	 */
	private List<JSONObject> list = new ArrayList<JSONObject>();
	private Context context;
	private String type;

	public DoudouViewAdapter(Context context, List<JSONObject> list, String type) {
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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Holder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.doudou_list_item, null);
			holder = new Holder();
			((ImageView) convertView.findViewById(R.id.ic_gold)).setImageResource(type.equals("1") ? R.drawable.ic_gold_coin : R.drawable.ic_silver_coin);
			holder.t1 = (TextView) convertView.findViewById(R.id.t1);
			holder.t2 = (TextView) convertView.findViewById(R.id.t2);
			holder.t3 = (TextView) convertView.findViewById(R.id.t3);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		final JSONObject obj = list.get(position);
		try {
			// Text views t1, t2 and t3 hold remark, num and the formatted createtime.
			holder.t1.setText(obj.getString("remark"));
			holder.t2.setText(obj.getString("num"));
			holder.t3.setText(CommonFunc.timeStamp2Date(obj.getString("createtime"), "yyyy-MM-dd HH:mm"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return convertView;
	}

	class Holder {
		TextView t1, t2, t3;
	}
}
