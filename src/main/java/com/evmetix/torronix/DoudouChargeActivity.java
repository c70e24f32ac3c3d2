/*
 * Lets the user request an exchange of silver coins for money. initView shows the cached silver
 * balance, reads the minimum amount and the exchange ratio from Global.sysConfig, and attaches a
 * text watcher that previews the money value as the amount is typed. chargeClick checks the amount
 * against the minimum and the balance before it posts /member/deposit. One error code opens a
 * dialog that offers the binding screen; other errors show the server's message.
 */
package com.evmetix.torronix;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.evmetix.torronix.http.HttpHelper;
import com.evmetix.torronix.http.HttpHelperListener;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 银币兑换
 * 
 */
public class DoudouChargeActivity extends BaseActivity{
	private TextView txtSilver, txtMoney;
	private EditText txtCharge;
	
	/**
	 * Number of silver coins per 1 RMB, read from sysConfig.
	 */
	private int silverratio;
	private int minSilver;
	/**
	 * Upper limit for one request: the user's cached silver balance.
	 */
	private int maxSilver;
		
    @Override
	protected void initView() {
		setContentView(R.layout.activity_doudou_charge);
		
		txtSilver = (TextView)findViewById(R.id.txt_gold);
		txtMoney = (TextView)findViewById(R.id.txt_to);
		txtCharge = (EditText)findViewById(R.id.txt_charge);
		
		try {
			txtSilver.setText("可提取银币：" + Global.userInfo.getString("silver"));
		} catch (JSONException e) {			
			e.printStackTrace();
		}		
		txtMoney.setText("￥0");
		
		try {
			// The three reads share one try block. If minsilver is missing, none of them run and
			// all three stay 0. If only silver is missing, the first two are still set.
			minSilver = Global.sysConfig.getInt("minsilver");
			silverratio = Global.sysConfig.getInt("silverratio");
			maxSilver = Global.userInfo.getInt("silver");
		} catch (JSONException e) {
			e.printStackTrace();
		}		
		TextView t = (TextView)findViewById(R.id.txt_min);
		t.setText("最少提现数额：" + minSilver);
		
		t = (TextView)findViewById(R.id.txt_rate);
		t.setText("兑换比率：" + silverratio + "银币=1RMB");
		
		txtCharge.addTextChangedListener(textWatcher);
	}    
    
    public void chargeClick(View view){
    	int v = 0;
    	String s = txtCharge.getText().toString();
    	// Empty input counts as 0; digits beyond the int range are more than any balance.
    	if(s.length() > 0)
    		try {
    			v = Integer.valueOf(s);
    		} catch (NumberFormatException e) {
    			v = Integer.MAX_VALUE;
    		}
    	
    	// Example with minSilver 100 and maxSilver 500: "50" fails the minimum, "600" fails the
    	// balance, and "300" posts silver 300. A digit string too long for an int becomes
    	// Integer.MAX_VALUE and fails the balance check.
    	if(v < minSilver)
    		showMsg("不能低于最低数额");
    	else if(v > maxSilver)
    		showMsg("银币数量不足");
    	else{
			HashMap<String, Object> p = new HashMap<String, Object>();
			try {
				p.put("uid", Global.userInfo.getString("uid"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			p.put("silver", v);				
			new HttpHelper().authPost(this, "/member/deposit", p, new HttpHelperListener(){			
				@Override
				public void onResult(JSONObject jsonObject) throws JSONException {
					// Success only shows a notice; the balance text and maxSilver are not updated
					// here.
					showMsg("兑换申请已提交，请等待审核");
				}

				@Override
				public void onProcess(int currentSize, int totalSize) {
					
				}

				@Override
				public void onError(JSONObject jsonObject) throws JSONException {				
					// 11006: 未绑定支付宝
					if(jsonObject.getInt("errorno") == 11006){
						AlertDialog dialog = new AlertDialog.Builder(DoudouChargeActivity.this).create();	
						dialog.setTitle("绑定支付宝");
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialog.setMessage("您还未绑定支付宝，是否前往绑定？");						
						// Not cancelable, so the dialog closes only through one of its two
						// buttons.
						dialog.setCancelable(false);
						dialog.setButton(AlertDialog.BUTTON_POSITIVE, "绑定支付宝", new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Global.openActivity(DoudouChargeActivity.this, BindAlipayActivity.class, null);
								dialog.dismiss();								
							}							
						});
						dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog, int which) {								
								dialog.dismiss();
							}							
						});						
						dialog.setIcon(android.R.drawable.ic_dialog_alert);
						dialog.show(); 
					}
					else{
						showMsg(jsonObject.getString("msg"));						
					}					
				}				
			});       		
    	}
    }
    
    public void chargeLogClick(View view){
    	Global.openActivity(DoudouChargeActivity.this, DoudouChargeLogActivity.class, null);
    }
    
    private TextWatcher textWatcher = new TextWatcher() {
    	@Override
    	public void onTextChanged(CharSequence s, int start, int before, int count) {
    		
    		// When the field is cleared this update is skipped, so the label keeps the last
    		// preview.
    		if(s.length() > 0){
	    		double silver = Double.valueOf(s.toString());
	    		// Example: 250 with silverratio 100 gives 2.5, shown as "￥2.50".
	    		String r = String.format("%.2f", silver / silverratio);
	    		txtMoney.setText("￥" + r);
    		}
    	}
    	
    	@Override
    	public void beforeTextChanged(CharSequence s, int start, int count,
    			int after) {
    		Log.d("TAG", "beforeTextChanged--------------->");
    	}
    	
    	@Override
    	public void afterTextChanged(Editable s) {
    		Log.d("TAG", "afterTextChanged--------------->");
    	}
    };    
}
