/*
 * Shows the signed-in user's avatar, nickname and mood, all read from Global.userInfo, and lets
 * them open screens to edit each one. Tapping the nickname or mood row opens its edit screen.
 * Tapping the avatar row shows a picker dialog that opens PhotoActivity with arg "1" for the first
 * item and "2" for any other. onRestart reloads the three fields, so edits made on those screens
 * appear when the user comes back. initView stores this activity in a static field that
 * getInstance returns.
 */
package com.evmetix.torronix;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

import org.json.JSONException;

public class MyDetailActivity  extends BaseActivity{
	private ImageView m_faceview;
	/**
	 * Set in initView and not cleared in this class, so getInstance returns the last instance that
	 * was initialized.
	 */
	private static MyDetailActivity _instance;
	private TextView m_nickname,m_qianming;
	private RelativeLayout m_faceLayout,m_nichenLayout,m_qianmingLayout;
	@Override
	protected void initView() {
		super.initView();
		_instance = this;
		setContentView(R.layout.minedetil_activity);
		m_faceview = (ImageView)findViewById(R.id.account_face1);
		m_nickname = (TextView)findViewById(R.id.ed_nichen);
		m_qianming = (TextView)findViewById(R.id.ed_qianming);
		m_faceLayout = (RelativeLayout)findViewById(R.id.my_face);
		m_nichenLayout = (RelativeLayout)findViewById(R.id.my_nichen);
		m_qianmingLayout = (RelativeLayout)findViewById(R.id.my_qianming);
		
		m_nichenLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Global.openActivity(MyDetailActivity.this, ChangeNicknameActivity.class, null);
				
			}
		});
		
		m_qianmingLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Global.openActivity(MyDetailActivity.this, ChangeMoodActivity.class, null);
			
				
			}
		});
		
		m_faceLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String[] items = getResources().getStringArray(R.array.camera_item);
				new AlertDialog.Builder(MyDetailActivity.this).setTitle("图片选择").setItems(items, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which is the tapped index in the camera_item array: index 0 passes "1",
						// and every other index passes "2".
						if(which==0){
							Global.openActivity(MyDetailActivity.this,PhotoActivity.class,new String[]{"1"});
						}else{
							Global.openActivity(MyDetailActivity.this,PhotoActivity.class,new String[]{"2"});
						}
					}
				}).show();
				
			}
		});
		
		updateInfo();
	}
	
	/**
	 * All three keys are read inside one try, so if "face" is missing, getString throws and the
	 * nickname and mood are not updated either.
	 */
	private void updateInfo(){
		try {
			loadFace(Global.userInfo.getString("face"));
			m_nickname.setText(Global.userInfo.getString("nickname"));
			m_qianming.setText(Global.userInfo.getString("mood"));

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * onRestart runs when this stopped activity comes back to the front, for example after an edit
	 * screen closes, so the fields are read again from Global.userInfo.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		updateInfo();
	}
	public static MyDetailActivity getInstance(){
		return _instance;
		
	}
	/**
	 * Shows the image cropped to a circle by CircleBitmapDisplayer, cached in memory and on disk,
	 * in the same account_face1 view held by m_faceview.
	 */
	public void loadFace(String url){
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()  
		  .cacheInMemory(true)  
		  .cacheOnDisk(true)  
		  .displayer(new CircleBitmapDisplayer())
		  .build();
		
		ImageLoader.getInstance().displayImage(url, (ImageView)findViewById(R.id.account_face1),defaultOptions);
	}
}
