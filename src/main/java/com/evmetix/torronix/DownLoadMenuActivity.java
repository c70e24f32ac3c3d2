/*
 * Lists every file under the shipin folder of external storage with a thumbnail and a name, and
 * plays a tapped file in VideoViewBuffer. initView collects the files recursively into fileList.
 * It then grabs a frame from each with one MediaMetadataRetriever, filling list and namelist in
 * the same order. The adapter gets these two parallel lists, and a click looks up the file in
 * fileList at the same position.
 */
package com.evmetix.torronix;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evmetix.torronix.adapter.DownLoadMenuAdpater;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DownLoadMenuActivity extends BaseActivity {

	private ListView listview;    //listview控件
	private List<Bitmap> list;    //缓存地址的缩略图
	private List<String> namelist; //名称
	/**
	 * Index i in this list, in list and in namelist all refer to the same file, because each file
	 * adds exactly one entry to each of the three.
	 */
	private ArrayList<File> fileList;   
	private DownLoadMenuAdpater adapter; //适配器

	@Override
	protected void initView() {
		super.initView();
		setContentView(R.layout.activity_downloadmenu);

		listview = (ListView) findViewById(R.id.downmenu_list); //获取组件

		list = new ArrayList<Bitmap>();
		namelist = new ArrayList<String>();
		
		// If the folder is missing, listFiles returns null in getAllFiles, so the screen shows an
		// empty list.
		String path = Environment.getExternalStorageDirectory().getPath()+"/shipin";  
		//MediaMetadataRetriever 可用来获取某个视频指定位置的图片
		MediaMetadataRetriever media = new MediaMetadataRetriever(); 
		fileList = new ArrayList<File>();
        getAllFiles(new File(path));
        for(int i=0;i<fileList.size();i++){
        	String pathall = fileList.get(i).toString();
			Log.e("aaa", new File(pathall).getName());
	        // Every file found is passed here, not just videos. A file that setDataSource can't open
	        // is listed without a thumbnail, as is one whose getFrameAtTime returns null.
	        Bitmap bitmap = null;
	        try {
	        	media.setDataSource(pathall);
	        	bitmap = media.getFrameAtTime();
	        } catch (RuntimeException e) {
	        	e.printStackTrace();
	        }
	        //每个地址获取缩略图存储
	        namelist.add(new File(pathall).getName());
	        // A null thumbnail is added as well, which keeps this list aligned with fileList.
	        list.add(bitmap);
        }
        try {
        	media.release();
        } catch (IOException e) {
        	e.printStackTrace();
        }
        
        //初始化适配器
     	adapter = new DownLoadMenuAdpater(DownLoadMenuActivity.this, list,namelist);
     	// 将前面添加的数据传入适配器
     	listview.setAdapter(adapter);
     	
     	listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    		
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {				
				String path1 = fileList.get(position).toString();
		        String name = new File(path1).getName();
		        // The player receives the full path, an empty second argument and the file name.
		        Global.openActivity(DownLoadMenuActivity.this, VideoViewBuffer.class, new String[]{path1, "", name});								
			}			
		});
	}
	//递归获取目录下的所有文件
    private void getAllFiles(File root)
    {
        // Returns null for a path that is not a readable directory, so that root adds nothing.
        File files[] = root.listFiles();
        if(files != null)
            for(File f : files){
                if(f.isDirectory())
                {               	
                	// Depth-first: a subfolder's files are added before the entries that follow it
                	// in its parent's listFiles order.
                	getAllFiles(f);	                	
                }
                else {
                        fileList.add(f);
                }
            }
    }	
	//判断是否是rmvb格式
     private Boolean getBookType(File f) {
        String name = f.getName();
        // Takes the text after the last dot and lowercases it. With no dot, lastIndexOf gives -1,
        // so the whole name is compared. Example: "clip.RMVB" gives "rmvb" and returns true.
        String end = name.substring(name.lastIndexOf(".") + 1, name.length())
                        .toLowerCase();
        if (end.equals("rmvb")) {
                return true;
        } else {
                return false;
        }
     }
}
