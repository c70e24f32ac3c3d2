/*
 * A ViewPager whose pages are the given views, with an optional timer that moves to the next page.
 * mPlay advances one page and then calls play, which removes any pending callback before posting
 * again, so at most one is queued. The timer runs only when playType is 1 and is restarted by new
 * pages, attach and a change of play type; detaching stops it.
 */
package com.evmetix.torronix.abview;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * 
 * 此类描述的是：轮播视图，一页一个 View。addViews 换上新的页，点击某页回调 AbOnItemClickListener，
 * playType 为 1 时每隔 sleepTime 毫秒自动翻到下一页，最后一页之后回到第一页。
 * 
 */
public class AbSlidingPlayView extends ViewPager {

	private int mPlayType;
	/**
	 * In milliseconds; a new value takes effect at the next play call.
	 */
	private int mSleepTime = 3000;
	private AbOnItemClickListener mOnItemClickListener;

	private final Runnable mPlay = new Runnable() {
		public void run() {
			int count = getAdapter() == null ? 0 : getAdapter().getCount();
			if (count > 1) {
				// Wraps to the first page: with 3 pages, position 2 goes to 0.
				setCurrentItem((getCurrentItem() + 1) % count, true);
			}
			// Rescheduled even with 0 or 1 page, so the timer is already running when more pages
			// arrive.
			play();
		}
	};

	public AbSlidingPlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 1 为自动播放 */
	public void setPlayType(int playType) {
		mPlayType = playType;
		// Any value other than 1 cancels the pending advance.
		play();
	}

	public void setSleepTime(int sleepTime) {
		mSleepTime = sleepTime;
	}

	public void setOnItemClickListener(AbOnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	/** 用这些 View 替换全部页（复制列表，调用方之后改它的列表不影响这里） */
	public void addViews(ArrayList<View> views) {
		final ArrayList<View> pages = new ArrayList<View>(views);
		for (int i = 0; i < pages.size(); i++) {
			// A final copy so each listener reports its own page index.
			final int position = i;
			pages.get(i).setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (mOnItemClickListener != null) {
						mOnItemClickListener.onClick(position);
					}
				}
			});
		}
		setAdapter(new PagerAdapter() {
			public int getCount() {
				return pages.size();
			}

			public boolean isViewFromObject(View view, Object object) {
				// Each page object is the view itself, as returned by instantiateItem.
				return view == object;
			}

			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(pages.get(position));
				return pages.get(position);
			}

			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		// Restarted so a new set of pages gets a full interval before the first move.
		play();
	}

	private void play() {
		// Removed first to keep a single pending callback.
		removeCallbacks(mPlay);
		if (mPlayType == 1) {
			postDelayed(mPlay, mSleepTime);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		play();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stopped while off screen; onAttachedToWindow starts it again.
		removeCallbacks(mPlay);
		super.onDetachedFromWindow();
	}
}
