/*
 * Measures and places children in wrapping rows, with onMeasure and onLayout repeating the same
 * wrap rule so the size claimed matches what is drawn. A child starts a new row when it is not
 * first in its row and its margin-inclusive width would pass the content width. In history style
 * the row after HISTORY_MAX_ROWS is never opened. The layout-params overrides make every child
 * carry MarginLayoutParams, which both passes cast to.
 */
package com.app.hero.ui.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children (search-word chips) left to right, wrapping to a new row when a row is full.
 * In history style only the first {@link #HISTORY_MAX_ROWS} rows are shown.
 */
public class DefineFlowLayout extends ViewGroup {

    /**
     * Row cap applied by both passes, only when historyStyle is on.
     */
    static final int HISTORY_MAX_ROWS = 2;

    private boolean historyStyle = false;

    public DefineFlowLayout(Context context) {
        super(context);
    }

    public DefineFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DefineFlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Calling requestLayout is needed because the flag changes how many rows are measured and
     * placed.
     */
    public void setHistoryStyle(boolean historyStyle) {
        this.historyStyle = historyStyle;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        // With an UNSPECIFIED width nothing wraps, so all children share one row and the width
        // becomes the sum of their widths.
        boolean bounded = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED;
        int x = 0;
        int rowHeight = 0;
        int height = 0;
        int widest = 0;
        int rows = 1;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // Each child is measured against the parent's full specs with no used space, so one
            // child may be as wide as the parent; it still gets a row of its own, since wrapping
            // needs x > 0.
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // Example: maxWidth 300 and chips 120 wide: the third gives x + w = 360 > 300, so it
            // opens row 2 at x = 0. In history style a chip that would open row 3 ends the loop,
            // so it and every later child add nothing to the size.
            if (bounded && x > 0 && x + w > maxWidth) {
                if (historyStyle && rows >= HISTORY_MAX_ROWS) {
                    break;
                }
                rows++;
                height += rowHeight;
                x = 0;
                rowHeight = 0;
            }
            x += w;
            widest = Math.max(widest, x);
            rowHeight = Math.max(rowHeight, h);
        }
        // Adds the last row, which the loop never closes; with no visible children the height
        // stays 0 and only padding is requested.
        height += rowHeight;
        int width = resolveSize(widest + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        setMeasuredDimension(width, resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The wrap test is rerun against the bounds actually given, which can differ from the
        // measured width when the parent resolves the size differently.
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        int rows = 1;
        boolean full = false;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // x > getPaddingLeft() is the same first-in-row test as x > 0 in onMeasure.
            if (!full && x > getPaddingLeft() && x + w > maxRight) {
                if (historyStyle && rows >= HISTORY_MAX_ROWS) {
                    full = true;
                } else {
                    rows++;
                    y += rowHeight;
                    x = getPaddingLeft();
                    rowHeight = 0;
                }
            }
            // Once full is set it stays set, so every later visible child, even a narrow one that
            // would fit, is collapsed to an empty rect at the origin instead of being shown.
            if (full) {
                child.layout(0, 0, 0, 0);
                continue;
            }
            child.layout(x + lp.leftMargin, y + lp.topMargin,
                    x + lp.leftMargin + child.getMeasuredWidth(), y + lp.topMargin + child.getMeasuredHeight());
            x += w;
            rowHeight = Math.max(rowHeight, h);
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // With the generate methods below, this keeps the MarginLayoutParams casts in both passes
        // valid for every child, including ones added in code without params.
        return p instanceof MarginLayoutParams;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // Margins are copied when the given params already carry them; plain params get zero
        // margins.
        return p instanceof MarginLayoutParams ? new MarginLayoutParams((MarginLayoutParams) p) : new MarginLayoutParams(p);
    }
}
