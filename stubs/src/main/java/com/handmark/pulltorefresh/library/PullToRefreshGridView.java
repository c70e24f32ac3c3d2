// Stand-in for com.handmark.pulltorefresh.library.PullToRefreshGridView (Android-PullToRefresh, not served), called
// members only: wraps a GridView built from the layout's attributes (numColumns, spacing, ...).
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;
import android.widget.ListAdapter;

public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GridView createRefreshableView(Context context, AttributeSet attrs) {
		// The library builds its own GridView subclass with overscroll support; this stub uses a
		// plain GridView.
		return new GridView(context, attrs);
	}

	public void setAdapter(ListAdapter adapter) {
		mRefreshableView.setAdapter(adapter);
	}

	@Override
	protected boolean isReadyForPullStart() {
		GridView g = mRefreshableView;
		return g.getChildCount() == 0
				|| g.getFirstVisiblePosition() == 0 && g.getChildAt(0).getTop() >= g.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullEnd() {
		GridView g = mRefreshableView;
		int n = g.getChildCount();
		return n == 0 || g.getLastVisiblePosition() == g.getCount() - 1
				&& g.getChildAt(n - 1).getBottom() <= g.getHeight() - g.getPaddingBottom();
	}
}
