/*
 * Adds the same swipe-back setup as SwipeBackActivity on top of ImmersiveBaseActivity. It
 * registers no swipe listener. super.onCreate runs first, so transitions, the status-bar setup and
 * lifecycle forwarding happen before the helper is built.
 */
package com.app.hero.ui.context;

import android.os.Build;
import android.os.Bundle;
import android.view.View;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

import swipe.SwipeHelper;

/**
 * See {@link SwipeBackLayout}
 */
public class SwipeBackBaseActivity extends ImmersiveBaseActivity {

    private SwipeHelper swipeHelper;
    public SwipeBackLayout swipeBackLayout;

    @Override
    public <T extends View> T findViewById(int id) {
        T v = super.findViewById(id);
        // The helper is consulted only when the normal lookup returns null; before onCreate
        // creates it, only the normal lookup is used.
        if (v == null && swipeHelper != null) {
            v = (T) swipeHelper.findViewById(id);
        }
        return v;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        swipeHelper = new SwipeHelper(this);
        swipeHelper.onCreate();
        swipeBackLayout = getSwipeBackLayout();
        // Gesture ends up off on API 26 and on API 35 and above, and on for all other levels.
        if(Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            swipeBackLayout.setEnableGesture(false);
        }else {
            swipeBackLayout.setEnableGesture(true);
        }

        if (Build.VERSION.SDK_INT >= 35) {
            swipeBackLayout.setEnableGesture(false);
        }

        swipeBackLayout.setEdgeSize(200);// 滑动检测
        swipeBackLayout.setEdgeTrackingEnabled(1);// 左侧


    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Needs the helper that onCreate created.
        swipeHelper.onPostCreate();
    }


    public SwipeBackLayout getSwipeBackLayout() {
        return swipeHelper.getSwipeBackLayout();
    }



}
