/*
 * Inflates a top bar layout and grows its topLayout by the status bar height, padding the top by
 * that same amount so the bar's content sits below the status bar.
 */
package com.app.hero.ui.customview;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.app.hero.ui.R;

import app.util2.AppUtils;
import app.util2.DeviceInfo;

public class KFindRoomTopBar extends RelativeLayout {
    private Activity activity;
    public KFindRoomTopBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupView(context);
    }

    private void setupView(Context context){
        // The context must be an Activity, since it is passed to DeviceInfo.getStatusBarHeight;
        // any other context makes this cast throw ClassCastException.
        activity = (Activity)context;
        View view = View.inflate(context, R.layout.k_findroom_topbar, this);
        RelativeLayout topLayout = (RelativeLayout) view.findViewById(R.id.topLayout);
        LayoutParams topLayoutParam = (LayoutParams)topLayout.getLayoutParams();
        // For example, a 48 px bar dimension and a 24 px status bar give a 72 px layout with 24 px
        // top padding, leaving 48 px for content.
        topLayoutParam.height = AppUtils.getDimensionPixels(R.dimen.top_bar_h)+ DeviceInfo.getStatusBarHeight(activity);
        topLayout.setPadding(0, DeviceInfo.getStatusBarHeight(activity), 0, 0);
    }
}
