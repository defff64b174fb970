/*
 * A ProgressBar that draws white text centred over itself, by default the progress as current/max.
 * setProgress rewrites the text before updating the bar, and setText(String) replaces it with any
 * string and asks for a redraw.
 */
package com.app.hero.ui.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.app.hero.ui.R;

import app.util2.AppUtils;

public class ProgressBarOfText extends ProgressBar {
	
	private String text;
	private Paint paint;

	public ProgressBarOfText(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	private void initPaint() {
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.WHITE);
        paint.setTextSize(AppUtils.getDimensionPixels(R.dimen.font_size_8));
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
	}

    @Override
	protected synchronized void onDraw(Canvas canvas) {			
		super.onDraw(canvas);
		
		Rect rect = new Rect();
		paint.getTextBounds(text, 0, text.length(), rect);
		// The centre of the text bounds is subtracted from the view centre to centre the text on
		// both axes: bounds centred at (20, -5) in a 100x20 view give x = 30 and y = 15.
		int x = (getWidth() / 2) - rect.centerX();
		int y = (getHeight() / 2) - rect.centerY();
		canvas.drawText(text, x, y, paint);				
	}

	@Override
	public synchronized void setProgress(int progress) {
		// The int argument selects the private overload, so progress 30 with max 100 gives the
		// text 30/100.
		setText(progress);
		super.setProgress(progress);
	}
	
	public void setText(String text) {
			// A null text is stored as an empty string.
			if (text == null) {
				this.text = "";
			} else {
				this.text = text;
			}
			invalidate();
	}

	private void setText(int progress) {					
		text = progress + "/" + getMax();				
	}

}
