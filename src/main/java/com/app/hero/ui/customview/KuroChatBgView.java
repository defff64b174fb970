/*
 * Draws, after the normal ImageView content, either a white rectangle or a supplied bitmap that
 * starts offsetTop pixels down. The view owns the bitmap given to setBgImage and recycles it when
 * a new one replaces it or when recycleBgImage is called.
 */
package com.app.hero.ui.customview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

import app.util2.AppUtils;

public class KuroChatBgView extends ImageView {
	
	private Paint backgroundPaint = null;
	private Paint bitmapPaint = null;
	private Bitmap bgBitmap = null;
	
	/**
	 * Pixels from the top where the white fill or the bitmap begins; it is read on each draw.
	 */
	public int offsetTop = 0;

	public KuroChatBgView(Context context, AttributeSet attrs) {
		super(context, attrs);
		bitmapPaint = new Paint();
		backgroundPaint = new Paint();
		backgroundPaint.setColor(0xffffffff);
	}
	
	public void recycleBgImage() {
		if (bgBitmap != null) {
			AppUtils.recycleBitmap(bgBitmap);
			bgBitmap = null;
		}
	}
	
	@SuppressLint({"NewApi", "DrawAllocation"})
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		if (bgBitmap == null) {
			Rect toRect = new Rect();
			toRect.left = 0;
			toRect.right = getWidth();
			toRect.top = offsetTop;
			toRect.bottom = getHeight();
			canvas.drawRect(toRect, backgroundPaint);
		} else {
			Rect toRect = new Rect();
			int drawWidth = bgBitmap.getWidth();
			// Centers the bitmap at its natural size: a 1080 px wide view and a 720 px bitmap give
			// left 180 and right 900. A bitmap wider than the view gets a negative left and is cut
			// off on both sides.
			toRect.left = Math.round(getWidth() / 2f - bgBitmap.getWidth() / 2f);
			toRect.right = toRect.left + drawWidth;
			toRect.top =  offsetTop;
			toRect.bottom =  offsetTop + bgBitmap.getHeight();

			canvas.drawBitmap(bgBitmap, null, toRect, bitmapPaint);
		}
	}
	
	public void setBgImage(Bitmap mBitmap) {
		recycleBgImage();
		bgBitmap = mBitmap;
	}
}
