/*
 * Checks with Robolectric, under native graphics on a fixed 360x640dp xxhdpi screen, that the
 * album detail browser's bars toggle on taps. The test launches the browser on the middle of three
 * photos, with the photo-detail request answered by a local MockWebServer. It waits for the
 * reply's like count to show, then calls tapPictureCentre twice. After the first tap it checks
 * that the top bar is fully transparent and the like bar sits below the window. After the second
 * tap it checks that both are back.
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
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.ScreenTestSupport;
import com.app.hero.ui.ServerStandIn;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

import app.export.model.ExportSongInfo;
import okhttp3.mockwebserver.MockWebServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** A tap on the picture of the album's picture browser hides its bars, and the next brings them back. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AlbumDetailBrowserBarsTest {

    /**
     * Sends a down and then an up 50 ms later at the centre of the decor view, so the touch passes
     * through the whole window as a finger's would. It then runs the paused main looper one second
     * ahead, so that hide or show animations and any posted work finish before the caller reads
     * alpha and positions.
     */
    private static void tapPictureCentre(View decor) {
        float x = decor.getWidth() / 2f, y = decor.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        decor.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Has no try/finally, so the activity and server are closed only when every assertion passes.
     */
    @Test
    public void tapOnThePictureTogglesTheBars() throws Exception {
        // as the launcher before it, which sets the screen size that the tap is measured against
        app.util2.DeviceInfo.postScreenInit(Robolectric.buildActivity(Activity.class).setup().get());
        // Sets only each photo's name, p0 to p2; with start_pos 1 the browser opens on p1, the
        // same id as the reply's a1.
        ArrayList<ExportSongInfo> photos = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            ExportSongInfo photo = new ExportSongInfo();
            photo.setSongName("p" + i);
            photos.add(photo);
        }
        MockWebServer server = ServerStandIn.start();
        // Answers GetPhotoDetail by path and records requests into a throwaway list; a9 12 and a10
        // 3 are the like and comment counts the screen shows.
        ServerStandIn.answerByPath(server, new CopyOnWriteArrayList<>(), "/servlet/v3/GetPhotoDetail",
                "{\"o\":\"0\",\"a\":[{\"a1\":\"p1\",\"a9\":12,\"a10\":3}]}");
        // as the album home opens it for a tapped photo
        ActivityController<AlbumDetailBrowserActivity> browser = Robolectric.buildActivity(AlbumDetailBrowserActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AlbumDetailBrowserActivity.class).putExtra("user_id", "2002")
                        .putExtra("album_list", photos).putExtra("start_pos", 1).putExtra("is_from_space_album", false)).setup();
        AlbumDetailBrowserActivity activity = browser.get();
        TextView likes = activity.findViewById(R.id.r_zan_tv);
        // The like count reading 12, the reply's a9, marks that the detail reply has been applied
        // before any position is measured.
        ScreenTestSupport.until(() -> "12".contentEquals(likes.getText()));
        View decor = activity.getWindow().getDecorView();
        View top = activity.findViewById(R.id.top), bar = activity.findViewById(R.id.zan_comment_layout);
        View like = activity.findViewById(R.id.zan_layout);
        // getLocationInWindow fills at with x at index 0 and y at index 1, in window coordinates
        // comparable to the decor view's height.
        int[] at = new int[2];
        like.getLocationInWindow(at);
        // Before any tap the like button must be drawn with a height and end inside the window, so
        // the later checks start from a visible bar.
        assertTrue(like.isShown() && like.getHeight() > 0 && at[1] + like.getHeight() <= decor.getHeight());

        tapPictureCentre(decor);
        bar.getLocationInWindow(at);
        // Alpha exactly 0 means the top bar is hidden, not merely faded part way.
        assertEquals(0f, top.getAlpha(), 0f);
        assertTrue(bar.getHeight() > 0 && at[1] >= decor.getHeight()); // slid below the screen's edge

        tapPictureCentre(decor);
        like.getLocationInWindow(at);
        // Alpha back at exactly 1, and the like button back inside the window below, show that the
        // second tap restored both bars.
        assertEquals(1f, top.getAlpha(), 0f);
        assertTrue(at[1] + like.getHeight() <= decor.getHeight());
        browser.destroy();
        ServerStandIn.stop(server);
    }
}
