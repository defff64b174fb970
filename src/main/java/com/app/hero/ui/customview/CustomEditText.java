/*
 * Turns a finger lift over one of the field's compound drawables into a DrawableClickListener
 * callback instead of normal text handling. onTouchEvent looks only at ACTION_UP and asks
 * hitDrawable which edge drawable, if any, lies under the point. When one does, the event is
 * consumed; otherwise, or with no listener set, the EditText handles it as usual.
 */
package com.app.hero.ui.customview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * An EditText whose compound drawables (the search icon on the left, the clear icon on the right)
 * report taps to a {@link DrawableClickListener}.
 */
public class CustomEditText extends EditText {
    /**
     * Null until setDrawableClickListener is called; while null, every touch goes straight to the
     * EditText.
     */
    private DrawableClickListener drawableClickListener;

    public CustomEditText(Context context) {
        super(context);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDrawableClickListener(DrawableClickListener listener) {
        this.drawableClickListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && drawableClickListener != null) {
            // Coordinates are truncated to whole pixels in the view's own space, matching the
            // getWidth/getPadding values hitDrawable compares against.
            DrawableClickListener.DrawableClickEvent hit = hitDrawable((int) event.getX(), (int) event.getY());
            if (hit != null) {
                drawableClickListener.onDrawableClick(hit);
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    /** Which drawable lies under (x, y) in view coordinates, or null. */
    private DrawableClickListener.DrawableClickEvent hitDrawable(int x, int y) {
        Drawable[] d = getCompoundDrawables();
        // getCompoundDrawables is ordered left, top, right, bottom, and right is tested first, so
        // where zones overlap (a narrow view, or a corner) the right icon wins. Each zone is
        // padding plus the icon's bounds. Example: width 300, right padding 10 and icon width 24
        // give a right zone of x >= 266.
        if (d[2] != null && x >= getWidth() - getPaddingRight() - d[2].getBounds().width()) {
            return DrawableClickListener.DrawableClickEvent.RIGHT;
        }
        if (d[0] != null && x <= getPaddingLeft() + d[0].getBounds().width()) {
            return DrawableClickListener.DrawableClickEvent.LEFT;
        }
        if (d[1] != null && y <= getPaddingTop() + d[1].getBounds().height()) {
            return DrawableClickListener.DrawableClickEvent.TOP;
        }
        if (d[3] != null && y >= getHeight() - getPaddingBottom() - d[3].getBounds().height()) {
            return DrawableClickListener.DrawableClickEvent.BOTTOM;
        }
        return null;
    }
}
