/*
 * Builds the publish screen, where a user picks one video and several images, adds tags, a title,
 * a description and a price, and passes them to a publish dialog. Two parallel lists hold the
 * chosen file paths and their thumbnails: slot 0 is the video, later slots are images, and an
 * empty string marks a slot still to fill. Tapping an empty slot launches a picker, and
 * onActivityResult checks the result's size before the lists grow and the adapter is rebound. The
 * VIP checkbox switches the size caps between fixed defaults and values taken from the user's
 * vipconfig. pubClick validates the form before showing the dialog.
 */
package com.evmetix.torronix;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.evmetix.torronix.adapter.HorizontalPublishListViewAdapter;
import com.evmetix.torronix.adapter.PublisbItemListener;
import com.evmetix.torronix.dialog.PublishDialog;
import com.evmetix.torronix.http.HttpHelper;
import com.evmetix.torronix.http.HttpHelperListener;
import com.evmetix.torronix.utils.CommonFunc;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PublishActivity extends BaseActivity {

	 private HorizontalListView hListView;
     private HorizontalPublishListViewAdapter hListViewAdapter;
     
     private EditText txt_tags; //标签添加的编辑框
     
     private TextView tagText1;  //预创建标签1
     private TextView tagText2;     //标签2
     private TextView tagText3;     //标签3
     private TextView tagText4;     //标签4
     
     private CheckBox vipCheck;   //vip复选框
     
     /**
      * Slot that the pending picker result will fill. It is set just before startActivityForResult
      * and read back in onActivityResult.
      */
     private int selectIndex;
     /**
      * Paths of the chosen files, kept index-aligned with selectedBitmaps. Slot 0 is the video,
      * slots 1 and up are images, and "" marks an unfilled slot.
      */
     private ArrayList<String> selecteds;
     private ArrayList<Bitmap> selectedBitmaps;
     private JSONObject vipConfig;
     private int vipleve;
     private TextView xieyi_Text;
     private EditText goldText;         //金豆数
     
     private  int maxGold;   //最高价格
     private  int maxImgSize; //图片的大小
     private  int maxVodSize; //视频的大小
     
     /**
      * Size caps in megabytes, compared against the picked file. These defaults apply while the
      * VIP box is unchecked.
      */
     private int maxImgSizeto=1; //图片的最大大小
     private int maxVodSizeto=20; //视屏的最大大小
    
     /**
      * Caps the number of image slots: a new empty slot is appended only while fewer than this
      * many image slots exist.
      */
     private  int maxImgNum;   //最多上传文件的数目
     
     private  int count;   //图片数目
     
     
     private Boolean ischeck=false;              //check状态的标记
     
     //每个选项对应的点击事件，点击对应的预创建标签，把标签内容追加到文本编辑框中
     private View.OnClickListener listener = new View.OnClickListener() {

			// Appends the tapped tag followed by a comma, adding a separator only when the
			// existing text lacks one. For example, "a" plus tag "b" gives "a,b,", empty text
			// gives "b,", and "a," gives "a,b,". Views are told apart by identity, not by the
			// numeric tags set on them.
			@Override
			public void onClick(View v) {
				String add;
				String tx=txt_tags.getText().toString();
				add= ",";
				if (v.equals(tagText1)) {

					add = tagText1.getText().toString() + add;
				}
				if (v.equals(tagText2)) {

					add = tagText2.getText().toString() + add;

				}
				if (v.equals(tagText3)) {

					add = tagText3.getText().toString() + add;
				}
				if (v.equals(tagText4)) {

					add = tagText4.getText().toString() + add;
				}

				txt_tags.setText(tx + (tx.length() == 0 || tx.endsWith(",") ? "" : ",") + add);
			}

		};
    

    /**
     * Finds the views, fetches hot tags, reads VIP limits from Global.userInfo, seeds two empty
     * slots, and wires up the adapter, the checkbox and the price field.
     */
    protected void initView() {
        setContentView(R.layout.activity_publish);
        
        
        
        hListView = (HorizontalListView) findViewById(R.id.horizon_listview);
        vipCheck= (CheckBox) findViewById(R.id.ck_vip);
        
        xieyi_Text= (TextView) findViewById(R.id.xy_txt);
        xieyi_Text.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG );
        
        tagText1=(TextView) findViewById(R.id.bq_1);
        tagText2=(TextView) findViewById(R.id.bq_2);
        tagText3=(TextView) findViewById(R.id.bq_3);
        tagText4=(TextView) findViewById(R.id.bq_4);
        txt_tags=(EditText) findViewById(R.id.txt_tags);
        
        HashMap<String, Object> params = new HashMap<String, Object>();
        
        // Asks the server for four popular tags. onResult reads indices 0 to 3, so a data array
        // shorter than four makes getString throw JSONException out of onResult.
        params.put("num", 4);

        new HttpHelper().post(this, "works/hottags", params, new HttpHelperListener() {
            public void onResult(JSONObject obj) throws JSONException {
            	 JSONArray arr = obj.getJSONArray("data");
            	 tagText1.setText(arr.getString(0));
            	 tagText2.setText(arr.getString(1));
            	 tagText3.setText(arr.getString(2));
            	 tagText4.setText(arr.getString(3));
            	
            }
            public void onError(JSONObject obj) throws JSONException {
            }

            @Override
            public void onProcess(int cur, int count) {
            }
        });
        
        //给预创建标签设置标签（存放位置），对应的按钮设置点击事件
        tagText1.setTag(1);
        tagText2.setTag(2);
        tagText3.setTag(3);
        tagText4.setTag(4);
        tagText1.setOnClickListener(listener);
        tagText2.setOnClickListener(listener);
        tagText3.setOnClickListener(listener);
        tagText4.setOnClickListener(listener);
        
	   
        
        xieyi_Text.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openActivity(AgreementActivity.class, new String[]{"null","postagreement "});
				
			}
		});
        
        
        try {
               // Without a logged-in user, vipleve stays 0, so checking the VIP box is later
               // refused.
               if(Global.userInfo !=null){
               vipConfig= Global.userInfo.getJSONObject("vipconfig");
               
               vipleve=vipConfig.getInt("vip");
               }
        } catch (JSONException e1) {
               e1.printStackTrace();
        }

        selecteds = new ArrayList<String>();
        selectedBitmaps = new ArrayList<Bitmap>();
        // Starts with two slots, one for video and one for an image, both empty.
        for (int i = 0; i < 2; i++) {
            selecteds.add("");
            selectedBitmaps.add(null);
        }
        hListViewAdapter = new HorizontalPublishListViewAdapter(this, selecteds, new PublisbItemListener() {
            public void onItemClick(int index) {
                // Only an empty slot opens a picker. Slot 0 asks for a video with request code 1,
                // and any other slot asks for an image with request code 2; onActivityResult uses
                // that code to choose which limit to check.
                if (selecteds.get(index).length() == 0) {
                    selectIndex = index;
                    if (index == 0) {
                        Intent intent = new Intent();
                        intent.setType("video/*");
                        intent.setAction(Intent.ACTION_GET_CONTENT);
                        startActivityForResult(intent, 1);
                    } else {
                        Intent intent = new Intent();
                        intent.setType("image/*");
                        intent.setAction(Intent.ACTION_GET_CONTENT);
                        startActivityForResult(intent, 2);
                    }
                } else {
                    if (index != 0) {
                        ArrayList<String> arr = new ArrayList<String>();
                        for (int i = 1; i < selecteds.size(); i++) {
                            if (selecteds.get(i).length() > 0) {
                                arr.add(selecteds.get(i));
                            }
                        }
                        String[] ss = new String[arr.size()];
                        for (int i = 0; i < arr.size(); i++) {
                            ss[i] = arr.get(i);
                        }
                    }
                }
            }

            public void onDel(int index) {
                // Slot 0, and slot 1 while only two slots exist, are blanked rather than removed,
                // so the video slot and one image slot always remain. Other image slots are
                // removed from both lists together to keep them aligned.
                if (index == 0) {
                    selecteds.set(index, "");
                    selectedBitmaps.set(index, null);
                } else if (index == 1) {
                    if (selecteds.size() == 2) {
                        selecteds.set(index, "");
                        selectedBitmaps.set(index, null);
                    } else {
                        selecteds.remove(index);
                        selectedBitmaps.remove(index);
                    }
                } else {
                    selecteds.remove(index);
                    selectedBitmaps.remove(index);
                }
                // Rebinds both lists so the adapter reflects the changed slot count.
                hListViewAdapter.bindData(selecteds, selectedBitmaps);
                hListViewAdapter.notifyDataSetChanged();
            }
        });
        
        
        
        try {
              maxGold=Global.userInfo.getJSONObject("vipconfig").getInt("price");
              maxImgSize=Global.userInfo.getJSONObject("vipconfig").getInt("maxfilesize");
              maxVodSize=Global.userInfo.getJSONObject("vipconfig").getInt("maxvodesize");
              maxImgNum=Global.userInfo.getJSONObject("vipconfig").getInt("maximgnum");
        } catch (JSONException e) {
              e.printStackTrace();
        }
        
        vipCheck .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		           count=hListViewAdapter.getCount();    //获取到图片的数目
		           
		           if(isChecked){

		   
		                  // A non-VIP user is refused. setChecked(false) fires this listener again
		                  // with isChecked false, which runs the else branch and restores the
		                  // default limits.
		                  if (vipleve == 0) {

		                         showMsg("请先开通vip");
		                         vipCheck.setChecked(false);
		                  }else {
		                         hListViewAdapter.isCheck=isChecked;
		                         hListViewAdapter.notifyDataSetChanged();
		                          // Divides the vipconfig values by 1024 with integer division, so
		                          // 5120 yields 5 and 1500 yields 1. The result is compared with
		                          // the file size in megabytes.
		                          maxImgSizeto=maxImgSize/1024;
		                          maxVodSizeto=maxVodSize/1024;
		                  }
		           }else{
		        	   // Unchecking resets the adapter's VIP state and restores the 1 MB image cap
		        	   // and the 20 MB video cap.
		        	   hListViewAdapter.isCheck=isChecked;
		        	   hListViewAdapter.notifyDataSetChanged();
		        	   hListViewAdapter.vipl=0;
		        	   maxImgSizeto=1;
		        	   maxVodSizeto=20;
		           }
		           
		    }
		});
        
        
        hListView.setAdapter(hListViewAdapter);
        hListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            }

        });
        
        goldText=(EditText) findViewById(R.id.txt_gold);
        
        try {
            maxGold=Global.userInfo.getJSONObject("vipconfig").getInt("price");
            maxImgSize=Global.userInfo.getJSONObject("vipconfig").getInt("maxfilesize");
            maxVodSize=Global.userInfo.getJSONObject("vipconfig").getInt("maxvodesize");
            maxImgNum=Global.userInfo.getJSONObject("vipconfig").getInt("maximgnum");
      } catch (JSONException e) {
            e.printStackTrace();
      }
        
        goldText.addTextChangedListener(textWatcher);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any non-OK result, such as a cancelled picker, leaves the slots untouched.
        if (resultCode == Activity.RESULT_OK) {
            Uri u = data.getData();
            // Decoded only to check image dimensions and not used for video. getBitmapFromUri
            // returns null when decoding fails.
            Bitmap bmp = this.getBitmapFromUri(u);

            String path = CommonFunc.getFileByUri(this, u);
            File f = new File(path);
            
            long size =CommonFunc.getFileSize(f);
            
            Log.e("f.length()",f.length()+"");
            
            // Converts bytes to megabytes. For example, 3,145,728 bytes gives 3.0, which passes a
            // 20 MB video cap but fails the default 1 MB image cap.
            double s = size / (1024.0 * 1024);
            
            if (requestCode == 1) {
                if (s > this.maxVodSizeto) {
            	      showMsg("视频大小超出限制");
            	      return ;
                }
            } else if (requestCode == 2) {
                if(bmp==null){
                	showMsg("图片无法读取");
                	return;
                }
                // Images need both sides to be at least 600 pixels, so an 800x500 image fails on
                // height.
                if(bmp.getWidth()<600||bmp.getHeight()<600){
                	showMsg("图片的宽和高不能小于600");
                	return;
                }
                if (s > this.maxImgSizeto) {
            	   showMsg("图片大小超出限制");
            	   return ;
                }
            }
            // Only an accepted file reaches this point. Video slots get a frame thumbnail, and
            // image slots get a bitmap loaded from the path.
            selecteds.set(selectIndex, path);
            if (selectIndex == 0) {
                selectedBitmaps.set(selectIndex, CommonFunc.getVideoThumbnail(path));
            } else {
                selectedBitmaps.set(selectIndex, CommonFunc.getLoacalBitmap(path));
            }
            // Grows the list only when the last slot was just filled. With maxImgNum 3, the list
            // goes from 2 to 3 to 4 slots and then stops, because at size 4 the check 3 < 3 fails;
            // that leaves one video slot and three image slots.
            if (selectIndex == selecteds.size() - 1&&(selecteds.size()-1)<maxImgNum) {
                selecteds.add("");
                selectedBitmaps.add(null);
            }
            hListViewAdapter.bindData(selecteds, selectedBitmaps);
            hListViewAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns null on any decoding exception, so the caller can reject the pick with a message.
     */
    private Bitmap getBitmapFromUri(Uri uri) {
        try {
            return MediaStore.Images.Media.getBitmap(this.getContentResolver(), uri);
        } catch (Exception e) {
            Log.e("[Android]", e.getMessage());
            Log.e("[Android]", "目录为：" + uri);
            e.printStackTrace();
            return null;
        }
    }

    public void pubClick(View v) {
        dialog();
    }

    private void dialog() {
        // Counts filled slots, skipping empty strings.
        int count = 0;
        for (int i = 0; i < selecteds.size(); i++) {
            if (selecteds.get(i).length() > 0) {
                count++;
            }
        }
        if (count == 0) {
            showMsg("请选择上传的资源");
        } else {
            String title = ((EditText) findViewById(R.id.txt_title)).getText().toString();
            String tags = ((EditText) findViewById(R.id.txt_tags)).getText().toString();
            String desc = ((EditText) findViewById(R.id.txt_desc)).getText().toString();
            String gold = ((EditText) findViewById(R.id.txt_gold)).getText().toString();
            // Title, tags and description are checked in that order, and only the first missing
            // one is reported.
            if (title.length() == 0) {
                showMsg("请输入标题");
            } else if (tags.length() == 0) {
                showMsg("请输入标签");
            } else if (desc.length() == 0) {
                showMsg("请输入描述");
            } else {
                // An empty price means free, or 0. Anything above the vipconfig price cap is
                // refused.
                int igold = 0;
                if (gold.length() > 0) {
                    igold = Integer.valueOf(gold);
                }
                if(igold>maxGold){
                    showMsg("价格不能高于"+maxGold +"金豆");
                }else{
                    // The VIP flag is sent as 1 or 0. The full slot list, including empty strings,
                    // goes to the dialog.
                    int isv = ((CheckBox) findViewById(R.id.ck_vip)).isChecked() == true ? 1 : 0;
                    PublishDialog dlg = new PublishDialog(this, selecteds, title, tags, desc, isv, igold);
                    dlg.show();
                }
            }
        }
    }
 
    
    /**
     * Attached to the price field in initView; all three callbacks are empty.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        
        
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            
        }
        
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            
        }
        
        @Override
        public void afterTextChanged(Editable s) {
            
        }
    };

    /**
     * Recycles every held thumbnail and nulls its slot, so the bitmap memory can be released once
     * the screen is gone.
     */
    protected void onDestroy() {
        super.onDestroy();
        for (int i = 0; i < selectedBitmaps.size(); i++) {
            if (selectedBitmaps.get(i) != null) {
                selectedBitmaps.get(i).recycle();
                selectedBitmaps.set(i, null);
            }
        }
        System.gc();
    }
}
