/*
 * Adds pull-to-refresh and load-more to a ListView using two TextViews, each wrapped in a
 * FrameLayout and shown by changing its height. Touch handling tracks a drag that starts with row
 * 0 visible and sizes the header to half the drag distance. mRefreshing and mLoading block
 * overlapping requests and are cleared only by onRefreshComplete and onLoadComplete, so the caller
 * must call these after each callback. setResultSize sets mFull, which stops any further loads.
 */
package com.evmetix.torronix;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 分页列表：第 0 行是下拉刷新的表头（所以点击行的位置要减 1），最后一行是“加载更多”的表尾。
 * 表头下拉到一定距离后松开调 onRefresh；滚到底或点表尾调 onLoad。
 * setResultSize 传入刚收到的这一页的条数：为 0 或比之前的页小，就没有更多可加载了。
 */
public class AutoListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnRefreshListener {
		public void onRefresh();
	}

	public interface OnLoadListener {
		public void onLoad();
	}

	private final TextView mHeader, mFooter;
	private OnRefreshListener mRefreshListener;
	private OnLoadListener mLoadListener;
	/**
	 * While refreshing, touch tracking and loading are both blocked; mFull blocks loading until a
	 * later setResultSize clears it.
	 */
	private boolean mRefreshing, mLoading, mFull;
	/**
	 * Largest page size seen so far; pages of 20, 20 and then 7 mark the list full at the third.
	 */
	private int mPageSize;
	/**
	 * Negative means no drag is being tracked.
	 */
	private float mStartY = -1;
	private final int mThreshold;

	public AutoListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 50 dp in pixels, e.g. 100 px at density 2; the header must be taller than this on
		// release to refresh.
		mThreshold = (int) (50 * getResources().getDisplayMetrics().density);
		mHeader = row(context, "下拉刷新");
		mFooter = row(context, "加载更多");
		mFooter.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				load();
			}
		});
		// 不可选：表头表尾不触发 OnItemClickListener
		addHeaderView((View) mHeader.getParent(), null, false);
		addFooterView((View) mFooter.getParent(), null, false);
		setOnScrollListener(this);
	}

	/** 包在 FrameLayout 里的一行，高度先为 0，显示时再给高度 */
	private TextView row(Context context, String text) {
		TextView t = new TextView(context);
		// A fifth of the threshold, e.g. 20 px at density 2.
		int pad = mThreshold / 5;
		t.setPadding(0, pad, 0, pad);
		t.setGravity(Gravity.CENTER);
		t.setText(text);
		// The frame is kept only as the TextView's parent, which the constructor reaches through
		// getParent.
		new FrameLayout(context).addView(t, LayoutParams.MATCH_PARENT, 0);
		return t;
	}

	private static void setHeight(View v, int height) {
		// Skipping equal heights avoids a layout pass on every move event.
		if (v.getLayoutParams().height != height) {
			v.getLayoutParams().height = height;
			v.requestLayout();
		}
	}

	public void setOnRefreshListener(OnRefreshListener l) {
		mRefreshListener = l;
	}

	/** 有加载监听才显示表尾 */
	public void setOnLoadListener(OnLoadListener l) {
		mLoadListener = l;
		setHeight(mFooter, l != null ? LayoutParams.WRAP_CONTENT : 0);
	}

	public void onRefreshComplete() {
		mRefreshing = false;
		mHeader.setText("下拉刷新");
		setHeight(mHeader, 0);
	}

	public void onLoadComplete() {
		mLoading = false;
		mFooter.setText(mFull ? "没有更多" : "加载更多");
	}

	public void setResultSize(int resultSize) {
		// With no earlier page, mPageSize is 0, so only an empty result marks the list full.
		mFull = resultSize == 0 || resultSize < mPageSize;
		mPageSize = Math.max(mPageSize, resultSize);
		// During a load the footer keeps its loading text until onLoadComplete.
		if (!mLoading) {
			mFooter.setText(mFull ? "没有更多" : "加载更多");
		}
	}

	private void load() {
		if (mLoadListener != null && !mLoading && !mFull && !mRefreshing) {
			mLoading = true;
			mFooter.setText("正在加载...");
			mLoadListener.onLoad();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mRefreshListener != null && !mRefreshing) {
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				// 从列表顶端开始算下拉距离
				if (mStartY < 0 && getFirstVisiblePosition() == 0) {
					mStartY = ev.getY();
				}
				if (mStartY >= 0) {
					// The header grows at half the finger distance, e.g. a 300 px drag gives 150
					// px, past a 100 px threshold.
					int d = (int) Math.max(0, ev.getY() - mStartY) / 2;
					mHeader.setText(d > mThreshold ? "松开刷新" : "下拉刷新");
					setHeight(mHeader, d);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// A cancelled gesture always collapses the header, however far it was pulled.
				if (mStartY >= 0 && ev.getActionMasked() == MotionEvent.ACTION_UP
						&& mHeader.getLayoutParams().height > mThreshold) {
					mRefreshing = true;
					mHeader.setText("正在刷新...");
					setHeight(mHeader, LayoutParams.WRAP_CONTENT);
					mRefreshListener.onRefresh();
				} else {
					setHeight(mHeader, 0);
				}
				mStartY = -1;
				break;
			}
		}
		// Events always reach the ListView too, so normal scrolling continues during a pull.
		return super.onTouchEvent(ev);
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount includes the footer, so this fires once the footer row is visible and scrolling
		// has stopped.
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
			load();
		}
	}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
