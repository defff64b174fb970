/*
 * Opens the live room's link-mic tab while LiveRoomManager reports another user's song with
 * link-mic open, then checks the head count text and the list of linked users. The song is placed
 * in the manager's private currentSong by reflection before the room is built. It is cleared in
 * finally, because getInstance hands out one shared manager that outlives the test. Native
 * graphics mode makes drawing real, so when the SHOTS_DIR environment variable is set, the whole
 * window is also saved there as a PNG.
 */
package com.app.hero.ui.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.ScreenTestSupport;
import com.app.hero.ui.context.HeroApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import app.gift2.SongList;
import app.live2.LiveRoomManager;

/** The link-mic tab of a room whose singer has link-mic open shows a listener how many are linked of how many, and the linked users' rows. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class LinkMicTabCountsTest {

    @Test
    public void linkMicTabShowsTheCountsOfTheSingersSession() throws Exception {
        HeroApplication.getInstance().servicesEnabled = true;
        ScreenTestSupport.allowNextStart();
        SongList song = new SongList();
        song.setUserId("55"); // another user sings, with link-mic open for 10 and user 66 linked
        song.setEnabled(true);
        song.setTotal(10);
        // List.of gives an immutable list, so it is copied into an ArrayList that the code reading
        // the song may change.
        song.setBlockedIds(new java.util.ArrayList<>(java.util.List.of("66")));
        // the song that the live engine reports as current
        ReflectionHelpers.setField(LiveRoomManager.getInstance(), "currentSong", song);
        ActivityController<LiveMainActivity> room = Robolectric.buildActivity(LiveMainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LiveMainActivity.class).putExtra("INTENT_DATA", "1001")).setup();
        try {
            room.get().switchTab(5);
            // Advances the main looper's clock by 300 ms, which runs the tab switch's delayed
            // posts that fall due within that time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

            TextView count = room.get().findViewById(R.id.link_microphone_head_user_num);
            assertTrue(count.isShown() && count.getHeight() > 0);
            // Worked values: the one id in the blocked list gives 1 linked user, and setTotal(10)
            // gives 10; both fill the user-num format string.
            assertEquals(String.format(room.get().getString(R.string.live_room_link_microphone_user_num), 1, 10), count.getText().toString());
            // the linked user's row, with its mute state, stands in the list
            androidx.recyclerview.widget.RecyclerView list = room.get().findViewById(R.id.swipe_target);
            assertEquals(2, list.getAdapter().getItemCount());
            assertTrue(list.getChildAt(0).getHeight() > 0);
            if (System.getenv("SHOTS_DIR") != null) {
                View decor = room.get().getWindow().getDecorView();
                // The bitmap takes the decor view's laid-out size; ARGB_8888 keeps full colour and
                // alpha for the saved image.
                Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
                decor.draw(new Canvas(bitmap));
                try (FileOutputStream out = new FileOutputStream(new File(System.getenv("SHOTS_DIR"), "link_mic_tab.png"))) {
                    // PNG is lossless, so the quality value of 100 has no effect on the output.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
            }
        } finally {
            ReflectionHelpers.setField(LiveRoomManager.getInstance(), "currentSong", null);
            room.get().finish();
            room.pause().stop().destroy();
        }
    }
}
