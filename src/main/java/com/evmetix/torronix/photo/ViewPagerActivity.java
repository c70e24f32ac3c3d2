/*
 * Builds a full-screen image pager in code. A ViewPager's adapter creates one ImageView per page,
 * has ImageLoader fill it from an argument URL, and removes it when the pager drops the page.
 */
package com.evmetix.torronix.photo;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evmetix.torronix.BaseActivity;

/**
 * 全屏看图：参数0为起始序号，其后为各张大图地址
 */
public class ViewPagerActivity extends BaseActivity {

	@Override
	protected void initView() {
		ViewPager pager = new ViewPager(this);
		setContentView(pager);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				// One fewer than stringList's size, matching the offset below: page p shows
				// getArg(p + 1), so argument 0 is never a page.
				return stringList.size() - 1;
			}

			@Override
			public boolean isViewFromObject(View view, Object obj) {
				// Each page key is the ImageView itself, as returned by instantiateItem.
				return view == obj;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView img = new ImageView(container.getContext());
				ImageLoader.getInstance().displayImage(getArg(position + 1), img);
				container.addView(img);
				return img;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object obj) {
				container.removeView((View) obj);
			}
		});
		// Set after the adapter so the pager has pages to move to. Argument 0 must parse as an
		// int, or parseInt throws NumberFormatException.
		pager.setCurrentItem(Integer.parseInt(getArg(0)));
	}
}
