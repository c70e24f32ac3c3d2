/*
 * Lists users with avatar, nickname, mood and a follow button whose background follows each row's
 * state. Tapping the button posts the row's uid as touid to "/member/follower" through
 * HttpHelper.authPost. On success, type "1" increments followernum in Global.userInfo and shows a
 * follow message; other types show an unfollow message. A FansActivity host then reloads through
 * initData, while other hosts flip the row's state locally, and the list is refreshed.
 */
package com.evmetix.torronix.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evmetix.torronix.CircleImageView;
import com.evmetix.torronix.FansActivity;
import com.evmetix.torronix.Global;
import com.evmetix.torronix.R;
import com.evmetix.torronix.http.HttpHelper;
import com.evmetix.torronix.http.HttpHelperListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FansViewAdapter extends BaseAdapter {
	private List<JSONObject> list = new ArrayList<JSONObject>();
	private Context context;
	/**
	 * "1" selects follow behaviour; any other value selects unfollow.
	 */
	private String type;
	private DisplayImageOptions options;
	public FansViewAdapter(Context context, List<JSONObject> list,String type) {
		this.context = context;
		this.list = list;
		this.type=type;
		// Avatars are cached in memory and on disk by the image loader.
		options=new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {

		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Holder holder;
		// Stays empty when "face" is missing, which makes the avatar get cleared below.
		String url="";

		try {
			url = list.get(position).getString("face");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.fans_list_item, null);
			holder = new Holder();
			holder.txtNickName = (TextView) convertView.findViewById(R.id.txt_nickname);
			holder.txtDetail = (TextView) convertView.findViewById(R.id.txt_detail);
			holder.optImg=(ImageView) convertView.findViewById(R.id.opt_img);
			holder.cirFace=(CircleImageView) convertView.findViewById(R.id.account_face);
			if (type.equals("1")){
				holder.optImg.setBackgroundResource(R.drawable.btn_fans_state1);
			}
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// recycled rows must show and act on the current position
		if (!url.equals("")){
		ImageLoader.getInstance().displayImage(url, holder.cirFace, options);}
		else {
			// Cancelling the pending load keeps a recycled row from later showing the previous
			// row's avatar.
			ImageLoader.getInstance().cancelDisplayTask(holder.cirFace);
			holder.cirFace.setImageDrawable(null);
		}
		// A new listener is attached on every bind, so it captures the current position rather
		// than the one the row was created for.
		holder.optImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i("aaaaaaaaa","aaaaaaaaaaaaaaaaaaaaaa"+position);
				final HashMap<String, Object> p = new HashMap<String, Object>();
				try {
					// A missing uid leaves touid out, and the request is still sent.
					p.put("touid", list.get(position).getString("uid"));
					Log.e("touid" ,list.get(position).getString("uid"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				HttpHelper http = new HttpHelper();
				http.authPost(context, "/member/follower", p, new HttpHelperListener() {
					// A FansActivity reloads its data; elsewhere the row's state flips.
					@Override
					public void onResult(JSONObject jsonObject) throws JSONException {
						if (type.equals("1")) {
							// For example, followernum 5 is stored back as 6; a missing field
							// throws out of onResult before the toast.
							int num = Global.userInfo.getInt("followernum");
							Global.userInfo.put("followernum", ++num);
							Toast.makeText(context, "关注成功", Toast.LENGTH_SHORT).show();
						}
						else {
							Toast.makeText(context, "已成功取消关注", Toast.LENGTH_SHORT).show();
						}
						if (context instanceof FansActivity)
							((FansActivity)context).initData();
						else
							list.get(position).put("state", list.get(position).getString("state").equals("0") ? "1" : "0");
						notifyDataSetChanged();
					}
					@Override
					public void onProcess(int current, int size) {

					}
					@Override
					public void onError(JSONObject jsonObject) throws JSONException {
						// The server's "msg" field is shown as the error text.
						Toast.makeText(context, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
		final JSONObject obj = list.get(position);
		try {
			holder.txtNickName.setText(obj.getString("nickname"));
			holder.txtDetail.setText(obj.getString("mood"));
			// State "0" gets one background and any other state gets the other, on every bind.
			if (obj.getString("state").equals("0")) {
				holder.optImg.setBackgroundResource(R.drawable.btn_fans_state4);
			}
			else {
				holder.optImg.setBackgroundResource(R.drawable.btn_guanzhu1);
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
		CircleImageView cirFace;
		TextView txtNickName;
		TextView txtDetail;
		ImageView optImg;
	}
}
