/*
 * Extends CircleImageView with an optional ring drawn over the image, taking its width and color
 * from the circleStrokeAttrs styleable; no ring is drawn when the width is 0.
 */
package com.app.hero.ui.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.app.hero.ui.R;

public class MyCircleImageView extends CircleImageView {

	private Paint strokePaint = null;
	private int strokeWidth = 0;
	private int strokeColor = 0xFFFFFFFF;

	public MyCircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initAttrs(context, attrs);
	}

	private void initAttrs(Context context, AttributeSet attrs) {
		if (attrs != null) {
			TypedArray array = context.obtainStyledAttributes(attrs,
					R.styleable.circleStrokeAttrs);
			// Indices 1 and 0 must match the attribute order in circleStrokeAttrs; a missing
			// attribute keeps the field default.
			strokeWidth = array.getDimensionPixelSize(1, strokeWidth);
			strokeColor = array.getInteger(0, strokeColor);
			array.recycle();
		} else {
			float density = context.getResources().getDisplayMetrics().density;
			// Without attributes, the default width of 0 stays 0 after scaling, so no ring
			// appears.
			strokeWidth = (int) (strokeWidth * density);
		}

		strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setColor(strokeColor);
		strokePaint.setStrokeWidth(strokeWidth);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if ((strokeWidth > 0) && !isInEditMode()) {
			int cx = getWidth() / 2;
			int cy = getHeight() / 2;

			try {
				// The radius is inset by half the stroke so the ring stays inside the view: width
				// 100 and stroke 4 give radius 48, with the stroke spanning 46 to 50.
				canvas.drawCircle(cx, cy, (getWidth() - strokeWidth) / 2,
						strokePaint);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void setStrokeColor(int color) {
		strokePaint.setColor(color);
	}
}
