/*
 * Renders the ImageView's normal drawing into an offscreen bitmap the size of the view, then
 * paints that bitmap as a shader inside the largest centred circle. An optional border is stroked
 * on top, inside the same circle. The bitmap is reused across frames while the view size stays the
 * same.
 */
package com.evmetix.torronix;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像：图片画在内切圆里，外面一圈 border_width 宽、border_color 色的边。
 */
public class CircleImageView extends ImageView {

	private final int mBorderWidth;
	private final int mBorderColor;
	/**
	 * Kept between frames and replaced only when the view size changes.
	 */
	private Bitmap mBitmap;

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView);
		mBorderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_border_width, 0);
		mBorderColor = a.getColor(R.styleable.CircleImageView_border_color, Color.BLACK);
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth(), h = getHeight();
		// With no drawable or no size, nothing is drawn, including the border.
		if (getDrawable() == null || w == 0 || h == 0) {
			return;
		}
		// 先按 ImageView 的方式画到位图上，再用它填圆
		if (mBitmap == null || mBitmap.getWidth() != w || mBitmap.getHeight() != h) {
			mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		}
		// Cleared because the reused bitmap still holds the previous frame.
		mBitmap.eraseColor(Color.TRANSPARENT);
		super.onDraw(new Canvas(mBitmap));
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setShader(new BitmapShader(mBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		// Example: a 200x100 view gives radius 50 around (100, 50).
		float r = Math.min(w, h) / 2f;
		canvas.drawCircle(w / 2f, h / 2f, r, p);
		if (mBorderWidth > 0) {
			p.setShader(null);
			p.setStyle(Paint.Style.STROKE);
			p.setStrokeWidth(mBorderWidth);
			p.setColor(mBorderColor);
			// A stroke is centred on its path, so insetting by half the width keeps it inside;
			// radius 50 with border 4 strokes at 48 and covers 46 to 50.
			canvas.drawCircle(w / 2f, h / 2f, r - mBorderWidth / 2f, p);
		}
	}
}
