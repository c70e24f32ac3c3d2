/*
 * Shows the signed-in user's profile from the shared Global.userInfo object: name, mood line,
 * counts, VIP state, gold and silver balances and storage use. Each row also links to another
 * screen. updateInfo reads every displayed value from Global.userInfo, so the profile changes by
 * replacing or editing that object and then calling updateInfo. onRestart replaces it with a fresh
 * /member/get reply, and the mood editor writes its new text into it before posting it to
 * /member/mood. initView keeps the latest instance in a static field for getInstance.
 */
package com.evmetix.torronix;

import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.evmetix.torronix.http.HttpHelper;
import com.evmetix.torronix.http.HttpHelperListener;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MineActivity extends BaseActivity {
	/**
	 * Read from Global.userInfo in initView and sent with the follow-area click.
	 */
	private int uid;
	private int appid;
	private TextView textView_AccountName;
	private TextView textView_AccountDetail, textView_Gold, textView_Sliver;
	private TextView textView_Works, textView_Follows, textView_Fans;
	private TextView textView_Kong1, textView_Kong2;
	private int num;
	private RelativeLayout focus_Relative;
	private EditText editText_AccountDetail;
	private static com.evmetix.torronix.MineActivity _instance;
	private ImageView imageView_Vip;

	@Override
	protected void initView() {
		// Stored for getInstance, which returns this until another instance runs initView.
		_instance = this;
		setContentView(R.layout.my_fragment);
		focus_Relative = (RelativeLayout) findViewById(R.id.think_focus);
		
		// Needs Global.userInfo set before this screen opens; only a JSONException from a missing
		// uid is caught, which leaves uid at 0.
		try {
			uid = Global.userInfo.getInt("uid");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		final com.evmetix.torronix.MineActivity activity = this;
		focus_Relative.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Passes "11", the user id and appid as strings to the fans screen; the fans and
				// follows rows below pass only "1" or "2".
				Global.openActivity(activity, FansActivity.class, new String[] {
						"11", uid + "", appid + "" });

			}

		});

		// 设置
		((ImageView) findViewById(R.id.account_set))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Global.openActivity(activity, SettingActivity.class,
								null);
					}
				});

		// 头像
		((ImageView) findViewById(R.id.account_face))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Global.openActivity(activity,
								MyDetailActivity.class, null);
					}
				});
		
		//粉丝
		((RelativeLayout) findViewById(R.id.r_fans))
		.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Global.openActivity(activity, FansActivity.class, new String[] { "1" });
				
			}
		});
		
		//关注
		((RelativeLayout) findViewById(R.id.r_guanzhu))
		.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Global.openActivity(activity, FansActivity.class, new String[] { "2" });
			}
		});
		
		//推广
		((RelativeLayout) findViewById(R.id.r_tuiguang))
		.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
			}
		});
		//资源
		((RelativeLayout) findViewById(R.id.r_ziyuan))
		.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Global.openActivity(activity, ResourceActivity.class, null);
				
			}
		});
		//发表
		((RelativeLayout) findViewById(R.id.r_publish1))
		.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Global.openActivity(activity, PublishActivity.class, null);
				
			}
		});
		//评论
		((RelativeLayout) findViewById(R.id.r_comment))
		.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Global.openActivity(activity, CommentActivity.class, null);
				
			}
		});
		((RelativeLayout) findViewById(R.id.r_flower))
		.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Global.openActivity(activity, FlowerActivity.class, null);
				
			}
		});
		//收藏
		((RelativeLayout) findViewById(R.id.r_shoucang))
		.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// The favourites row and both purchase rows share BuyActivity, told apart by "2"
				// and "1".
				Global.openActivity(activity, BuyActivity.class, new String[]{"2"});

				
			}
		});
		//购买
		((RelativeLayout) findViewById(R.id.r_buy))
		.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Global.openActivity(activity, BuyActivity.class, new String[]{"1"});
				
			}
		});
		((RelativeLayout) findViewById(R.id.r_buy1))
		.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Global.openActivity(activity, BuyActivity.class, new String[]{"1"});
				
			}
		});
		//豆豆1
		((RelativeLayout) findViewById(R.id.doudou1))
		.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both doudou rows open the same screen, told apart by "1" or "2".
				Global.openActivity(activity, DoudouActivity.class, new String[]{"1"});

				
			}
		});
		//豆豆2
		((RelativeLayout) findViewById(R.id.doudou2))
		.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Global.openActivity(activity, DoudouActivity.class, new String[]{"2"});

				
			}
		});
		
		//详情处
		((ImageView) findViewById(R.id.btn_detail))
		.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				((TextView) findViewById(R.id.account_detail)).setVisibility(View.GONE);
				((ImageView) findViewById(R.id.btn_detail)).setVisibility(View.GONE);
				((RelativeLayout) findViewById(R.id.r2)).setVisibility(View.VISIBLE);
				
				try {
					editText_AccountDetail.setText(Global.userInfo.getString("mood"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		});
		
		
		((Button) findViewById(R.id.btn_22222))
		.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				((TextView) findViewById(R.id.account_detail)).setVisibility(View.VISIBLE);
				((ImageView) findViewById(R.id.btn_detail)).setVisibility(View.VISIBLE);
				((RelativeLayout) findViewById(R.id.r2)).setVisibility(View.GONE);
				
				// The new mood goes into Global.userInfo first, so the updateInfo call below shows
				// it at once without waiting for the server.
				String mood = editText_AccountDetail.getText().toString();
				try {
					Global.userInfo.put("mood", mood);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				HashMap<String, Object> p = new HashMap<String, Object>();
				p.put("mood", mood);
				// Sends the mood to the server; none of the reply handlers act on the result, so
				// the screen keeps the local value either way.
				new HttpHelper().authPost(activity, "/member/mood", p,
						new HttpHelperListener() {

							@Override
							public void onResult(JSONObject jsonObject)
									throws JSONException {
								
							}

							@Override
							public void onError(JSONObject jsonObject)
									throws JSONException {

							}

							@Override
							public void onProcess(int bytesWritten, int totalSize) {

							}

						});
				
				updateInfo();
			}
		});
		
		
		// The views are looked up after the click listeners are set. This works because those
		// listeners only read these fields when clicked, which happens after initView returns.
		imageView_Vip=(ImageView)findViewById(R.id.img_vip);
		textView_AccountName = (TextView) findViewById(R.id.account_name);
		textView_AccountDetail = (TextView) findViewById(R.id.account_detail);
		editText_AccountDetail=(EditText)findViewById(R.id.search_text);
		textView_Works = (TextView) findViewById(R.id.a_t1);
		textView_Follows = (TextView) findViewById(R.id.a_t2);
		textView_Fans = (TextView) findViewById(R.id.a_t3);
		textView_Gold = (TextView) findViewById(R.id.txt_gold);
		textView_Sliver = (TextView) findViewById(R.id.txt_sliver);
		textView_Kong1 = (TextView) findViewById(R.id.txt_kong1);
		textView_Kong2 = (TextView) findViewById(R.id.txt_kong2);

		
		
		//vip处
		imageView_Vip.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
        		Global.openActivity(activity, ChargeVipActivity.class, new String[] { "vip" });
			}
		});

		// First fill of the profile from whatever Global.userInfo already holds.
		updateInfo();

		textView_AccountName.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
			}

		});
	}
	
	/**
	 * Runs when the screen returns from being stopped, for example after one of the screens opened
	 * above closes. It reloads the profile so that counts and balances changed elsewhere show up.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		HashMap<String, Object> p = new HashMap<String, Object>();
		try {
			p.put("uid", Global.userInfo.get("uid"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		new HttpHelper().authPost(this, "/member/get", p,
				new HttpHelperListener() {

					@Override
					public void onResult(JSONObject jsonObject)
							throws JSONException {
						// Replaces the shared profile object for the whole app, not just this
						// screen, then redraws.
						Global.userInfo = jsonObject.getJSONObject("data");
						Log.e("userInfo", Global.userInfo.toString());
						updateInfo();
					}

					@Override
					public void onError(JSONObject jsonObject)
							throws JSONException {
						showMsg(jsonObject.getString("msg"));
					}

					@Override
					public void onProcess(int bytesWritten, int totalSize) {

					}

				});
	}

	/**
	 * Does nothing when no user is stored. All reads share one try block, so a missing or mistyped
	 * key stops the remaining updates at that point and leaves the rest showing older values.
	 */
	public void updateInfo() {
		try {
			if (Global.userInfo != null) {
				
				//vip信息
				JSONObject vipconfig=Global.userInfo.getJSONObject("vipconfig");
				// The VIP button image follows vipconfig.vip, while the small VIP badge further
				// down follows the top-level vip field.
				if(vipconfig.getInt("vip")==0)//未激活
				{
					imageView_Vip.setBackgroundResource(R.drawable.ic_open_vip);
				}
				else{
				   imageView_Vip.setBackgroundResource(R.drawable.ic_xufei_vip);
				}
				
				textView_AccountName.setText(Global.userInfo.getString("nickname"));
				String mood = Global.userInfo.getString("mood");
				// An empty mood shows a fixed placeholder prompt instead.
				if (mood.length() == 0) {
					textView_AccountDetail.setText("一句话介绍自己");
				} else {
					textView_AccountDetail.setText(mood);
				}
				

				textView_Works
						.setText(Global.userInfo.getString("worksnum"));
				textView_Follows.setText(Global.userInfo
						.getString("followernum"));
				textView_Fans.setText(Global.userInfo.getString("fansnum"));
				
				
				// The comment badge shows only when newcommontnum is not the string "0", and then
				// it shows that count.
				if (!Global.userInfo.getString("newcommontnum").equals("0")) {
					((TextView) findViewById(R.id.textViewclum)).setVisibility(View.VISIBLE);
					((ImageView) findViewById(R.id.imageView_2)).setVisibility(View.VISIBLE);
					
					((TextView) findViewById(R.id.textViewclum)).setText(Global.userInfo.getString("newcommontnum"));

				} else {
					
					((TextView) findViewById(R.id.textViewclum)).setVisibility(View.GONE);
					((ImageView) findViewById(R.id.imageView_2)).setVisibility(View.GONE);
				}
				
				if(Global.userInfo.getString("vip").equals("0")){
					((ImageView) findViewById(R.id.ic_vip)).setVisibility(View.GONE);
				}else{
					((ImageView) findViewById(R.id.ic_vip)).setVisibility(View.VISIBLE);

				}
				
				
				// Balances are read from the keys glod and silver as returned.
				textView_Gold.setText("剩余："
						+ Global.userInfo.getString("glod"));
				textView_Sliver.setText("剩余："
						+ Global.userInfo.getString("silver"));
				
				//计算空间
				Long imgsize = Global.userInfo.getLong("imgsize");
				Long videsize = Global.userInfo.getLong("videsize");
				Long spacesize = Global.userInfo.getLong("spacesize");

				// Negative sizes are clamped to zero before the space figures are worked out.
				imgsize = Math.max(0L, imgsize);
				videsize = Math.max(0L, videsize);
				spacesize = Math.max(0L, spacesize);

				// Sizes are divided by 1024 with integer division and shown with an M suffix.
				// Example: imgsize 3072, videsize 2048 and spacesize 10240 give used
				// (3072+2048)/1024 = 5 and remain 10240/1024 - 5 = 5. A total under 1024 shows as
				// 0, and remain turns negative when used exceeds the space.
				Long used = (imgsize + videsize) / (1024);
				Long remain = (spacesize / 1024) - used;
				textView_Kong1.setText("剩余空间：" + remain + "M");
				textView_Kong2.setText("已用空间：" + used + "M");
				Log.e("userInfo", Global.userInfo.getString("face"));
				// The avatar URL is loaded last, after every text field is set.
				loadFace(Global.userInfo.getString("face"));

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the instance from the most recent initView, or null if none has run.
	 */
	public static com.evmetix.torronix.MineActivity getInstance() {
		return _instance;
	}


	/**
	 * Draws the image at url into the avatar view as a circle, caching it in memory and on disk so
	 * later calls for the same url can skip the download.
	 */
	public void loadFace(String url) {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true)
				.displayer(new CircleBitmapDisplayer()).build();

		ImageLoader.getInstance().displayImage(url,
				(ImageView) findViewById(R.id.account_face), options);
	}
}
