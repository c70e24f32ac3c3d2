/*
 * Builds a single payment option with sender fields and shows it as a one-row list through a
 * SimpleAdapter. A tap looks up the option by row position, reads the user's uid from
 * Global.userInfo and passes the option's fields with the activity's arguments to SFT.pay.
 */
package com.evmetix.torronix;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.torronix.pay.alipay.PayTypeInfo;
import com.torronix.pay.sft.SFT;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 选择支付方式：参数 subject, amount, gameCode, serverNo, ip, goodsId
 */
public class PayListActivity extends BaseActivity {
	/**
	 * Entries are added in the same order as the list rows, so a row position indexes this list
	 * directly.
	 */
	private ArrayList<PayTypeInfo> pays = new ArrayList<PayTypeInfo>();

	@Override
	protected void initView() {
		setContentView(R.layout.actiivity_paylist);
		PayTypeInfo sft = new PayTypeInfo();
		sft.paycode = "sft";
		sft.payname = "盛付通";
		sft.senderid = "YOUR_SENDER_ID";
		sft.senderkey = "";
		sft.notifyurl = "";
		pays.add(sft);

		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		Map<String, Object> row = new HashMap<String, Object>();
		row.put("icon", R.drawable.icon_sft);
		row.put("name", sft.payname);
		rows.add(row);
		ListView listview = (ListView)findViewById(R.id.pay_listview);
		listview.setAdapter(new SimpleAdapter(this, rows, R.layout.paylist_item,
				new String[]{"icon", "name"}, new int[]{R.id.icon_pay, R.id.text_pay}));
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				PayTypeInfo info = pays.get(position);
				String userCode = "";
				try {
					// If uid is missing, the payment still goes ahead with an empty user code.
					userCode = Global.userInfo.getString("uid");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Arguments 0 to 4 come before the user code and argument 5 comes after it.
				new SFT(PayListActivity.this).pay(info.senderid, info.senderkey, info.notifyurl, getArg(0),
						getArg(1), getArg(2), getArg(3), getArg(4), userCode, getArg(5));
			}
		});
	}
}
