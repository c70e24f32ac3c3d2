/*
 * Shows a charge history where each row has silver, amount, a formatted creation time and a
 * payment state. Colors are fixed per field, except the state, whose color follows its value.
 */
package com.evmetix.torronix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evmetix.torronix.R;
import com.evmetix.torronix.utils.CommonFunc;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DoudouChargeLogViewAdapter extends BaseAdapter {
	private List<JSONObject> list = new ArrayList<JSONObject>();
	private Context context;

	public DoudouChargeLogViewAdapter(Context context, List<JSONObject> list) {
		this.context = context;
		this.list = list;


	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {

		// Returns the position rather than the row's JSON object.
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
					R.layout.doudou_charge_log_list_item, null);
			holder = new Holder();
			holder.silverText = (TextView) convertView.findViewById(R.id.t2);
			holder.amountText = (TextView) convertView.findViewById(R.id.t22);
			holder.timeText = (TextView) convertView.findViewById(R.id.t3);
			holder.stateText = (TextView) convertView.findViewById(R.id.t4);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// A missing key throws and skips the remaining fields, so a recycled row keeps its earlier
		// values for them.
		final JSONObject obj = list.get(position);
		try {

			holder.silverText.setText(obj.getString("silver"));
			holder.silverText.setTextColor(context.getResources().getColor(R.color.gold_color1));
			holder.amountText.setText(obj.getString("amount"));
			holder.amountText.setTextColor(context.getResources().getColor(R.color.gold_color2));
			// CommonFunc.timeStamp2Date formats the createtime string with the pattern "yyyy-MM-dd
			// HH:mm".
			holder.timeText.setText(CommonFunc.timeStamp2Date(obj.getString("createtime"), "yyyy-MM-dd HH:mm"));
			// Only state 0 reads as unpaid; any other value reads as paid. The following branch
			// uses the same test to pick the color.
			holder.stateText.setText(obj.getInt("state") == 0?"未支付":"已支付");
			if (obj.getInt("state")==0){
				holder.stateText.setTextColor(context.getResources().getColor(R.color.gold_color2));
			}else {
				holder.stateText.setTextColor(context.getResources().getColor(R.color.gold_color1));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return convertView;
	}


	/**
	 * Row view cache kept in the convertView tag.
	 */
	class Holder {

		TextView silverText, amountText, timeText, stateText;

	}
}
