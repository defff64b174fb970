/*
 * Checks that a press on a photo in the owner's edit mode of the album home lifts that cell.
 * Account 1001 is saved as signed in and opens its own album, and the two-photo list comes from a
 * MockWebServer reply queued before launch. A long press on the first cell turns edit mode on. A
 * held down on the second cell must then scale it to 1.1. The finally block destroys the activity,
 * stops the server and removes the account, so later tests start signed out.
 */
package com.app.hero.ui.album;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.app.hero.ui.R;
import com.app.hero.ui.ScreenTestSupport;
import com.app.hero.ui.ServerStandIn;

import java.time.Duration;

import app.download2.AccountDbManager;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** In the owner's edit mode a press on a photo, tested against the cell's remove area, picks the photo up. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AlbumHomeEditPressTest {

    /**
     * Presses at the centre of the cell in the grid's own coordinates, which match the child's
     * left and top. The down is held for holdMillis of looper time before the up. A hold of 1000
     * ms is well past the platform's long-press timeout, while a short one makes a tap.
     */
    private static void press(RecyclerView grid, View cell, long holdMillis) {
        float x = cell.getLeft() + cell.getWidth() / 2f, y = cell.getTop() + cell.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMillis));
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now + holdMillis, MotionEvent.ACTION_UP, x, y, 0));
        // Runs 100 ms more so that work posted by the up is done before the caller checks the
        // views.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void aPressInEditModePicksThePhotoUp() throws Exception {
        // Launches a plain activity first so that DeviceInfo has the screen's measures before the
        // album home sizes its cells.
        app.util2.DeviceInfo.postScreenInit(Robolectric.buildActivity(Activity.class).setup().get());
        // Signs in 1001, the same id as the user_id extra below, so the home opens as its owner's.
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        MockWebServer server = ServerStandIn.start();
        ActivityController<AlbumHomeActivity> home = null;
        try {
            // Queues the list reply ahead of launch so that the request made during setup is
            // answered; MockWebServer uses each queued reply once.
            server.enqueue(new MockResponse().setBody("{\"o\":\"0\",\"d\":\"p/\",\"e\":\"z/\",\"a\":["
                    + "{\"a1\":\"31\",\"a2\":\"31.jpg\",\"a3\":4,\"a4\":7},{\"a1\":\"32\",\"a2\":\"32.jpg\",\"a3\":0,\"a4\":2}]}"));
            ScreenTestSupport.allowNextStart();
            home = Robolectric.buildActivity(AlbumHomeActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), AlbumHomeActivity.class).putExtra("user_id", "1001")).setup();
            RecyclerView grid = home.get().findViewById(R.id.recyclerGridView);
            // Waits for both cells to be laid out, because press and the centre below read the
            // children's positions.
            ScreenTestSupport.until(() -> grid.getChildCount() == 2);
            press(grid, grid.getChildAt(0), 1000); // a long press starts editing
            // The top-right label showing is the sign that edit mode is on.
            assertEquals(View.VISIBLE, home.get().findViewById(R.id.topRightTV).getVisibility());
            // Lets the switch into edit mode settle for a second before the next press.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            View second = grid.getChildAt(1);
            float x = second.getLeft() + second.getWidth() / 2f, y = second.getTop() + second.getHeight() / 2f;
            long now = SystemClock.uptimeMillis();
            // Only a down is sent here, held 300 ms with no up, so the press is still in progress
            // when the scale is read.
            grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            assertEquals(1.1f, second.getScaleX(), 0.01f); // lifted for dragging
        } finally {
            // home stays null if setup threw before it was assigned, hence the check.
            if (home != null) home.destroy();
            ServerStandIn.stop(server);
            AccountDbManager.getInstance().setCurrentUserId(null);
            AccountDbManager.getInstance().removeUser("1001");
        }
    }
}
