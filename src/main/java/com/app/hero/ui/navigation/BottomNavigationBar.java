/*
 * Builds a bottom tab bar of five icon-and-label tabs, with new-content badges on the community,
 * me and live tabs. setType stores the current page id, and updateTabs repaints each tab as
 * selected or not, using ids 1 ksong, 2 home, 3 me, 5 live and 6 community. onClick forwards taps
 * to a PageCallback: tapping a different tab switches the page, and tapping the current tab asks
 * for a refresh. Badge updates arrive through NotifyManager as "type#visibility" strings. A
 * background fetch of new-message counts runs from init and after each repaint, gated by
 * refreshPending so that only one fetch runs at a time.
 */
package com.app.hero.ui.navigation;

import app.listener.PageCallback;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.HeroApplication;

import api.NotifyManager;

import app.util2.AppUtils;
import app.util2.AppLog;

import app.message2.MessageManager;

public class BottomNavigationBar extends LinearLayout implements View.OnClickListener {
    private ImageView meTagIV = null;
    private ImageView communityTagIV = null;
    private ImageView liveTagIV = null;
    /**
     * Starts at 1, but the tabs are not repainted until setType calls updateTabs; until then the
     * layout's own drawables show.
     */
    private int currentType = 1;
    private ImageView homeIV = null;
    private ImageView liveIV = null;
    private ImageView ksongIV = null;
    private ImageView communityIV = null;
    private ImageView meIV = null;

    private TextView homeTV = null;
    private TextView liveTV = null;
    private TextView communityTV = null;
    private TextView meTV = null;
    private TextView ksongTV = null;

    private PageCallback bottomBarClickListener = null;
    /**
     * Once set, setNewTagVisible ignores all updates, and nothing here clears it.
     */
    private boolean newTagLocked = false;
    /**
     * Volatile because the fetch thread sets it back to true while the main thread reads it.
     */
    private volatile boolean refreshPending = true;

    public BottomNavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, given weight 1 params, and then attached with addView.
        View v = inflater.inflate(R.layout.bottom_navigation_bar, null);
        v.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1));

        homeIV = (ImageView) v.findViewById(R.id.homeIV);
        liveIV = (ImageView) v.findViewById(R.id.liveIV);
        ksongIV = (ImageView) v.findViewById(R.id.ksongIV);
        communityIV = (ImageView) v.findViewById(R.id.communityIV);
        meIV = (ImageView) v.findViewById(R.id.meIV);

        homeTV = (TextView) v.findViewById(R.id.homeTV);
        liveTV = (TextView) v.findViewById(R.id.liveTV);
        ksongTV = (TextView) v.findViewById(R.id.tv_ksong);
        communityTV = (TextView) v.findViewById(R.id.communityTV);
        meTV = (TextView) v.findViewById(R.id.meTV);

        View homeLayout = v.findViewById(R.id.homeLayout);
        View liveLayout = v.findViewById(R.id.liveLayout);
        View ksongLayout = v.findViewById(R.id.ksongLayout);
        View commLayout = v.findViewById(R.id.communityLayout);
        View meLayout = v.findViewById(R.id.meLayout);

        homeLayout.setOnClickListener(this);
        liveLayout.setOnClickListener(this);
        ksongLayout.setOnClickListener(this);
        commLayout.setOnClickListener(this);
        meLayout.setOnClickListener(this);

        communityTagIV = (ImageView) v.findViewById(R.id.communityTagIV);
        meTagIV = (ImageView) v.findViewById(R.id.meTagIV);
        liveTagIV = (ImageView) v.findViewById(R.id.liveTagIV);

        // All badges start hidden until a notification makes them visible.
        communityTagIV.setVisibility(View.GONE);
        meTagIV.setVisibility(View.GONE);
        liveTagIV.setVisibility(View.GONE);

        addView(v);

        // updateNewTag is looked up by name when the notification fires
        NotifyManager.getInstance().addListener(this, "updateNewTag:",
                "updateBottomNavigationBarNewTag");

        fetchIfPending();

    }

    private void updateTabs() {
        if (currentType == 1) {
            // A selected ksong tab uses white text, while the other tabs use red when selected.
            ksongIV.setBackgroundResource(R.drawable.nav_bar_ksong_f);
            ksongTV.setTextColor(AppUtils.getColorCompat(R.color.TextColorWhite));
        } else {
            ksongIV.setBackgroundResource(R.drawable.nav_bar_ksong_d);
            ksongTV.setTextColor(AppUtils.getColorCompat(R.color.nav_bar_tab_black));
        }
        
        if (currentType == 2) {
            homeIV.setBackgroundResource(R.drawable.nav_bar_home_f);
            homeTV.setTextColor(AppUtils.getColorCompat(R.color.nav_bar_tab_red));
        } else {
            homeIV.setBackgroundResource(R.drawable.nav_bar_home_d);
            homeTV.setTextColor(AppUtils.getColorCompat(R.color.nav_bar_tab_black));
        }

        if (currentType == 5) {
            liveIV.setBackgroundResource(R.drawable.nav_bar_live_f);
            liveTV.setTextColor(AppUtils.getColorCompat(R.color.nav_bar_tab_red));
        } else {
            liveIV.setBackgroundResource(R.drawable.nav_bar_live_d);
            liveTV.setTextColor(AppUtils.getColorCompat(R.color.nav_bar_tab_black));
        }

        if (currentType == 3) {
            meIV.setBackgroundResource(R.drawable.nav_bar_me_f);
            meTV.setTextColor(AppUtils.getColorCompat(R.color.nav_bar_tab_red));
        } else {
            meIV.setBackgroundResource(R.drawable.nav_bar_me_d);
            meTV.setTextColor(AppUtils.getColorCompat(R.color.nav_bar_tab_black));
        }

        if (currentType == 6) {
            communityIV.setBackgroundResource(R.drawable.nav_bar_status_f);
            communityTV.setTextColor(AppUtils.getColorCompat(R.color.nav_bar_tab_red));
        } else {
            communityIV.setBackgroundResource(R.drawable.nav_bar_status_d);
            communityTV.setTextColor(AppUtils.getColorCompat(R.color.nav_bar_tab_black));
        }

        // Each repaint may start a new count fetch, but only if the previous one has finished.
        fetchIfPending();
    }

    private void fetchNewTags() {
        // Exceptions are swallowed so that refreshPending is still reset; otherwise no later fetch
        // could ever start.
        try {
            MessageManager.getInstance().fetchNewMsgCount();
        } catch (Exception e) {
        }
        refreshPending = true;
    }

    private void applyNewTag(Object obj) {
        setNewTagVisible((String) obj);
    }

    private void fetchIfPending() {
        if (refreshPending) {
            // Cleared before the thread starts, so repeated calls made while a fetch is running
            // start nothing.
            refreshPending = false;
            new Thread(() -> {
                fetchNewTags();
            }).start();
        }
    }

    /**
     * Locks the badges and removes this bar's NotifyManager listener, so no later badge change
     * reaches it.
     */
    public void registerNewTagObserver() {
        newTagLocked = true;
        NotifyManager.getInstance().removeListener("updateBottomNavigationBarNewTag", this);
    }

    @Override
    public void onClick(View v) {
        // With no callback set, every tap is ignored.
        if (bottomBarClickListener == null) {
            return;
        }
        if (v.getId() == R.id.ksongLayout && currentType != 1) {
            bottomBarClickListener.onPageChanged(1);
        } else if (v.getId() == R.id.homeLayout && currentType != 2) {
            bottomBarClickListener.onPageChanged(2);
        } else if (v.getId() == R.id.meLayout && currentType != 3) {
            bottomBarClickListener.onPageChanged(3);
        } else if (v.getId() == R.id.communityLayout && currentType != 6) {
            bottomBarClickListener.onPageChanged(6);
        } else if (v.getId() == R.id.liveLayout && currentType != 5) {
            bottomBarClickListener.onPageChanged(5);
        } else {
            bottomBarClickListener.onRefresh();
        }

    }

    public void setNewTagVisible(String tagStr) {
        // tagStr has the form "type#visibility"
        String[] tags = tagStr.split("#");
        AppLog.logKlog("setNewTagVisible tagStr:" + tagStr);
        // split never returns null; input with fewer than two parts, such as "6", is ignored.
        if (tags == null || tags.length <= 1) {
            return;
        }
        if (newTagLocked) {
            return;
        }
        // A non-numeric part throws NumberFormatException from these parses.
        int type = Integer.parseInt(tags[0]);
        // visible goes straight to setVisibility, so it should be View.VISIBLE (0), INVISIBLE (4)
        // or GONE (8). For example, "3#0" shows the me badge unless the me tab is current, in
        // which case the badge is forced GONE.
        int visible = Integer.parseInt(tags[1]);
        AppLog.logKlog("setNewTagVisible tagStr:" + tagStr + ",type:" + type + ", currType:" + currentType + ",v:" + visible);
        switch (type) {
            case 6:
                if (currentType == type) {
                    communityTagIV.setVisibility(GONE);
                } else {
                    communityTagIV.setVisibility(visible);
                }
                break;
            case 3:
                if (currentType == type) {
                    meTagIV.setVisibility(GONE);
                } else {
                    meTagIV.setVisibility(visible);
                }
                break;
            case 5:
                if (currentType == type) {
                    liveTagIV.setVisibility(GONE);
                } else {
                    liveTagIV.setVisibility(visible);
                }
                break;
            // Types without a badge, such as 1 or 2, are ignored.
            default:
                break;
        }
    }

    public void setType(int pageId) {
        currentType = pageId;
        // Each page change repaints every tab.
        updateTabs();
    }

    public void updateNewTag(Object obj) {
        // Null and non-String payloads are ignored; the badge work is posted to the main thread,
        // because views are changed only there.
        if(obj != null && obj instanceof String){
            HeroApplication.postToMainThread(()->{
                applyNewTag(obj);
            });
        }
    }

    public void setOnBottomBarClickListener(PageCallback listener) {
        bottomBarClickListener = listener;
    }

}
