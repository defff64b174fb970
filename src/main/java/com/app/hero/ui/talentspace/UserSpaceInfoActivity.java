/*
 * Shows one user's space. onCreate reads the user id from the intent and starts a load, and a
 * background thread fetches the record and the first status page. Back on the UI thread, a new
 * adapter is built over the shared items list and filled for the current tab. Tab clicks come back
 * through onBangTabClick and refill the same list in place.
 */
package com.app.hero.ui.talentspace;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.app.hero.ui.R;
import com.app.hero.ui.context.SwipeBackActivity;

import java.util.ArrayList;

import api.SocialApi;
import app.download2.AccountDbManager;
import app.http.UserSpaceService;
import app.order.Order;
import app.order.Record;
import app.ui.adapter4.UserSpaceActionListener;
import app.ui.adapter4.UserSpaceAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * A user's space page, opened for the user id it is launched with: the user's record and
 * statuses, shown by {@link UserSpaceAdapter} under its sticky tab bar. Other screens set the
 * static flags when something shown here changed (follow state, albums, works, figure shows); the
 * page reloads on its next resume and clears them.
 */
public class UserSpaceInfoActivity extends SwipeBackActivity implements UserSpaceActionListener {
    /**
     * The key under which launch stores the user id and onCreate reads it back.
     */
    public static final String EXTRA_USER_ID = "userId";

    /**
     * These flags are static, so every instance shares them. onResume treats all four alike: any
     * one set causes a single reload and clears them all.
     */
    public static boolean attentionChanged = false;
    public static boolean needRefresh = false;
    public static boolean needRefreshOnResume = false;
    public static boolean needReloadOnResume = false;

    private String userId = null;
    private StickyListHeadersListView listView = null;
    private UserSpaceAdapter adapter = null;
    /**
     * showTab clears and refills this list in place, then notifies the adapter that showUserSpace
     * gave it to.
     */
    private final ArrayList<Object> items = new ArrayList<>();
    private Record userInfo = null;
    private ArrayList<Order> statuses = null;
    /**
     * Starts at 1 (statuses) and is kept across reloads. The sub tabs 2 and 5 are stored here as
     * 6.
     */
    private int mainTab = 1;

    public static void launch(Context context, String userId) {
        Intent intent = new Intent(context, UserSpaceInfoActivity.class);
        intent.putExtra(EXTRA_USER_ID, userId);
        // Starting an activity from a context that is not an Activity, such as the application,
        // needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void start(Context context, String userId) {
        launch(context, userId);
    }

    /** Opens the space of a family's creator, whose id the family info holds. */
    public static void familyHandler(Context context, String creatorId) {
        launch(context, creatorId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userId = getIntent().getStringExtra(EXTRA_USER_ID);
        setContentView(R.layout.user_space_info_layout);
        listView = (StickyListHeadersListView) findViewById(R.id.lvContent);
        loadUserSpace();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flags are cleared before the reload starts, so a flag set while that load is running
        // stays set for the next resume.
        if (attentionChanged || needRefresh || needRefreshOnResume || needReloadOnResume) {
            attentionChanged = false;
            needRefresh = false;
            needRefreshOnResume = false;
            needReloadOnResume = false;
            loadUserSpace();
        }
    }

    /** Reads the user's record and statuses off the main thread, then shows the current tab. */
    private void loadUserSpace() {
        // Read on the UI thread before the thread starts, so the fetch uses the account that is
        // current when the load begins.
        final String loginId = AccountDbManager.getInstance().getCurrentUserId();
        new Thread() {
            @Override
            public void run() {
                Record record = null;
                ArrayList<Order> list = null;
                // Both fetches share one try block. If the status list fails after the record
                // arrived, nothing is shown and only the failure toast appears.
                try {
                    record = new UserSpaceService().fetchUserInfo(userId, loginId);
                    list = SocialApi.getInstance().getUserStatusList(userId, 1, 20, "0");
                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(() -> {
                        if (!isFinishing()) {
                            Toast.makeText(UserSpaceInfoActivity.this, R.string.get_data_fail, Toast.LENGTH_SHORT).show();
                        }
                    });
                    return;
                }
                final Record loaded = record;
                final ArrayList<Order> loadedList = list;
                // The results are copied into final locals because the lambda can only capture
                // effectively final variables.
                runOnUiThread(() -> showUserSpace(loaded, loadedList));
            }
        }.start();
    }

    private void showUserSpace(Record record, ArrayList<Order> list) {
        // A null record leaves the earlier content as it was. A null status list is accepted, and
        // tab 1 then shows the no-data row.
        if (record == null || isFinishing()) {
            return;
        }
        userInfo = record;
        statuses = list;
        adapter = new UserSpaceAdapter(this, this, listView, this, null, null, null, userInfo);
        adapter.spaceUserId = userId;
        adapter.setItems(items);
        listView.setAdapter(adapter);
        // Shows the stored tab, so a reload returns to the last chosen main tab.
        showTab(mainTab);
    }

    /** 1 statuses, 3 albums, 4 profile, 6 works, 7 honours; 2 and 5 are the works' song and album lists. */
    private void showTab(int tab) {
        // Example: showTab(5) sets adapter.subTab to 5 and carries on as tab 6. Only tab 4 (the
        // record) and tab 1 with statuses fill the list from data; every other case adds one
        // no-data string.
        if (tab == 2 || tab == 5) {
            adapter.subTab = tab;
            tab = 6;
        }
        mainTab = tab;
        items.clear();
        if (tab == 4) {
            items.add(userInfo);
        } else if (tab == 1 && statuses != null && statuses.size() > 0) {
            items.addAll(statuses);
        } else {
            items.add(getString(R.string.no_data));
        }
        // The main tab is set before the notify, so the adapter lays out its rows for the new tab.
        adapter.setMainTab(tab);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onBangTabClick(int tab) {
        showTab(tab);
    }

    @Override
    public void onHeaderExpanded() {
    }

    @Override
    public void onHeaderCollapsed() {
    }

    @Override
    public void onTabBackClick() {
        // The back button in the tab bar closes the page.
        finish();
    }

    @Override
    public void onTabMoreClick() {
    }

    @Override
    public void onPlayAllClick() {
    }

    @Override
    public void onMakeAlbumClick() {
    }

    @Override
    public void onAlbumClick(int position) {
    }

    @Override
    public void onAlbumCoverClick(int position) {
    }

    @Override
    public void onSongMoreClick(int position) {
    }

    @Override
    public void onLevelClick() {
    }

    @Override
    public void onLiveRoomLevelClick() {
    }

    @Override
    public void onActivityRewardClick() {
    }

    @Override
    public void onFamilyClick() {
    }

    @Override
    public void onChatClick() {
    }

    @Override
    public void onGiveGiftClick() {
    }

    @Override
    public void onCarClick() {
    }
}
