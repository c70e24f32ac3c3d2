package com.evmetix.torronix.abview;

/**
 * 
 * 此类描述的是：数据项点击监听器
 * 
 */
public interface AbOnItemClickListener {
	
	/** 每一个数据项的点击事件 */
	public abstract void onClick(int position) ;
   
}
