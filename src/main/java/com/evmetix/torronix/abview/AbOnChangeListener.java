/*
 * Callback that receives the new position after a scrolling selector changes.
 */
package com.evmetix.torronix.abview;

/**
 * 
 * 此类描述的是：改变滚动选择器后的监听
 * 
 */
public interface AbOnChangeListener {
	
	public void onChange(int position);
	
}
