// Stand-in for pl.droidsonroids.gif.GifImageView (android-gif-drawable; the served one has no setImageWidth/setImageHeight):
// a plain ImageView whose height follows the width:height ratio given by setImageWidth/setImageHeight.
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView {

	private int mImageWidth, mImageHeight;

	public GifImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageWidth(int width) {
		mImageWidth = width;
		requestLayout();
	}

	public void setImageHeight(int height) {
		mImageHeight = height;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mImageWidth > 0 && mImageHeight > 0) {
			int w = getMeasuredWidth();
			setMeasuredDimension(w, w * mImageHeight / mImageWidth);
		}
	}
}
