/*
 * Runs the same album-home check twice: first as the signed-in owner 1001, then for user 2002.
 * Each pass queues a three-photo reply on the MockWebServer just before launching its own
 * activity. It waits for three grid children and checks that every cell shows a photo over 100 px
 * per side and a visible like count. It then taps the second photo through the decor view and
 * reads from Robolectric the intent that the tap started. Server and account are cleaned up in
 * finally, even when a pass fails.
 */
package com.app.hero.ui.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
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
import org.robolectric.annotation.GraphicsMode;

/** The album home, one's own and another user's, shows the replied photos in cells that a tap opens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AlbumHomePhotoGridTest {

    /**
     * Three photos, ids s1 to s3, so the grid must reach three children; the second is the one
     * tapped.
     */
    private static final String THREE_PHOTOS = "{\"o\":\"0\",\"d\":\"p/\",\"e\":\"z/\",\"a\":["
            + "{\"a1\":\"s1\",\"a2\":\"1.jpg\",\"a3\":4,\"a4\":7},{\"a1\":\"s2\",\"a2\":\"2.jpg\",\"a3\":0,\"a4\":2},"
            + "{\"a1\":\"s3\",\"a2\":\"3.jpg\",\"a3\":1,\"a4\":0}]}";

    @Test
    public void threePhotosShowInCellsAndATapOnOneOpensTheBrowser() throws Exception {
        // as the launcher before it, which sets the screen size that sizes the cells
        app.util2.DeviceInfo.postScreenInit(Robolectric.buildActivity(Activity.class).setup().get());
        // Signs in 1001 so that the first pass is the owner's own album and the second is another
        // user's.
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        MockWebServer server = ServerStandIn.start();
        try {
            // Each pass queues its own reply, because MockWebServer hands out each queued reply
            // once and each launch asks for the list again.
            for (String user : new String[] {"1001", "2002"}) {
                server.enqueue(new MockResponse().setBody(THREE_PHOTOS));
                ScreenTestSupport.allowNextStart();
                ActivityController<AlbumHomeActivity> home = Robolectric.buildActivity(AlbumHomeActivity.class,
                        new Intent(RuntimeEnvironment.getApplication(), AlbumHomeActivity.class).putExtra("user_id", user)).setup();
                AlbumHomeActivity activity = home.get();
                RecyclerView grid = activity.findViewById(R.id.recyclerGridView);
                // Waits until all three cells are laid out, because the loop and the tap read
                // children by index.
                ScreenTestSupport.until(() -> grid.getChildCount() == 3);
                View decor = activity.getWindow().getDecorView();
                for (int i = 0; i < 3; i++) {
                    View photo = grid.getChildAt(i).findViewById(R.id.photo_iv);
                    View count = grid.getChildAt(i).findViewById(R.id.zan_count_tv);
                    // More than 100 px on each side shows that the cells took their size from the
                    // measured screen and did not collapse.
                    assertTrue(photo.isShown() && photo.getWidth() > 100 && photo.getHeight() > 100);
                    assertTrue(count.isShown() && count.getHeight() > 0);
                }
                // a tap where the second photo stands, as a finger gives it
                View second = grid.getChildAt(1).findViewById(R.id.photo_iv);
                int[] at = new int[2];
                second.getLocationInWindow(at);
                // getLocationInWindow gives window coordinates, which the decor view expects, so
                // the tap lands at the photo's centre whatever the grid's offset.
                float x = at[0] + second.getWidth() / 2f, y = at[1] + second.getHeight() / 2f;
                long now = SystemClock.uptimeMillis();
                decor.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
                decor.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
                // Runs the posted click handling without moving the clock.
                shadowOf(Looper.getMainLooper()).idle();
                // Reads the intent that the click started; if nothing started, Robolectric returns
                // null and the next line fails.
                Intent browser = shadowOf(activity).getNextStartedActivity();
                assertEquals(AlbumDetailBrowserActivity.class.getName(), browser.getComponent().getClassName());
                // start_pos 1 is the index of the tapped second cell; -1 is only the default if
                // the extra is missing.
                assertEquals(1, browser.getIntExtra("start_pos", -1));
                // The user id passes through unchanged, both for the owner and for the other user.
                assertEquals(user, browser.getStringExtra("user_id"));
                // Destroys this pass's activity before the next pass launches a fresh one.
                home.destroy();
            }
        } finally {
            ServerStandIn.stop(server);
            AccountDbManager.getInstance().setCurrentUserId(null);
            AccountDbManager.getInstance().removeUser("1001");
        }
    }
}
