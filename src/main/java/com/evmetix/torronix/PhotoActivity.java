/*
 * Opens the camera or an image picker at once, and turns the result into a local file. It uploads
 * that file with an authenticated post. Every outcome ends the activity: cancel, upload success
 * after storing the new face value, or upload error after showing the server message.
 */
package com.evmetix.torronix;

import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import com.evmetix.torronix.http.HttpHelper;
import com.evmetix.torronix.http.HttpHelperListener;
import com.evmetix.torronix.utils.CommonFunc;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更换头像：参数"1"拍照，"2"从相册选择；取得图片后上传 member/face，新头像地址写回 Global.userInfo。
 */
public class PhotoActivity extends BaseActivity {
	@Override
	protected void initView() {
		setContentView(R.layout.activity_photo);
		Intent intent;
		// Any argument other than "1", including none, opens the picker.
		if ("1".equals(getArg(0))) {
			intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		} else {
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
		}
		// Request code 1 is not checked in onActivityResult, which treats any result as the photo.
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancel or empty result closes the activity without uploading.
		if (resultCode != RESULT_OK || data == null) {
			finish();
			return;
		}
		File file;
		if (data.getData() != null) {
			// A picked image arrives as a URI, which CommonFunc turns into a file path.
			file = new File(CommonFunc.getFileByUri(this, data.getData()));
		} else {
			// 拍照未指定输出时只返回缩略图
			file = new File(getCacheDir(), "face.jpg");
			try {
				FileOutputStream out = new FileOutputStream(file);
				((Bitmap) data.getExtras().get("data")).compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		ArrayList<File> files = new ArrayList<File>();
		files.add(file);
		new HttpHelper().authPost(null, this, "member/face", null, files, new HttpHelperListener() {
			public void onResult(JSONObject obj) throws JSONException {
				Global.userInfo.put("face", obj.getString("data"));
				finish();
			}

			public void onError(JSONObject obj) throws JSONException {
				showMsg(obj.getString("msg"));
				finish();
			}

			public void onProcess(int cur, int count) {
			}
		});
	}
}
