/*
 * Callbacks for scroll offset, reaching the left or right edge, and scrolling stopping.
 */
package com.evmetix.torronix.abview;

/**
 * 
 * 此类描述的是：ListView滑动监听器
 * 
 * 
 */
public interface AbOnScrollListener {

	public void onScroll(int scrollY);

	public void onScrollToLeft();

	public void onScrollToRight();
    
	/**
	 * 滚动停了.
	 */
	public void onScrollStoped();
	
}
