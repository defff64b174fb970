/*
 * A TextView that draws its own rounded background as a GradientDrawable, filled either with one
 * color or with a color state list chosen for the current drawable state. The constructor reads
 * the corner radius, background and an auto-shrink flag from styled attributes. Each setter and
 * each drawable-state change rebuild the background through updateBackground. When auto-shrink is
 * on, onDraw lowers the text size until the text fits the width.
 */
package com.app.hero.ui.tools;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.app.hero.ui.R;

import util.AppUtilsKt;

public class RoundedTextView extends TextView
{
	private static final int BACKGROUND_SOLID = 1;
	private static final int BACKGROUND_LIST  = 2;
	private int              cornerRadius;
	private int              solidColor       = Color.TRANSPARENT;
	/**
	 * Chooses whether updateBackground fills with solidColor or with a color picked from
	 * backgroundColorList.
	 */
	private int              backgroundMode   = BACKGROUND_SOLID;
	private ColorStateList   backgroundColorList;
	private boolean          autoShrinkText   = false;

	public RoundedTextView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public RoundedTextView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		int[] styleable = R.styleable.RoundedTextView;

		TypedArray ta = context.obtainStyledAttributes(attrs, styleable, defStyle, 0);
		// Attributes are read by position in the styleable array: 0 is auto-shrink, 1 is the
		// corner radius, 2 is the background.
		cornerRadius = ta.getDimensionPixelSize(1, 0);
		// Index 2 is first read as a resource id. If it names a resource, it is loaded as a color
		// state list; if not, the same index is read as a plain color that defaults to
		// transparent.
		int colorList = ta.getResourceId(2, -1);
		if (colorList != -1)
		{
			backgroundMode = BACKGROUND_LIST;
			backgroundColorList = ContextCompat.getColorStateList(getContext(), colorList);
		}
		else
		{
			backgroundMode = BACKGROUND_SOLID;
			solidColor = ta.getColor(2, Color.TRANSPARENT);
		}
		autoShrinkText = ta.getBoolean(0, false);
		ta.recycle();

		updateBackground();
	}

	private void updateBackground()
	{
		GradientDrawable gd = new GradientDrawable();
		gd.setCornerRadius(cornerRadius);
		if (backgroundMode == BACKGROUND_SOLID)
			gd.setColor(solidColor);
		else if (backgroundColorList != null)
			gd.setColor(backgroundColorList.getColorForState(getDrawableState(), AppUtilsKt.argbColor(0,0,0,1)));
		setBackground(gd);
	}

	@Override
	protected void drawableStateChanged()
	{
		super.drawableStateChanged();
		// Rebuilds on each state change so a state-list background follows pressed or focused
		// states.
		updateBackground();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		// 文字超出宽度时逐步缩小字号
		if (autoShrinkText && getPaint().measureText("" + getText()) > getWidth())
		{
			float minTextSize = 1f;
			float curTextSize = getTextSize();
			// Drops the size by 1 px per pass until the text fits or the size reaches 1 px. A 40
			// px label that fits at 36 px takes four passes. The smaller size stays set
			// afterwards.
			while (curTextSize > minTextSize && getPaint().measureText("" + getText()) > getWidth())
			{
				setTextSize(TypedValue.COMPLEX_UNIT_PX, (curTextSize -= 1));
			}
		}
		super.onDraw(canvas);
	}

	@Override
	public void setBackground(Drawable background)
	{
		// 只支持GradientDrawable
		if (background instanceof GradientDrawable)
			super.setBackground(background);
	}

	// api方法
	public void setCornerRadius(int cornerRadius)
	{
		this.cornerRadius = cornerRadius;
		updateBackground();
	}

	public int getCornerRadius()
	{
		return cornerRadius;
	}

	public void setTrue_backgroundColor(int color)
	{
		solidColor = color;
		// Switches back to single-color mode even if a color list was set before.
		backgroundMode = BACKGROUND_SOLID;
		updateBackground();
	}

	public int getTrue_backgroundColor()
	{
		return solidColor;
	}

	public void setTrue_backgroundColorList(int colorList)
	{
		// The argument is a color resource id, not a color value.
		backgroundColorList = ContextCompat.getColorStateList(getContext(), colorList);
		backgroundMode = BACKGROUND_LIST;
		updateBackground();
	}
}
