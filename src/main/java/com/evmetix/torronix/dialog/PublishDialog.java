/*
 * Shows a modal upload dialog that posts a new work, its text fields plus its files, as one
 * authenticated request and reports progress until the server answers. The constructor filters the
 * paths, builds the views and starts the upload at once. The request handle it keeps is what the
 * cancel button aborts. Success finishes the host PublishActivity and bumps the works count in
 * Global.userInfo, while an error shows the server's message; both close the dialog.
 */
package com.evmetix.torronix.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestHandle;
import com.evmetix.torronix.Global;
import com.evmetix.torronix.PublishActivity;
import com.evmetix.torronix.R;
import com.evmetix.torronix.http.HttpHelper;
import com.evmetix.torronix.http.HttpHelperListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PublishDialog extends Dialog {
	private ProgressBar progressBar;
	private TextView percentText, numText;
	/**
	 * Holds only the non-empty strings from the constructor argument; the upload reads this copy.
	 */
	private ArrayList<String> paths; 
	private String title, tags, desc;
	private int isVip, gold, total;
	private Context context;
	/**
	 * Null until authPost returns, so the cancel button checks it before aborting.
	 */
	private RequestHandle uploadHandle;

	/**
	 * Builds the dialog and starts uploading the non-empty paths right away.
	 */
	public PublishDialog(Context context, ArrayList<String> paths, String title, String tags, String desc,
			int isVip, int gold) {
		super(context);
		this.context = context;
		this.paths = new ArrayList<String>();
		for(int i=0; i<paths.size(); i++){
			if(paths.get(i).length() > 0)
				this.paths.add(paths.get(i));
		}
		this.total = this.paths.size();
		this.title = title;
		this.tags = tags;
		this.desc = desc;
		this.isVip = isVip;
		this.gold = gold;
		// Window features must be requested before setContentView, which follows below.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Back and outside taps don't close the dialog; only the cancel button or a server reply
		// dismisses it.
		this.setCancelable(false);
		View mView = LayoutInflater.from(getContext()).inflate(
				R.layout.dialog_publish, null);
		super.setContentView(mView);
		progressBar = (ProgressBar) mView.findViewById(R.id.progress);
		percentText = (TextView) mView.findViewById(R.id.txt_percent);
		numText = (TextView) mView.findViewById(R.id.txt_num);
		Button btn_cancel = (Button) mView.findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (uploadHandle != null) {
					uploadHandle.cancel(true);
				}
				dismiss();
			}
		});

		// This tests the unfiltered argument, so a list of only empty strings still sends the
		// request, with no files.
		if (paths.size() > 0) {
			tryStart();
		}
	}

	private void tryStart() {
		try {			
			uploadFile(paths);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void uploadFile(ArrayList<String> paths) throws Exception {
		ArrayList<File> files = new ArrayList<File>();
		for(int i=0; i<paths.size(); i++){
			File file = new File(paths.get(i));
			// Missing or zero-length files are left out without notice.
			if(file.exists() && file.length() > 0){
				files.add(file);
			}
		}
		
		HashMap<String, Object> p = new HashMap<String, Object>();
		p.put("title",title);
		p.put("tags", tags);
		p.put("description", desc);
		p.put("isvip", isVip);
		p.put("gold", gold);
		uploadHandle = new HttpHelper().authPost(null, context, "/works/add", p, files, new HttpHelperListener() {
			@Override
			public void onError(JSONObject jsonObject) throws JSONException {
				Toast.makeText(context, jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
				dismiss();
			}
			
			@Override
			public void onResult(JSONObject jsonObject) throws JSONException {
				percentText.setText("上传结束");
				Toast.makeText(context, "发布成功", Toast.LENGTH_LONG).show();
				dismiss();
				((PublishActivity)context).finish();
				// Counts the new work locally, e.g. worksnum 4 becomes 5.
				int num = Global.userInfo.getInt("worksnum");
				Global.userInfo.put("worksnum", ++num);
			}
			
			@Override
			public void onProcess(int current, int max) {
				// Truncated percentage sent, e.g. 512 of 2048 gives 25; only numText shows it,
				// while percentText gets the final message.
				int amount = (int)(((double)current)/((double)max)*100);
				numText.setText(String.valueOf(amount)+"%");
				progressBar.setProgress(amount);
			}
		});
	}
}
