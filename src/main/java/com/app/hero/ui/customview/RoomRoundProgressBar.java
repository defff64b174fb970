/*
 * Draws a ring track and a progress arc that starts at the top and sweeps clockwise in proportion
 * to progress/max. Colours, ring width, max and style come from XML attributes in the constructor,
 * and the setters update the paints and post a redraw. The STROKE style draws progress as an arc
 * along the ring, and FILL draws a filled wedge from the centre. Sizes come from the view width
 * alone, so the centre sits at half the width on both axes.
 */
package com.app.hero.ui.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.app.hero.ui.R;

import app.util2.AppUtils;

public class RoomRoundProgressBar extends View {

	/**
	 * Values of the style attribute; any other value draws no progress.
	 */
	private static final int STROKE = 0;
	private static final int FILL = 1;

	private final int defaultCircleColor = 0x80FFFFFF;
	private final int defaultRoundProgressColor = 0xFFFFFFFF;

    /**
     * circlePaint draws the full track and progressPaint the progress. Both use roundWidth as
     * their stroke width.
     */
    private Paint circlePaint, progressPaint;

	private int cricleColor;
	private int roundProgressColor;
    /**
     * 可以动态更改,progress比max大增加无用
     */
    private int max = 100;

    /**
	 * 当前进度
	 */
    private int progress = 0;

	/**
	 * 圆环宽度
	 */
	private float roundWidth;

	/**
	 * 进度的风格，实心或者空心
	 */
	private int style;
	
	/**
	 * The sweep is 360 * progress / max in integer math: progress 25 with max 100 gives 90 degrees
	 * from 270, which is 12 o'clock. A max of 0 returns before drawing, which avoids division by
	 * zero.
	 */
	private void drawProgressArc(int width, int radius, int roundProgressColor, Canvas canvas) {

        final RectF oval = new RectF(width - radius, width - radius, width + radius, width + radius); // 用于定义的圆弧的形状和大小的界限
		if (max == 0) {
			return;
		}
		switch (style) {
		case STROKE:
			progressPaint.setStyle(Paint.Style.STROKE);
			// 根据进度画圆弧
			canvas.drawArc(oval, 270, 360 * progress / max, false, progressPaint);
			break;

		case FILL:
			progressPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			// A zero-degree wedge is not drawn.
			if (progress != 0)
            {
                // 根据进度画圆弧
				canvas.drawArc(oval, 270, 360 * progress / max, true, progressPaint);
            }
			break;
		}
	}

	public RoomRoundProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoomRoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// 获取自定义属性
		TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.attrGroup142);

		// Indices are positions in R.styleable.attrGroup142. The defaults apply when an attribute
		// is unset.
		cricleColor = mTypedArray.getColor(1, defaultCircleColor);
		roundProgressColor = mTypedArray.getColor(2, defaultRoundProgressColor);

        // 圆环的宽度
        roundWidth = mTypedArray.getDimension(4, AppUtils.getDimensionPixels(R.dimen.room_time_round_width));
		// 最大进度
		max = mTypedArray.getInteger(0, 100);
		// 风格
		style = mTypedArray.getInt(5, 0);

		// The TypedArray is recycled only after every attribute has been read.
		mTypedArray.recycle();

		// set paint for circle
		circlePaint = new Paint();
		circlePaint.setColor(cricleColor);
		circlePaint.setStrokeWidth(roundWidth);
		circlePaint.setStyle(Paint.Style.STROKE);
		circlePaint.setAntiAlias(true);  //消除锯齿

		// set paint for progress
		progressPaint = new Paint();
		progressPaint.setStrokeWidth(roundWidth); // 设置圆环的宽度
		progressPaint.setColor(roundProgressColor);
		progressPaint.setAntiAlias(true);  //消除锯齿
        progressPaint.setStyle(Paint.Style.STROKE);
        // A soft grey shadow of radius 2 sits behind the progress arc.
        progressPaint.setShadowLayer(2, 0, 0, 0xffB8B8B8);
	}

	public int getCricleColor() {
		return cricleColor;
	}

	public int getCricleProgressColor() {
		return roundProgressColor;
	}

	public int getMax() {
		return max;
	}

	public int getProgress() {
		return progress;
	}

	public int getRoundProgressColor() {
		return roundProgressColor;
	}

	public float getRoundWidth() {
		return roundWidth;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		final int centre = getWidth() / 2;
        // The radius is reduced by half the stroke width to keep the ring inside the view. Width
        // 100 and roundWidth 10 give centre 50 and radius 45, so the stroke covers radii 40 to 50.
        int radius = (int) (centre - roundWidth / 2);
        int progressRadius = (int) (centre - roundWidth / 2f);
        // 画出圆环
        canvas.drawCircle(centre, centre, radius, circlePaint);
        // 画出进度
        drawProgressArc(centre, progressRadius, roundProgressColor, canvas);
	}

	public void setCricleColor(int cricleColor) {
		this.cricleColor = cricleColor;
		circlePaint.setColor(cricleColor);
		postInvalidate();
	}

	public void setCricleProgressColor(int cricleProgressColor) {
		this.roundProgressColor = cricleProgressColor;
		progressPaint.setColor(cricleProgressColor);
		postInvalidate();
	}

    /**
     * 更改进度条的最大值
     */
	public void setMax(int max) {
		// Only negative values throw. A max of 0 is accepted, and the arc is then skipped. The
		// current progress is not re-clamped here and no redraw is posted.
		if (max < 0) {
			throw new IllegalArgumentException("max not less than 0");
		}
		this.max = max;

	}

	/**
	 * 设置进度，刷新界面调用postInvalidate()能在非UI线程刷新
	 */
	public void setProgress(int progress) {
		// An unchanged value returns without posting a redraw.
		if(progress == this.progress){
			//不重绘
			return;
		}else{
			// Values are clamped to 0..max, so 150 with max 100 becomes 100, and -5 becomes 0.
			if(progress < 0){
				progress = 0;
			}

			if(progress > max){
				progress = max;
			}

			if(progress <= max){
				this.progress = progress;
				postInvalidate();
			}	
			
			
		}
	}
	
	/**
	 * 设置进度并重绘，进度未变化时也会重绘
	 */
	public void setProgressAndInvalidate(int progress){
		// Unlike setProgress, a negative value throws, and a redraw is posted even when the value
		// is unchanged.
		if (progress < 0) {
			throw new IllegalArgumentException("progress not less than 0");
		}

        if (progress > max) {
            progress = max;
        }

        if (progress <= max) {
            this.progress = progress;
            postInvalidate();
        }
	}

	public void setRoundProgressColor(int roundProgressColor) {
		this.roundProgressColor = roundProgressColor;
		progressPaint.setColor(roundProgressColor);
		postInvalidate();
	}

	/**
	 * The ring width applies to both paints, so the track and the arc stay the same thickness.
	 */
	public void setRoundWidth(float roundWidth) {
		this.roundWidth = roundWidth;
		circlePaint.setStrokeWidth(roundWidth);
		progressPaint.setStrokeWidth(roundWidth);
		postInvalidate();
	}
}
