/*
 * Lists purchasable packages and passes the tapped one to PayListActivity. Argument 0 picks the
 * source: "1" loads /member/goodslist into a ChargeDoudouAdapter, and anything else loads
 * /member/viplist into a ChargeViewAdapter. The response fills three parallel lists of titles,
 * prices and goods ids, kept index-aligned so a row position selects the same entry from each. The
 * subject string is set by the response handler and read when a row is tapped.
 */
package com.evmetix.torronix;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.torronix.pay.alipay.PayTypeInfo;
import com.torronix.pay.unit.IResponse;
import com.evmetix.torronix.adapter.ChargeDoudouAdapter;
import com.evmetix.torronix.adapter.ChargeViewAdapter;
import com.evmetix.torronix.http.HttpHelper;
import com.evmetix.torronix.http.HttpHelperListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChargeVipActivity extends BaseActivity {
	
	private ListView listview;
	private ChargeViewAdapter vipAdapter;
	private ChargeDoudouAdapter doudouAdapter;
	/**
	 * Row titles. Index i matches prices and goodslist at i.
	 */
	private ArrayList<String> list;
	private ArrayList<PayTypeInfo> pays = new ArrayList<PayTypeInfo>();
	/**
	 * Read from the cached profile and forwarded unchanged to the payment screen. It stays empty
	 * if the profile has no ip.
	 */
	private String ip = "";
	private String userCode = "02";
	private ArrayList<String> prices = new ArrayList<String>();
	private	ArrayList<String> goodslist = new ArrayList<String>();
	private String type;
	private String action;
	private String subject;
	@Override
    protected void initView(){
		super.initView();
		setContentView(R.layout.activity_charge);
		list = new ArrayList<String>();
		type = this.getArg(0);
		if(type.equals("1")){
			action = "/member/goodslist";
			((TextView)findViewById(R.id.title_text)).setText("购买金币");
		}else{
			action = "/member/viplist";
			((TextView)findViewById(R.id.title_text)).setText("购买Vip");
		}
		try {
			ip = Global.userInfo.getString("ip");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HashMap<String, Object> p = new HashMap<String, Object>();
		new HttpHelper().authPost(this, action, p, new HttpHelperListener() {
			
			@Override
			public void onResult(JSONObject jsonObject) throws JSONException {
				// data must be an array. Each element needs id, amount and title, and the VIP list
				// also needs dayshow, or getString throws.
				JSONArray data = jsonObject.getJSONArray("data");
				if(type.equals("1")){
					for(int i=0;i<data.length();i++){
						JSONObject js = data.getJSONObject(i);
						String id = js.getString("id");
						String price = js.getString("amount");
						String title = js.getString("title");
						list.add(title);
						prices.add(price);
						goodslist.add(id);
					}
					subject = "豆豆充值";
					doudouAdapter.bindData(list, prices);
					doudouAdapter.notifyDataSetChanged();
				}else{
					for(int i=0;i<data.length();i++){
						JSONObject js = data.getJSONObject(i);
						String id = js.getString("id");
						String price = js.getString("amount");
						// VIP titles append dayshow directly after the title, with no separator.
						String title = js.getString("title")+js.getString("dayshow");
						list.add(title);
						prices.add(price);
						goodslist.add(id);
					}
					subject = "vip充值";
					vipAdapter.bindData(list, prices);
					vipAdapter.notifyDataSetChanged();
				}
				
				Log.e("dataaaaaaaaaaaaaaaaaaaaa", data.toString()+"");
			}
			
			@Override
			public void onProcess(int bytesWritten, int totalSize) {
				
			}
			
			@Override
			public void onError(JSONObject jsonObject) throws JSONException {
				showMsg(jsonObject.getString("msg"));
			}
		});
		
		// Only the adapter matching type is created. The response handler uses the same type test,
		// so it reaches that adapter.
		if(type.equals("1")){
			doudouAdapter  = new ChargeDoudouAdapter(this, list,prices,0);
			listview = (ListView)findViewById(R.id.charge_list);
			listview.setAdapter(doudouAdapter);
		}else{
			vipAdapter = new ChargeViewAdapter(this, list,prices,0);
			listview = (ListView)findViewById(R.id.charge_list);
			listview.setAdapter(vipAdapter);
		}
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				PayTypeInfo info = pays.get(0);
				// The tapped position indexes prices, list and goodslist alike, which relies on
				// their being filled together.
				String amount = prices.get(position);
				String gameCode = list.get(position);
				String serverNo = "11111111";
				String goodsId = goodslist.get(position);
				// PayListActivity receives six strings in this order: subject, amount, row title,
				// the fixed server number, ip and goods id.
				Global.openActivity(ChargeVipActivity.this, PayListActivity.class, new String[]{subject,amount,gameCode,serverNo,ip,goodsId});
			}
		});
		
		PayTypeInfo payinfo = new PayTypeInfo();
		payinfo.paycode = "nuanpaivip";
		payinfo.payname = "nuanpaivip";
		payinfo.senderid = "YOUR_SENDER_ID";
		payinfo.senderkey = "";
		payinfo.pageurl = "";
		payinfo.notifyurl = "";
		// pays holds this single entry, which the tap handler reads as element 0.
		pays.add(payinfo);
	}
	
	public static IResponse response;
}
