/*
 * Fragment-based base activity that adds swipe-to-go-back through a SwipeHelper and listens to the
 * swipe layout's events. onCreate must build the helper before getSwipeBackLayout or onPostCreate
 * use it. It then turns the gesture on or off by API level and sets the edge size and tracked
 * edge. findViewById falls back to the helper for views the normal lookup misses.
 */
package com.app.hero.ui.context;

import android.os.Build;
import android.os.Bundle;
import android.view.View;

import app.util2.AppLog;
import me.imid.swipebacklayout.lib.SwipeBackLayout;

import swipe.SwipeHelper;

/**
 * See {@link SwipeBackLayout}
 */
public class SwipeBackActivity extends BaseFragmentActivity
        implements SwipeBackLayout.SwipeListener {

    private SwipeHelper swipeHelper;
    public SwipeBackLayout swipeBackLayout;

    /** Hook for a screen that reloads when the network comes back; the base has nothing to reload. */
    public void onNetworkAvailable() {}

    /**
     * Ignored on API O, forced to false on API 35 and above, and applied as given on all other
     * levels. It also does nothing until onCreate has set swipeBackLayout.
     */
    public void setSwipeEnabled(boolean isEnable) {
        if(Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            if (swipeBackLayout != null) {
                if (Build.VERSION.SDK_INT >= 35) {
                    swipeBackLayout.setEnableGesture(false);
                } else {
                    swipeBackLayout.setEnableGesture(isEnable);
                }
            }
        }
    }

    @Override
    public <T extends View> T findViewById(int id) {
        // During super.onCreate the helper is still null, so only the normal lookup runs then.
        T v = super.findViewById(id);
        if (v == null) {
            if (swipeHelper != null) {
                v = (T) swipeHelper.findViewById(id);
            }
        }
        return v;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        swipeHelper = new SwipeHelper(this);
        swipeHelper.onCreate();
        // getSwipeBackLayout reads from swipeHelper, so this call must come after the helper is
        // created above.
        swipeBackLayout = getSwipeBackLayout();
        // The net result is no gesture on API 26 or on API 35 and above, and the gesture on
        // otherwise. For example, on API 35 the else branch turns it on and the next check turns
        // it off again.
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

        swipeBackLayout.p(this);// add callback
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Relies on onCreate having created swipeHelper; the helper also gets its own onPostCreate
        // step here.
        swipeHelper.onPostCreate();
    }

    /**
     * scroll out of the screen
     */
    @Override
    public void onScrollOverThreshold() {
        AppLog.logKlog("onScrollOverThreshold");
        // Goes through setSwipeEnabled, so on API O or on 35 and above this does not turn the
        // gesture on.
        setSwipeEnabled(true);
    }

    /**
     * edge touched
     */
    @Override
    public void onEdgeTouch(int edgeFlag) {
        AppLog.logKlog("onEdgeTouch :" + edgeFlag);
    }

    @Override
    public void onScrollStateChange(int state, float scrollPercent) {
        AppLog.logKlog("onScrollStateChange:" + state);
    }

    public SwipeBackLayout getSwipeBackLayout() {
        // swipeHelper is null until onCreate creates it, so calling this earlier throws a
        // NullPointerException.
        return swipeHelper.getSwipeBackLayout();
    }



}
