// Stand-in for the emoji keyboard library's page indicator (no registry serves the library): a
// row of dots, one a page; a(count) builds the row with the first dot selected, b(from, to) moves
// the selection.
package com.kx.emojijar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

public class EmojiIndicatorView extends LinearLayout {

    public EmojiIndicatorView(Context context) {
        this(context, null);
    }

    public EmojiIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public void a(int count) {
        removeAllViews();
        int size = (int) (6 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            View dot = new View(getContext());
            LayoutParams params = new LayoutParams(size, size);
            params.leftMargin = size / 2;
            params.rightMargin = size / 2;
            addView(dot, params);
            select(dot, i == 0);
        }
    }

    public void b(int from, int to) {
        if (from >= 0 && from < getChildCount()) {
            select(getChildAt(from), false);
        }
        if (to >= 0 && to < getChildCount()) {
            select(getChildAt(to), true);
        }
    }

    private static void select(View dot, boolean selected) {
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.OVAL);
        shape.setColor(selected ? Color.DKGRAY : Color.LTGRAY);
        dot.setBackground(shape);
    }
}
