/*
 * Uses the parent's row and, on every call, sets the gold icon as the left compound drawable of
 * changeTxt, clearing the other three sides, so recycled rows always show it.
 */
package com.evmetix.torronix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evmetix.torronix.R;

import java.util.List;

/**
 * 金币套餐：同 ChargeViewAdapter，标题前加金币图标
 */
public class ChargeDoudouAdapter extends ChargeViewAdapter {

	public ChargeDoudouAdapter(Context context, List<String> listname, List<String> pricelist, int type) {
		super(context, listname, pricelist, type);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		convertView = super.getView(position, convertView, parent);
		((TextView) convertView.findViewById(R.id.changeTxt)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_gold_pay, 0, 0, 0);
		return convertView;
	}
}
