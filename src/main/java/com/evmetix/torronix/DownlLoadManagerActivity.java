/*
 * Downloads the URL passed as the first activity argument into a folder on external storage, shown
 * as a single list row named by the second argument. Tapping start runs DownloadTask, which reuses
 * or creates a Downloader keyed by the URL, reads its LoadInfo off the UI thread, then adds a
 * horizontal progress bar and starts the download. The Downloader posts byte counts to mHandler as
 * what == 1 with the URL in obj. When the bar reaches its maximum, the handler drops the bar and
 * the Downloader and replaces start and pause with a play button. Pause finds the Downloader by
 * the same URL key.
 */
package com.evmetix.torronix;

import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evmetix.db.Downloader;
import com.evmetix.db.LoadInfo;
import com.evmetix.torronix.adapter.DownLoadAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownlLoadManagerActivity extends BaseActivity{	
		private String downloadUrl = "";
		/**
		 * Default only; createSDCardDir swaps it for the external storage folder when storage is
		 * mounted, and the local file becomes this path plus the row's resource name.
		 */
		private static  String SD_PATH = "/mnt/sdcard/";
		private ListView listview;
		private String title;
		/**
		 * Synchronized because doInBackground reads and fills it on a worker thread while the
		 * handler and pauseDownload use it on the main thread.
		 */
		private Map<String,Downloader> downloaders = Collections.synchronizedMap(new HashMap<String,Downloader>());//缓存下载器
		private Map<String,ProgressBar> progressBars = new HashMap<String,ProgressBar>();//缓存进度条
		/**
		 * Created with no looper argument, so it runs on the thread that builds the activity,
		 * which lets it touch views directly.
		 */
		private Handler mHandler= new Handler(){
				public void handleMessage(Message msg) {
					if(msg.what==1){
						String url = (String)msg.obj;
						int length = msg.arg1;
						ProgressBar progressBar = progressBars.get(url);
						if(progressBar!=null){
							// arg1 is added to the current progress, not set as a position: with
							// max 1000, messages of 400, 400 and 200 reach 1000 on the third.
							progressBar.incrementProgressBy(length);//累加进度			             
				             // Completion fires only when the running sum lands exactly on the
				             // maximum set from LoadInfo.
				             if(progressBar.getProgress() == progressBar.getMax()){
				            	 // The bar was added to the row's outer layout in showProgress, so
				            	 // its parent holds the name view and the buttons.
				            	 LinearLayout lm = (LinearLayout)progressBar.getParent();
				            	 TextView resouceName=(TextView)lm.findViewById(R.id.tv_resouce_name);
				            	 showMsg("["+resouceName.getText()+"]下载完成！");
				            	
				            	 // Bar and Downloader are removed from both maps, so a later start
				            	 // for the same URL creates a new Downloader and a new bar.
				            	 lm.removeView(progressBar);
                                 progressBars.remove(url);
                                 downloaders.get(url).delete(url);
                                 //初始化下载器
                                 downloaders.get(url).reset();
                                 //释放下载器
                                 downloaders.remove(url);                                                               
                                 Button btn_start=(Button)lm.findViewById(R.id.btn_start);
                                 final Button btn_pause=(Button)lm.findViewById(R.id.btn_pause);
                                 Button btn_bofang=(Button)lm.findViewById(R.id.btn_bofang);
                                 btn_pause.setVisibility(View.GONE);
                                 btn_start.setVisibility(View.GONE);
                                 btn_bofang.setVisibility(View.VISIBLE);                             
                           	  btn_bofang.setOnClickListener(new View.OnClickListener(){
                           		 @Override
								public void onClick(View arg0) {
                               		// Passes two empty strings and the resource name, then closes
                               		// this screen.
                               		Global.openActivity(DownlLoadManagerActivity.this, VideoViewBuffer.class, new String[]{"", "",resouceName.getText().toString() });
                                    finish();
								}															  
                           	  });	  						 
				             }
						}
					}
				}
		};
				@Override
				protected void initView() {
					setContentView(R.layout.activity_downloadmanager);	
				
					listview = (ListView)findViewById(R.id.down_list);
					title=getArg(1);
					createSDCardDir();
					showListView("name",title);
					// Without a first argument downloadUrl stays empty and is still used as the
					// map key.
					if(getArg(0)!=null){
						downloadUrl=getArg(0);					
					}							
					
				}
				public void createSDCardDir(){
					 // The folder is only made when storage is mounted; otherwise SD_PATH keeps
					 // its default.
					 if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){ 
					 Environment.getExternalStorageDirectory();
				     String sdcardDir =Environment.getExternalStorageDirectory()+"/shipin";
				     //得到一个路径，内容是sdcard的文件夹路径和名字 
				     File dir = new File(sdcardDir); 
				     if(!dir.exists()){ 
				     //若不存在，创建目录
				     dir.mkdirs(); 
				     } 
				     if(!SD_PATH.equals("/mnt/sdcard/shipin/")){
				    	 SD_PATH=Environment.getExternalStorageDirectory()+"/shipin/";
				     }			     
				}
				}
		/**
		 * Builds a one-element list whose only map holds the given key and value, so the adapter
		 * shows exactly one row.
		 */
		private void showListView(String name,String value){
			List<Map<String, String>> data = new ArrayList<Map<String, String>>();  
		    Map<String, String> map =new HashMap<String, String>();  
		    map.put(name,value);  
		    data.add(map);  
		    DownLoadAdapter adapter = new DownLoadAdapter(DownlLoadManagerActivity.this,data);	
		    listview.setAdapter(adapter);  //默认填充一个
	    }		
	  public void startDownload(View v){  
		    				
		  // v is the tapped start button; its parent row holds the resource name used for the file
		  // name.
		  LinearLayout ll=(LinearLayout)v.getParent();
		  TextView tv=(TextView)ll.findViewById(R.id.tv_resouce_name);
		  String resouceName=tv.getText().toString();
		  String urlstr = downloadUrl;//得到下载地址
	      String localfile =SD_PATH+resouceName;//存储路径
	      // Passed as a string because AsyncTask params are all strings; doInBackground parses it
	      // back to an int.
	      String threadcount = "4";//开启4个线程下载
	      DownloadTask downloadTask = new DownloadTask(v);
	      downloadTask.execute(new String[]{urlstr,localfile,threadcount});
	    }    
	  class  DownloadTask extends AsyncTask<String,Integer,LoadInfo>{
		  Downloader downloader = null;
		  View v=null;
		  String urlstr = null; 
		  public DownloadTask(View v){
			  this.v=v;
		  }		  
		  /**
		   * Runs on the main thread before doInBackground, swapping start for pause straight away.
		   */
		  protected void onPreExecute() {		
			 Button btn_start=(Button)((View) v.getParent()).findViewById(R.id.btn_start);
			  Button btn_pause=(Button)((View) v.getParent()).findViewById(R.id.btn_pause);
			  btn_start.setVisibility(View.GONE);
			  btn_pause.setVisibility(View.VISIBLE);
		
		}						  
	@Override
	    protected LoadInfo doInBackground(String... params) {
		urlstr = params[0];
		String localfile=params[1];
		int threadcount = Integer.parseInt(params[2]);	    
		// Reusing the stored Downloader keeps its state across pause and resume for the same URL.
		downloader = downloaders.get(urlstr);
		if(downloader==null){ 
			//开始下载  
	    	downloader = new Downloader(urlstr, localfile, threadcount,DownlLoadManagerActivity.this, mHandler);
			downloaders.put(urlstr, downloader);
		}		   
	        if(downloader.isdownloading()){	       
		    // Returning null makes onPostExecute skip everything, so a second tap during a
		    // download starts nothing new.
		    return null;
	        }	
		return downloader.getDownloaderInfors();		
	}  	
	@Override
	protected void onPostExecute(LoadInfo loadInfo) {
		if(loadInfo!=null){ 			
			showProgress(loadInfo,urlstr,v);
			// The bar is added before download() begins so the handler's first progress message
			// finds it in progressBars.
			downloader.download();
		}	
	}	  
  }
	
	private void showProgress(LoadInfo loadInfo,String urlstr,View v) {
		// On resume the cached bar is kept with its progress; a new bar starts at the completed
		// amount from LoadInfo, so only new bytes are added afterward.
		ProgressBar bar=progressBars.get(urlstr);
		if(bar==null){ //如果是空的 那么就新创建
			bar=new ProgressBar(DownlLoadManagerActivity.this,null,android.R.attr.progressBarStyleHorizontal); 
	        bar.setMax(loadInfo.getFileSize());//设置最大值
	        bar.setProgress(loadInfo.getComplete());//显示当前值
	        progressBars.put(urlstr,bar);//把新创建的进度条放到缓存中	        
			// Full width and 5 pixels high.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 5);
			//获取两层父对象
			LinearLayout llpar=(LinearLayout)((LinearLayout)v.getParent()).getParent();		
			llpar.addView(bar, params);		
		}		
	  }
		
	/*
	 * 暂停下载
	 */
	public void pauseDownload(View v){ 
		LinearLayout lm = (LinearLayout)v.getParent();
		TextView tv=(TextView)lm.findViewById(R.id.tv_resouce_name);
		String urlstr = downloadUrl;			
		// the downloader is stored by the start's background task; till then the tap is ignored
		if(downloaders.get(urlstr) == null) return;
		// Pauses first, then swaps the pause button back to start.
		downloaders.get(urlstr).pause();
		Button btn_start=(Button)((View) v.getParent()).findViewById(R.id.btn_start);
		  Button btn_pause=(Button)((View) v.getParent()).findViewById(R.id.btn_pause);
		  btn_pause.setVisibility(View.GONE);
		  btn_start.setVisibility(View.VISIBLE);
	}


	
}
