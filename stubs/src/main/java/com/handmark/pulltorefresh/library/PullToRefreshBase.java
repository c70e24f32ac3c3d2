// Stand-in for com.handmark.pulltorefresh.library.PullToRefreshBase (Android-PullToRefresh, not served), called members only:
// a vertical layout of a start label, the refreshable view and an end label. Both directions are on: pulling down at the
// top calls onPullDownToRefresh, pulling up at the end calls onPullUpToRefresh; the label shows until onRefreshComplete.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public static interface OnRefreshListener2<V extends View> {
		public void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		public void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private static final int PULL = 0, RELEASE = 1, REFRESHING = 2;

	/** The text row shown while pulling and refreshing. */
	private static class LoadingLayout extends TextView implements ILoadingLayout {
		private final CharSequence[] mLabels = { "下拉刷新", "释放刷新", "正在刷新..." };
		private CharSequence mLastUpdated;
		private int mState;

		LoadingLayout(Context context) {
			super(context);
			int pad = (int) (10 * getResources().getDisplayMetrics().density);
			setPadding(0, pad, 0, pad);
			setGravity(Gravity.CENTER);
			setVisibility(GONE);
			setState(PULL);
		}

		void setState(int state) {
			mState = state;
			setText(mLastUpdated == null ? mLabels[state] : mLabels[state] + "\n" + mLastUpdated);
		}

		public void setLastUpdatedLabel(CharSequence label) {
			mLastUpdated = label;
			setState(mState);
		}

		public void setPullLabel(CharSequence pullLabel) {
			mLabels[PULL] = pullLabel;
			setState(mState);
		}

		public void setRefreshingLabel(CharSequence refreshingLabel) {
			mLabels[REFRESHING] = refreshingLabel;
			setState(mState);
		}

		public void setReleaseLabel(CharSequence releaseLabel) {
			mLabels[RELEASE] = releaseLabel;
			setState(mState);
		}
	}

	protected final T mRefreshableView;
	private final LoadingLayout mHeader, mFooter;
	private OnRefreshListener2<T> mListener;
	private LoadingLayout mPulling;
	private boolean mRefreshing;
	private float mDownY;
	private final int mSlop, mThreshold;

	/**
	 * No attribute sets the pull direction here, so both ends are always on; the library reads
	 * ptrMode and by default pulls from the start only.
	 */
	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mThreshold = (int) (60 * getResources().getDisplayMetrics().density);
		mHeader = new LoadingLayout(context);
		mFooter = new LoadingLayout(context);
		mRefreshableView = createRefreshableView(context, attrs);
		// the layout's id stays with this wrapper
		mRefreshableView.setId(NO_ID);
		addView(mHeader, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		addView(mFooter, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	/** Builds the wrapped view from the layout's attributes. */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	protected abstract boolean isReadyForPullStart();

	protected abstract boolean isReadyForPullEnd();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mListener = listener;
	}

	public final ILoadingLayout getLoadingLayoutProxy() {
		return getLoadingLayoutProxy(true, true);
	}

	/**
	 * When both flags are false this still returns the header, while the library's proxy then
	 * holds no layout and its setters do nothing.
	 */
	public final ILoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
		if (!includeEnd) {
			return mHeader;
		}
		if (!includeStart) {
			return mFooter;
		}
		return new ILoadingLayout() {
			public void setLastUpdatedLabel(CharSequence label) {
				mHeader.setLastUpdatedLabel(label);
				mFooter.setLastUpdatedLabel(label);
			}

			public void setPullLabel(CharSequence pullLabel) {
				mHeader.setPullLabel(pullLabel);
				mFooter.setPullLabel(pullLabel);
			}

			public void setRefreshingLabel(CharSequence refreshingLabel) {
				mHeader.setRefreshingLabel(refreshingLabel);
				mFooter.setRefreshingLabel(refreshingLabel);
			}

			public void setReleaseLabel(CharSequence releaseLabel) {
				mHeader.setReleaseLabel(releaseLabel);
				mFooter.setReleaseLabel(releaseLabel);
			}
		};
	}

	public final void onRefreshComplete() {
		mRefreshing = false;
		for (LoadingLayout l : new LoadingLayout[] { mHeader, mFooter }) {
			l.setVisibility(GONE);
			l.setState(PULL);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return pull(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// takes the down no child took, to see the rest of the gesture
		return pull(ev) || ev.getActionMasked() == MotionEvent.ACTION_DOWN;
	}

	private boolean pull(MotionEvent ev) {
		if (mRefreshing || mListener == null) {
			return false;
		}
		float dy = ev.getY() - mDownY;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mPulling = null;
			return false;
		case MotionEvent.ACTION_MOVE:
			if (mPulling == null) {
				if (dy > mSlop && isReadyForPullStart()) {
					mPulling = mHeader;
				} else if (dy < -mSlop && isReadyForPullEnd()) {
					mPulling = mFooter;
				} else {
					return false;
				}
				mPulling.setVisibility(VISIBLE);
			}
			// Unlike the library, which moves the view by half the finger's travel and arms
			// release once the header is pulled past its own height, this only swaps the label
			// text after a fixed 60dp of travel.
			mPulling.setState(Math.abs(dy) > mThreshold ? RELEASE : PULL);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mPulling == null) {
				return false;
			}
			if (mPulling.mState == RELEASE && ev.getActionMasked() == MotionEvent.ACTION_UP) {
				mRefreshing = true;
				mPulling.setState(REFRESHING);
				if (mPulling == mHeader) {
					mListener.onPullDownToRefresh(this);
				} else {
					mListener.onPullUpToRefresh(this);
				}
			} else {
				mPulling.setVisibility(GONE);
			}
			mPulling = null;
			return true;
		}
		return mPulling != null;
	}
}
