/*
 * An AdapterView that creates one child for every adapter item whenever the data changes and lays
 * them out side by side. mCurrentX is the row's offset; the view's own onTouchEvent changes it,
 * and outside code may also set it. After each dispatched event, a difference from the last
 * laid-out offset triggers a layout. onLayout clamps the offset so the row cannot move past either
 * end. Taps are found by a GestureDetector that checks x positions against the children.
 */
package com.evmetix.torronix;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * 横向列表：子项排成一行。mCurrentX 是这一行的横向偏移（0 为第一项靠左，向左滑动为负），
 * 在触摸监听里改了它，这一次触摸分发完就按新值重新摆放。单击子项回调 OnItemClickListener。
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	/**
	 * Public so an outside touch listener can change it; onLayout clamps it to between min and 0.
	 */
	public int mCurrentX;
	/**
	 * The offset used by the last layout; when it differs from mCurrentX, the next dispatch asks
	 * for a layout.
	 */
	private int mLaidX;
	private float mLastX;
	/**
	 * Set by the observer and cleared by onMeasure, which then rebuilds every child.
	 */
	private boolean mChanged;
	private ListAdapter mAdapter;
	private final GestureDetector mGesture;

	private final DataSetObserver mObserver = new DataSetObserver() {
		public void onChanged() {
			mChanged = true;
			requestLayout();
		}

		public void onInvalidated() {
			onChanged();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			public boolean onSingleTapUp(MotionEvent e) {
				// Child index equals adapter position because children are built for every item in
				// order; only x is checked.
				for (int i = 0; i < getChildCount(); i++) {
					View c = getChildAt(i);
					if (e.getX() >= c.getLeft() && e.getX() < c.getRight()) {
						return performItemClick(c, i, mAdapter.getItemId(i));
					}
				}
				return false;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(mObserver);
		}
		// Runs even for a null adapter, so the next measure removes all children.
		mObserver.onChanged();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	/** 调用方的 OnTouchListener 会消费掉触摸，所以单击识别和偏移检查放在分发这里 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The non-short-circuit | makes the gesture detector see every event, even ones the
		// children or a listener have already handled.
		boolean handled = super.dispatchTouchEvent(ev) | mGesture.onTouchEvent(ev);
		if (mCurrentX != mLaidX) {
			requestLayout();
		}
		return handled;
	}

	/** 没有 OnTouchListener 消费触摸时，这一行跟着手指滑 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			// Only moves change the offset; a down event just sets the reference point.
			mCurrentX += (int) (ev.getX() - mLastX);
		}
		mLastX = ev.getX();
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mChanged) {
			mChanged = false;
			removeAllViewsInLayout();
			for (int i = 0; mAdapter != null && i < mAdapter.getCount(); i++) {
				// A new view is inflated for every item, with no recycled convertView.
				View c = mAdapter.getView(i, null, this);
				LayoutParams lp = c.getLayoutParams();
				addViewInLayout(c, -1, lp != null ? lp : generateDefaultLayoutParams(), true);
			}
		}
		int h = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View c = getChildAt(i);
			// Children get an unspecified width, so each takes its natural width.
			measureChild(c, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), heightMeasureSpec);
			h = Math.max(h, c.getMeasuredHeight());
		}
		// The width comes from the parent's spec; the height is the tallest child plus padding.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(h + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int w = 0;
		for (int i = 0; i < getChildCount(); i++) {
			w += getChildAt(i).getMeasuredWidth();
		}
		// 不滑出两端
		int min = Math.min(0, right - left - getPaddingLeft() - getPaddingRight() - w);
		mCurrentX = Math.max(min, Math.min(0, mCurrentX));
		// Recorded after clamping so the next dispatch does not request another layout.
		mLaidX = mCurrentX;
		int x = getPaddingLeft() + mCurrentX;
		for (int i = 0; i < getChildCount(); i++) {
			View c = getChildAt(i);
			c.layout(x, getPaddingTop(), x + c.getMeasuredWidth(), getPaddingTop() + c.getMeasuredHeight());
			x += c.getMeasuredWidth();
		}
	}
}
