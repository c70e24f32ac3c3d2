/*
 * Shows the recommend screen by setting its layout and nothing more.
 */
package com.evmetix.torronix;

public class RecommendActivity extends BaseActivity{
	
	protected void initView() {
		setContentView(R.layout.activity_recommend);
		
	}
	
	
	

}
