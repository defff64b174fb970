/*
 * Builds the bar in code: a left back area at least 48 dp square holding a back label, and a title
 * that takes the remaining width. Both get fixed ids, R.id.topLeftLayout and R.id.titleTV, so
 * pages can find them with findViewById to attach a click handler or set text.
 */
package com.app.hero.ui.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.hero.ui.R;

/**
 * A page's top bar: a row with the back area (topLeftLayout, which its pages wire; it shows a back word) and the page title.
 */
public class TopBarView extends LinearLayout {
    private final TextView titleView;

    public TopBarView(Context context) {
        this(context, null);
    }

    public TopBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout topLeftLayout = new LinearLayout(context);
        topLeftLayout.setId(R.id.topLeftLayout);
        topLeftLayout.setGravity(Gravity.CENTER_VERTICAL);
        // 48 dp converted by display density, e.g. 144 px at density 3, so the back area keeps
        // this size even with a short label.
        int minSize = (int) (48 * getResources().getDisplayMetrics().density);
        topLeftLayout.setMinimumWidth(minSize);
        topLeftLayout.setMinimumHeight(minSize);
        TextView backView = new TextView(context);
        backView.setText(R.string.nav_back);
        topLeftLayout.addView(backView);
        addView(topLeftLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        titleView = new TextView(context);
        titleView.setId(R.id.titleTV);
        // Width 0 with weight 1 lets the title fill whatever the back area leaves.
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }
}
