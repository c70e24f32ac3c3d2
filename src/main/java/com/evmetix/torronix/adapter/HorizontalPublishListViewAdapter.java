/*
 * Feeds a horizontal list of publish slots, where each slot is either an add button (empty title)
 * or a chosen media thumbnail with a delete badge. The title list sets the count and the slot
 * type, while a parallel bitmap list, supplied through bindData, gives the thumbnail for the same
 * position. Taps on a slot and on its delete badge go, with the position, to the
 * PublisbItemListener given at construction. Slot 0 is treated as the video slot and all later
 * slots as image slots.
 */
package com.evmetix.torronix.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evmetix.torronix.Global;
import com.evmetix.torronix.R;

import java.util.ArrayList;

import org.json.JSONException;

public class HorizontalPublishListViewAdapter extends BaseAdapter {

	 /**
	  * Caches the row's child views on the row's tag so recycled rows skip findViewById.
	  */
	 public static class ViewHolder {  
         public ImageView addImg;
         public ImageView img;
         public ImageView playImg;
         public ImageView delImg;
         public RelativeLayout rContent;
         public TextView txtTag;
	 }
	
	 private PublisbItemListener publisbItemListener;
	 private Context mContext;// 运行上下文
	 private LayoutInflater mInflater;// 视图容器
	 private ArrayList<String> mTitles;
	 /**
	  * Set only by bindData; any position with a non-empty title needs a bitmap at the same index
	  * here.
	  */
	 private ArrayList<Bitmap> mBitmaps;
	 
	 public  int vipl = 0;//vip 等级
	 private int selectIndex = -1;
	 /**
	  * When true, the add-slot hints show size limits read from the user's vipconfig instead of
	  * the fixed defaults.
	  */
	 public Boolean isCheck = false;
	 
	 @Override
	 public int getCount() {
		 return mTitles.size();
	 }
	
	 @Override
	 public Object getItem(int position) {
		 return position;
	 }
	
	 @Override
	 public long getItemId(int position) {
		 return position;
	 }
	 
	 public HorizontalPublishListViewAdapter(Context context,ArrayList<String> data,PublisbItemListener publisbItemListener) {
		 mContext = context;
		 mTitles = data;
		 this.publisbItemListener = publisbItemListener;
		 mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		 
	 }
	 /**
	  * Replaces both lists without refreshing, so the caller must call notifyDataSetChanged
	  * afterwards; both lists must be indexed alike.
	  */
	 public void bindData(ArrayList<String> data,ArrayList<Bitmap> bitmaps){
		 mTitles = data;
		 mBitmaps = bitmaps;
	 }
	 @Override
	 public View getView(final int position, View convertView, ViewGroup parent) {
		 
		 ViewHolder holder;  
         if (convertView == null) {  
             holder = new ViewHolder();  
             convertView = mInflater.inflate(  
            		 R.layout.horizontal_publish_list_item, null);  
                  
             holder.addImg = (ImageView)convertView.findViewById(R.id.add_img);
             holder.img = (ImageView)convertView.findViewById(R.id.img);
             holder.playImg = (ImageView)convertView.findViewById(R.id.play_img);
             holder.delImg = (ImageView)convertView.findViewById(R.id.del_img);
             holder.rContent = (RelativeLayout)convertView.findViewById(R.id.rContent);
             holder.txtTag =(TextView)convertView.findViewById(R.id.txt_tag);
             convertView.setTag(holder);  
         } else {  
             holder = (ViewHolder) convertView.getTag();  
         }  
		 // Selection is set again on every bind because a recycled row may carry the state of
		 // another position.
		 if (position == selectIndex)
      	    	convertView.setSelected(true);
         else
         {
         	convertView.setSelected(false);
         }
		 // Alpha runs from 0 to 255, so 50 leaves the add icon's background about one fifth
		 // opaque.
		 holder.addImg.getBackground().setAlpha(50);
         
         int maxImgSize = 0;
       int maxVodSize = 0;
       // The limits are divided by 1024 below with integer division, e.g. maxvodesize 20480 shows
       // 20M and 1500 shows 1M; if a key is missing, that limit and any read after it stay 0,
       // giving a 0M hint.
       try {
           maxImgSize=Global.userInfo.getJSONObject("vipconfig").getInt("maxfilesize");
           maxVodSize=Global.userInfo.getJSONObject("vipconfig").getInt("maxvodesize");
       } catch (JSONException e2) {
           e2.printStackTrace();
       }
         // 空标题为添加按钮：第一格添加视频，其它格添加图片
		 if (mTitles.get(position).length()==0) {
			 
			 holder.addImg.setVisibility(View.VISIBLE);
			 holder.img.setVisibility(View.GONE);
			 holder.playImg.setVisibility(View.GONE);
			 holder.delImg.setVisibility(View.GONE);
			 holder.txtTag.setVisibility(View.VISIBLE);
			
			 if (position==0) {
				 holder.addImg.setBackgroundResource(R.drawable.ic_new_video);
				 if (!isCheck)
				 {
					 holder.txtTag.setText("单个视频不超过20M");
				 }
				 else
				 {
					 holder.txtTag.setText("单个视频不超过"+maxVodSize/1024+"M");
				 }
			}
			 else
			{
				 holder.addImg.setBackgroundResource(R.drawable.ic_new_image);
				 if (!isCheck)
				 {
					 holder.txtTag.setText("单张图片不超过1024KB");
				 }
				 else
				 {
					 holder.txtTag.setText("单张图片不超过"+maxImgSize/1024+"M");
				 }
			}
			
       	 	
		}
		 else
		{
	       	 holder.addImg.setVisibility(View.GONE);
	       	 holder.img.setVisibility(View.VISIBLE);
	       	 holder.delImg.setVisibility(View.VISIBLE);
	       	 holder.txtTag.setVisibility(View.GONE);
					// 删除图片
					holder.delImg.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								if (publisbItemListener!=null) {
									publisbItemListener.onDel(position);
								}
							}
					});
					// Only slot 0 shows the play overlay, marking it as the video thumbnail.
					if (position==0) {
						 holder.img.setImageBitmap(mBitmaps.get(position));
						 holder.playImg.setVisibility(View.VISIBLE);
					}
					else
					{
						 holder.img.setImageBitmap(mBitmaps.get(position));
						 holder.playImg.setVisibility(View.GONE);
					}
		}
		 //设置点击事件
		 holder.rContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (publisbItemListener!=null) {
					publisbItemListener.onItemClick(position);
				}
			}
		 });
	
        return convertView;
	 }
	 /**
	  * Takes effect only when rows are next bound, e.g. after notifyDataSetChanged; -1 selects
	  * none.
	  */
	 public void setSelectIndex(int i){  
	        selectIndex = i;  

	    }


}
