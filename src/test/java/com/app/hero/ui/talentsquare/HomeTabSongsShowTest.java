/*
 * Drives the app from the welcome screen to the home screen against a local MockWebServer and
 * checks that the tabs and song grid built from its canned replies are laid out at a real size.
 * Control runs from the welcome enter tap, through the intent that tap starts, into a HomeActivity
 * built from that intent, and then to a tap on homeLayout. The test then waits for the grid to
 * fill before it measures anything. A cache file at a fixed path is removed before and after the
 * run, so that file cannot stand in for the replies.
 */
package com.app.hero.ui.talentsquare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.hero.ui.HomeActivity;
import com.app.hero.ui.R;
import com.app.hero.ui.ScreenTestSupport;
import com.app.hero.ui.ServerStandIn;
import com.app.hero.ui.WelcomeActivity;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.util2.DataCacheUtil;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The qualifiers fix a 360dp by 640dp xxhdpi screen, so the height checks and the one-line check
 * below measure against a known width.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class HomeTabSongsShowTest {

    /** The home screen's second tab, opened from the welcome screen's enter: the reply's tabs and the first tab's songs take room on the screen. */
    @Test
    public void homeTabShowsTheTabsAndSongsOfTheReply() throws Exception {
        MockWebServer server = ServerStandIn.start();
        // seen is passed to ServerStandIn along with the replies. A CopyOnWriteArrayList can take
        // appends from one thread while another thread reads it.
        List<RecordedRequest> seen = new java.util.concurrent.CopyOnWriteArrayList<>();
        // Replies are chosen by request path: two tabs for GetSquareInfo6, and two songs, Moon
        // then Sun, for GetSquareBangDetailList. The final assert expects those songs in that
        // order.
        ServerStandIn.answerByPath(server, seen,
                "/servlet/GetSquareInfo6", "{\"n\":5,\"e\":[{\"e1\":\"Hot\",\"e2\":-1},{\"e1\":\"Ranks\",\"e2\":-2}]}",
                "/servlet/GetSquareBangDetailList", "{\"o\":\"0\",\"e1\":\"Day star\",\"e4\":0,\"e5\":9,\"n\":1,\"e2\":["
                        + "{\"e208\":\"Amy\",\"e209\":\"Moon\",\"e204\":12},{\"e208\":\"Bob\",\"e209\":\"Sun\",\"e204\":5}]}");
        // The file at this cache path is deleted first, so nothing written there by another run
        // can feed the screen in place of the replies.
        DataCacheUtil.INSTANCE.deleteFile(DataCacheUtil.INSTANCE.resolvePath("/talent/main_bang_v3"));
        try {
            WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
            welcome.findViewById(R.id.enterBtn).performClick();
            // getNextStartedActivity takes the intent that the enter tap started. Building
            // HomeActivity from it gives the home screen whatever that start carried.
            Intent next = shadowOf(welcome).getNextStartedActivity();
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
            home.findViewById(R.id.homeLayout).performClick();
            // The grid must exist and hold more than two children before any assert runs, because
            // its rows only appear after the replies are read. The count is only a floor, and the
            // loop below keeps only the children that have a sized song name.
            ScreenTestSupport.until(() -> home.findViewById(R.id.recyclerview1) != null
                    && ((RecyclerView) home.findViewById(R.id.recyclerview1)).getChildCount() > 2);

            TabLayout tabs = home.findViewById(R.id.tabLayout);
            assertTrue(tabs.isShown() && tabs.getHeight() > 0);
            // Only the first tab's text is measured, and it must fit on a single line at this
            // screen width.
            TextView hot = tabs.getTabAt(0).getCustomView().findViewById(R.id.tab_item_textview);
            assertTrue(hot.isShown() && hot.getHeight() > 0 && hot.getLineCount() == 1);
            RecyclerView grid = home.findViewById(R.id.recyclerview1);
            assertTrue(grid.isShown() && grid.getHeight() > 0);
            List<String> songs = new ArrayList<>();
            // Walks the grid's current children in order, so the collected names keep the grid's
            // order.
            for (int i = 0; i < grid.getChildCount(); i++) {
                TextView song = grid.getChildAt(i).findViewById(R.id.songNameTv);
                // Skips children that have no songNameTv, or whose songNameTv is hidden or has
                // zero height, so only song names that are actually laid out are collected.
                if (song != null && song.isShown() && song.getHeight() > 0) {
                    songs.add(song.getText().toString());
                }
            }
            assertEquals(Arrays.asList("Moon", "Sun"), songs);
        } finally {
            // Cleanup runs even when an assert fails: the server is stopped, and the cache file is
            // deleted again because the screen may have written it while loading.
            ServerStandIn.stop(server);
            DataCacheUtil.INSTANCE.deleteFile(DataCacheUtil.INSTANCE.resolvePath("/talent/main_bang_v3"));
        }
    }
}
