/*
 * Shows another user's profile, with that user's uid in arg 0 and the viewer's uid in arg 1.
 * initView binds the views and builds three tab fragments. It then shows the first tab, hides the
 * follow and flower buttons when logged out or viewing one's own space, and posts
 * /member/getspaceinfo to fill in the name, mood, avatar and counts. Tab taps go through selectTab
 * to showFragment, which hides the current fragment and adds or shows the new one in one
 * transaction, tracking the shown tag in curTag. songhuaClick and guanzhuClick send authenticated
 * requests with touid set to arg 0 and update Global.userInfo on success.
 */
package com.evmetix.torronix;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evmetix.torronix.fragment.BaseFragment;
import com.evmetix.torronix.fragment.OtherFansFragment;
import com.evmetix.torronix.fragment.OtherFollowsFragment;
import com.evmetix.torronix.fragment.OtherZiyuanFragment;
import com.evmetix.torronix.http.HttpHelper;
import com.evmetix.torronix.http.HttpHelperListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class OtherUserActivity extends BaseActivity {

	private static OtherUserActivity instance;
	/**
	 * Tab indicator images, indexed the same way as selectTab: 0 is ziyuan, 1 is follow, 2 is
	 * fans.
	 */
	private ArrayList<ImageView> _imgs;
	/**
	 * Each fragment is created once per initView and reused, so switching tabs hides and shows
	 * fragments rather than creating new ones.
	 */
	private HashMap<String, BaseFragment> _fragments;
	private RelativeLayout showView;
	private FragmentManager fragmentManager;
	/**
	 * Tag of the fragment now shown; it is null until the first showFragment call, which tells
	 * showFragment there is nothing to hide.
	 */
	private String curTag;
	private TextView textView_AccountName, textView_AccountDetail, textView_Works, textView_Follower, textView_Fans,
			textView_Flower;
	private RelativeLayout btn_guanzhu, btn_songhua;

	private String spaceuid;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_other_user);
		instance = this;
		_imgs = new ArrayList<ImageView>();
		_imgs.add((ImageView) findViewById(R.id.r1_img));
		_imgs.add((ImageView) findViewById(R.id.r2_img));
		_imgs.add((ImageView) findViewById(R.id.r3_img));

		textView_AccountName = (TextView) findViewById(R.id.account_name);
		textView_AccountDetail = (TextView) findViewById(R.id.account_detail);
		textView_Works = (TextView) findViewById(R.id.a_t1);
		textView_Follower = (TextView) findViewById(R.id.a_t2);
		textView_Fans = (TextView) findViewById(R.id.a_t3);
		textView_Flower = (TextView) findViewById(R.id.txt_flower);
		btn_guanzhu = (RelativeLayout) findViewById(R.id.btn_guanzhu);
		btn_songhua = (RelativeLayout) findViewById(R.id.btn_songhua);
		showView = (RelativeLayout) findViewById(R.id.Rel_show11);
		fragmentManager = this.getSupportFragmentManager();
		_fragments = new HashMap<String, BaseFragment>();

		_fragments.put("ziyuan", new OtherZiyuanFragment());
		_fragments.put("follow", new OtherFollowsFragment());
		_fragments.put("fans", new OtherFansFragment());

		((RelativeLayout) findViewById(R.id.r_ziyuan)).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				selectTab(0);
			}
		});

		((RelativeLayout) findViewById(R.id.r_guanzhu)).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				selectTab(1);
			}
		});

		((RelativeLayout) findViewById(R.id.r_fans)).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				selectTab(2);
			}
		});
		// The first tab is selected before the network request, so its fragment is added without
		// waiting for the profile data.
		selectTab(0);

		// Hide follow / flower buttons when logged out or viewing one's own space
		if (Global.userInfo == null) {
			btn_guanzhu.setVisibility(View.GONE);
			btn_songhua.setVisibility(View.GONE);
		} else {
			try {
				// Both buttons are hidden when the viewer's uid equals arg 0, the uid of the space
				// being viewed.
				if (Global.userInfo.getString("uid").equals(getArg(0))) {
					btn_guanzhu.setVisibility(View.GONE);
					btn_songhua.setVisibility(View.GONE);
				}
				// flowerCost is set only here, so when logged out, or when reading "uid" throws,
				// it stays 0; it is used only in the send-flower dialog text.
				flowerCost = Global.sysConfig.getInt("flowerratio");

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		spaceuid = getArg(0);

		HashMap<String, Object> p = new HashMap<String, Object>();
		// The request sends the viewer's uid (arg 1) and the viewed uid (arg 0).
		p.put("uid", getArg(1));
		p.put("spaceuid", getArg(0));

		HttpHelper h = new HttpHelper();
		h.post(this, "/member/getspaceinfo", p, new HttpHelperListener() {
			public void onResult(JSONObject result) throws JSONException {
				JSONObject d = result.getJSONObject("data");
				Log.e("ddd::::", result.toString() + "");
				textView_AccountName.setText(d.getString("nickname"));
				String mood = d.getString("mood");
				// An empty mood is replaced by placeholder text that invites a self-introduction.
				if (mood.length() == 0) {
					textView_AccountDetail.setText("一句话介绍自己");

				} else {
					textView_AccountDetail.setText(d.getString("mood"));

				}

				// An empty face URL skips loading, so the avatar view keeps the image set in the
				// layout.
				if (!d.getString("face").equals("")) {
					loadFace(d.getString("face"));
				}

				textView_Works.setText(d.getString("worksnum"));

				textView_Follower.setText(d.getString("followernum"));

				textView_Fans.setText(d.getString("fansnum"));

				textView_Flower.setText(d.getString("flower"));

				// A value of 0 shows the follow button and 1 hides it; any other value leaves its
				// visibility as it was.
				int isFollower = d.getInt("isFollower");
				if (isFollower == 0) {
					btn_guanzhu.setVisibility(View.VISIBLE);
				} else if (isFollower == 1) {
					btn_guanzhu.setVisibility(View.GONE);
				}

			}

			@Override
			public void onProcess(int current, int count) {

			}

			public void onError(JSONObject result) throws JSONException {
				showMsg(result.getString("msg"));
			}
		});

	}

	public String getspaceuid() {
		return spaceuid;
	}

	/**
	 * Hides all three indicators, then shows only the one at index. Index 0 maps to ziyuan, 1 to
	 * follow, and any other index to fans.
	 */
	private void selectTab(int index) {
		for (int i = 0; i < _imgs.size(); i++) {
			_imgs.get(i).setVisibility(View.GONE);
		}
		_imgs.get(index).setVisibility(View.VISIBLE);
		if (index == 0) {
			showFragment("ziyuan");
		} else if (index == 1) {
			showFragment("follow");
		} else {
			showFragment("fans");
		}
	}

	public void showFragment(String tag) {

		try {
			// Selecting the tab that is already shown does nothing.
			if (curTag == null || !tag.equals(curTag)) {
				
				Log.e("_fragments", _fragments.get(tag).toString() + "");
				FragmentTransaction transaction = fragmentManager
						.beginTransaction();
				transaction.setCustomAnimations(R.anim.cu_push_right_in, R.anim.cu_push_left_out);
				BaseFragment f = _fragments.get(tag);
				// initView runs on the fragment every time its tab becomes active, not only the
				// first time.
				f.initView();
				// The previous fragment is hidden in the same transaction, so only one tab's
				// content is visible in Rel_show11.
				if (curTag != null) {

					Fragment old = _fragments.get(curTag);
					transaction.hide(old);

				}

				curTag = tag;
				if (f != null) {

					// On the first visit the fragment is added to the container; on later visits
					// it is only shown, so it keeps its state.
					if (!f.isAdded()) {
						transaction.add(R.id.Rel_show11, f);
					} else {
						transaction.show(f);

					}
				}

				transaction.commit();
			}
		} catch (Exception e) {

		}
	}

	private int flowerCost;

	/**
	 * Asks for confirmation with the flower cost from flowerCost. The positive button posts
	 * /member/sendflower, and on success stores the returned data value in Global.userInfo under
	 * "glod".
	 */
	public void songhuaClick(View view) {
		AlertDialog confirmDialog = new AlertDialog.Builder(this).create();
		confirmDialog.setTitle("确认送花");
		confirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		confirmDialog.setMessage("是否消耗" + flowerCost + "个金豆给该用户赠送一朵鲜花？");
		confirmDialog.setCancelable(false);
		confirmDialog.setButton(DialogInterface.BUTTON_POSITIVE, "送花",

		new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int buttonId) {
				HashMap<String, Object> p = new HashMap<String, Object>();
				p.put("touid", getArg(0));
				HttpHelper h = new HttpHelper();
				h.authPost(OtherUserActivity.this, "/member/sendflower", p, new HttpHelperListener() {
					public void onResult(JSONObject result) throws JSONException {
						Global.userInfo.put("glod", result.getInt("data"));
						showMsg("赠送成功");

					}

					@Override
					public void onProcess(int current, int count) {

					}

					public void onError(JSONObject result) throws JSONException {
						showMsg(result.getString("msg"));
					}
				});

				// The dialog closes right after the request is sent, without waiting for the
				// reply; the result is reported later through showMsg.
				dialog.dismiss();
			}
		});
		confirmDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int buttonId) {
						dialog.dismiss();

					}
				});
		confirmDialog.setIcon(android.R.drawable.ic_dialog_alert);
		confirmDialog.show();
	}

	/**
	 * Unlike MyDetailActivity, this uses no circle displayer; the image loads into the
	 * CircleImageView with id account_face.
	 */
	public void loadFace(String url) {
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true).build();
		ImageLoader.getInstance().displayImage(url,
				(CircleImageView) findViewById(R.id.account_face),
				defaultOptions);
	}

	/**
	 * On success it adds one to the viewer's own followernum in Global.userInfo (for example 5
	 * becomes 6) and hides the follow button. The counts shown on this screen are not refreshed.
	 */
	public void guanzhuClick(View view) {
		HashMap<String, Object> p = new HashMap<String, Object>();
		p.put("touid", getArg(0));
		HttpHelper h = new HttpHelper();
		h.authPost(this, "/member/follower", p, new HttpHelperListener() {
			public void onResult(JSONObject result) throws JSONException {
				int num = Global.userInfo.getInt("followernum");
				num += 1;
				Global.userInfo.put("followernum", num);
				btn_guanzhu.setVisibility(View.GONE);
				Toast.makeText(OtherUserActivity.this, "关注成功",
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onProcess(int current, int count) {

			}

			public void onError(JSONObject result) throws JSONException {
				showMsg(result.getString("msg"));
			}
		});

	}

	public static OtherUserActivity getInstance() {
		return instance;

	}
}
