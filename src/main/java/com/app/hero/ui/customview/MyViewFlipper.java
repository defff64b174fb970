/*
 * Wraps ViewFlipper so that an IllegalArgumentException thrown while detaching from the window is
 * caught, and flipping is stopped instead.
 */
package com.app.hero.ui.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

public class MyViewFlipper extends ViewFlipper
{

	public MyViewFlipper(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
    @Override
    protected void onDetachedFromWindow()
    {
        try
        {
            super.onDetachedFromWindow();
        }
        catch (IllegalArgumentException e)
        {
            // Detach failed, so at least stop the automatic flipping.
            stopFlipping();
        }
    }

}
