/*
 * Adapts AutoListView to one IXListViewListener. Refresh events go straight to the listener.
 * Load-more is wired to onLoadMore only while pull-load is enabled and a listener is set.
 */
package com.evmetix.torronix.waterfall;

import android.content.Context;
import android.util.AttributeSet;

import com.evmetix.torronix.AutoListView;

/**
 * 首页作品流：下拉刷新、上拉加载更多的列表（单列）。
 */
public class XListView extends AutoListView {

	public interface IXListViewListener extends AutoListView.OnRefreshListener {
		public void onLoadMore();
	}

	private boolean mPullLoad;
	private IXListViewListener mListener;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 是否可以加载更多（显示表尾） */
	public void setPullLoadEnable(boolean enable) {
		mPullLoad = enable;
		// Re-applies the stored listener so the new flag takes effect on the load listener at
		// once, whichever of the two setters is called first.
		setXListViewListener(mListener);
	}

	public void setXListViewListener(final IXListViewListener l) {
		mListener = l;
		setOnRefreshListener(l);
		// With pull-load off or a null listener, the load listener is cleared to null; otherwise
		// each load is forwarded to onLoadMore.
		setOnLoadListener(mPullLoad && l != null ? new OnLoadListener() {
			public void onLoad() {
				l.onLoadMore();
			}
		} : null);
	}

	public void stopRefresh() {
		onRefreshComplete();
	}

	public void stopLoadMore() {
		onLoadComplete();
	}
}
