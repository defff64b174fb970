/*
 * Checks each release against the right icon's zone first, then the left's, measured in from the
 * padding edges; a hit goes to the listener and consumes the event. Down and move events, and any
 * release outside both zones, go to the normal text and drop-down handling.
 */
package com.app.hero.ui.customview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AutoCompleteTextView;

/**
 * A search box with a suggestion drop-down whose compound drawables (the search icon on the left,
 * the clear icon on the right) report taps to a {@link DrawableClickListener}.
 */
public class CustomAutoCompleteTextView extends AutoCompleteTextView {
    private DrawableClickListener drawableClickListener;

    public CustomAutoCompleteTextView(Context context) {
        super(context);
    }

    public CustomAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomAutoCompleteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDrawableClickListener(DrawableClickListener listener) {
        this.drawableClickListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no listener set, icon taps fall through as ordinary touches.
        if (event.getAction() == MotionEvent.ACTION_UP && drawableClickListener != null) {
            int x = (int) event.getX();
            Drawable[] d = getCompoundDrawables();
            // The zone runs from the icon's width inside the right padding to the edge: width 600,
            // padding 20 and a 48 px icon give x >= 532.
            if (d[2] != null && x >= getWidth() - getPaddingRight() - d[2].getBounds().width()) {
                drawableClickListener.onDrawableClick(DrawableClickListener.DrawableClickEvent.RIGHT);
                return true;
            }
            // The left zone covers the padding plus the icon's width from the left edge.
            if (d[0] != null && x <= getPaddingLeft() + d[0].getBounds().width()) {
                drawableClickListener.onDrawableClick(DrawableClickListener.DrawableClickEvent.LEFT);
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
