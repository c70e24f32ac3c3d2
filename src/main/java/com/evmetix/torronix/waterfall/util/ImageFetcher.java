/*
 * Wraps the shared ImageLoader with a fixed square target size, display options and a flag that
 * stops new loads.
 */
package com.evmetix.torronix.waterfall.util;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

/**
 * 网络图片加载：交给 ImageLoader（MainActivity 里初始化），按 imageSize 见方解码，
 * 加载中和失败时显示 setLoadingImage 给的图。
 */
public class ImageFetcher {

	private final ImageSize mImageSize;
	private DisplayImageOptions mOptions;
	private boolean mExitTasksEarly;

	public ImageFetcher(Context context, int imageSize) {
		// One number serves as both width and height: 300 gives a 300x300 target. The context is
		// not kept.
		mImageSize = new ImageSize(imageSize, imageSize);
	}

	public void setLoadingImage(int resId) {
		// One resource is shown while loading, for an empty URL and on failure. Results are cached
		// in memory and on disk. Until this is called, mOptions is null and loadImage passes null.
		mOptions = new DisplayImageOptions.Builder().showImageOnLoading(resId)
				.showImageForEmptyUri(resId).showImageOnFail(resId)
				.cacheInMemory(true).cacheOnDisk(true).build();
	}

	/** 为 true 时不再开始新的加载 */
	public void setExitTasksEarly(boolean exitTasksEarly) {
		mExitTasksEarly = exitTasksEarly;
	}

	public void loadImage(String url, ImageView imageView) {
		// While the flag is set the call does nothing, so the view keeps whatever it already
		// shows.
		if (!mExitTasksEarly) {
			ImageLoader.getInstance().displayImage(url, new ImageViewAware(imageView), mOptions, mImageSize, null, null);
		}
	}
}
