package com.app.hero.ui.page.live.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The blurred backdrop behind a panel; it draws its background only.
 */
public class ShapeableBlurView extends View {
    public ShapeableBlurView(Context context) {
        super(context);
    }

    public ShapeableBlurView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
