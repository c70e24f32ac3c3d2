/*
 * Lets the user choose the search mode from three options. Each option closes this chooser, writes
 * the mode into SearchActivity.sType, and finishes the running SearchActivity through getInstance.
 * It then opens a fresh SearchActivity with the current SearchActivity.keys and the mode as a
 * string argument, which the new screen parses back into sType.
 */
package com.evmetix.torronix;

import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

/*
 * 搜索界面
 */
public class SearchChangeActivity extends BaseActivity{
	
	private LinearLayout mZonghe;
	private LinearLayout mYonghu;
	private LinearLayout mZiyuan;
	private SearchActivity searchActivity;
	
	@Override
	protected void initView() {
		super.initView();
		setContentView(R.layout.search_changelist);
		
		initSearchview();
	}
	
	private void initSearchview(){
		mZonghe = (LinearLayout) findViewById(R.id.id_zonghe);
		mYonghu = (LinearLayout) findViewById(R.id.id_yonghu);
		mZiyuan = (LinearLayout) findViewById(R.id.id_ziyuan);
		
		mZonghe.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				SearchChangeActivity.this.finish();
				SearchActivity.sType = 0;
				SearchActivity.getInstance().finish();
				// "3" rather than "0" is passed so the new screen treats the mode as chosen,
				// skipping top keywords and suggestions, before turning it back into 0.
				Global.openActivity(SearchChangeActivity.this, SearchActivity.class, new String[]{SearchActivity.keys,"3"});
			}
		});
		
		mYonghu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SearchChangeActivity.this.finish();
				SearchActivity.sType = 2;
				SearchActivity.getInstance().finish();
				Global.openActivity(SearchChangeActivity.this, SearchActivity.class, new String[]{SearchActivity.keys,"2"});
			}
		});
		
		mZiyuan.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SearchChangeActivity.this.finish();
				SearchActivity.sType = 1;
				SearchActivity.getInstance().finish();
				Global.openActivity(SearchChangeActivity.this, SearchActivity.class, new String[]{SearchActivity.keys,"1"});
			}
		});
		
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch not handled by the options closes the chooser without changing the mode.
		finish();
		return true;
	}

	
}
