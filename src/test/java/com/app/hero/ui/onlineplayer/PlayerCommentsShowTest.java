/*
 * Opens the online player for record "7007" through its start helper, answers its play-info
 * request from a local MockWebServer with two comments, and checks that both comment rows sit
 * whole above the bottom bar while the empty-list message stays hidden. The test saves an account
 * and stops any player first. A finally block then tears the activity down and undoes the account,
 * latest-play, cache-file and server state, so other tests do not see them. The @Config pins a
 * 360x640 dp xxhdpi screen, and the layout check depends on that size.
 */
package com.app.hero.ui.onlineplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.ScreenTestSupport;
import com.app.hero.ui.ServerStandIn;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The player opened on a record shows the record's comments on its first screen, above its bottom bar. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class PlayerCommentsShowTest {

    @Test
    public void twoRepliedCommentsStandAboveTheBarWithNoEmptyText() throws Exception {
        MockWebServer server = ServerStandIn.start();
        // A CopyOnWriteArrayList can be appended to from another thread while this one reads it;
        // it goes to answerByPath together with the server.
        List<RecordedRequest> seen = new CopyOnWriteArrayList<>();
        // An account for user id "1008" is saved before the player opens, and the finally block
        // removes it again.
        app.download2.AccountDbManager.getInstance().saveAccountBasic("1008", "Bob", "0");
        // stopPlayer runs both here and in the finally block, so no playback from another test
        // carries into this one or out of it.
        ScreenTestSupport.stopPlayer();
        Activity opener = Robolectric.buildActivity(Activity.class).setup().get();
        OnlinePlayerActivity.start(opener, "7007", false);
        // The player is built from the intent that start actually issued, so it receives the same
        // record id and flag that start put there.
        ActivityController<OnlinePlayerActivity> player = Robolectric.buildActivity(OnlinePlayerActivity.class, shadowOf(opener).getNextStartedActivity());
        try {
            // The answer is registered before setup, so it is already in place when the player is
            // created.
            ServerStandIn.answerByPath(server, seen, "/api/v4/GetPlayInfo5", "{\"o\":\"0\",\"a\":\"s7\",\"b\":\"Starlight\",\"d\":\"2002\",\"e\":\"Ann\",\"l\":\"5\",\"n\":\"2\","
                    + "\"p\":[{\"p1\":\"c1\",\"p2\":\"u8\",\"p4\":\"Bob\",\"p5\":\"Lovely\"},{\"p1\":\"c2\",\"p2\":\"u9\",\"p4\":\"Cat\",\"p5\":\"Again\"}]}");
            Activity activity = player.setup().get();
            ListView list = activity.findViewById(R.id.online_player_listView);
            // The cast expects the ListView to have wrapped its adapter in a
            // HeaderViewListAdapter; the wrapped adapter's count leaves out header and footer
            // rows, so 2 means both comments have arrived.
            ScreenTestSupport.until(() -> list.getAdapter() != null
                    && ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 2);
            // Idling the main looper runs pending layout and posted work, so the child rows have
            // positions and heights before they are measured.
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(activity.findViewById(R.id.listViewMsg).isShown());
            // both comment rows are laid out whole on the first screen, above the bottom bar
            View bar = activity.findViewById(R.id.ksong_layout);
            // getLocationInWindow writes x into index 0 and y into index 1; only y is compared.
            int[] barAt = new int[2];
            bar.getLocationInWindow(barAt);
            List<String> shown = new ArrayList<>();
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView content = list.getChildAt(i).findViewById(R.id.contentView);
                // Children without a contentView are skipped, so only comment rows are checked and
                // collected.
                if (content != null) {
                    int[] at = new int[2];
                    list.getChildAt(i).getLocationInWindow(at);
                    // A row passes when it has height and its bottom (top y plus height) is at or
                    // above the bar's top. For example, a row at y 900 with height 200 ends at
                    // 1100 and fits a bar starting at 1100.
                    assertTrue(list.getChildAt(i).getHeight() > 0 && at[1] + list.getChildAt(i).getHeight() <= barAt[1]);
                    shown.add(content.getText().toString());
                }
            }
            // The list equality also checks order, so the rows must appear in the order the
            // comments come in the response.
            assertEquals(List.of("Lovely", "Again"), shown);
        } finally {
            // Drives the lifecycle down to destroyed, so the activity does not outlive the test.
            player.pause().stop().destroy();
            // Removes any latest-play entry for record "7007" that opening it left behind.
            app.overlay.PlayerManager.getInstance().removeLatestPlay("7007");
            ScreenTestSupport.stopPlayer();
            // Deletes the file at the pet info cache path, so it is not left behind for other
            // tests.
            new java.io.File(app.util2.CacheKeys.AccountInfo.getPetInfoPath()).delete();
            ScreenTestSupport.signOut();
            app.download2.AccountDbManager.getInstance().removeUser("1008");
            ServerStandIn.stop(server);
        }
    }
}
