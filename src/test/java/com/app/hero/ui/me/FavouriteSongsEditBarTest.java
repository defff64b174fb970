/*
 * Signs in a user, serves a favourites reply with two songs from the local server, opens the
 * favourite-songs screen, and checks the select-all, delete and done buttons. All three are hidden
 * while the list only shows, and all three show once the top-right button is clicked.
 */
package com.app.hero.ui.me;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.app.hero.ui.R;
import com.app.hero.ui.ScreenTestSupport;
import com.app.hero.ui.ServerStandIn;

import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The favourite songs' edit bar (select all, delete, done) shows only once the edit button is tapped. */
@RunWith(RobolectricTestRunner.class)
public class FavouriteSongsEditBarTest {

    @Test
    public void editBarWaitsForTheEditButton() throws Exception {
        app.download2.AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        MockWebServer server = ServerStandIn.start();
        // The request list passed in is a fresh one that this test never reads; only the
        // favourites path is given the XML body.
        ServerStandIn.answerByPath(server, new java.util.concurrent.CopyOnWriteArrayList<>(),
                "/api/v3/GetUserFavoriteList", "<root><result error_code=\"0\"/><song sing_id=\"r1\" sing_name=\"Moon\"/>"
                        + "<song sing_id=\"r2\" sing_name=\"Sun\"/></root>");
        try {
            ScreenTestSupport.allowNextStart();
            Activity activity = Robolectric.buildActivity(MyFavoriteSongActivity.class).setup().get();
            android.widget.ListView list = activity.findViewById(R.id.lvContent);
            // Waiting for three adapter rows, one more than the reply's two songs, makes sure the
            // reply has reached the list before any visibility is checked.
            ScreenTestSupport.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
            for (int id : new int[] {R.id.select_all_btn, R.id.delete_btn, R.id.finish_btn}) {
                assertFalse(activity.findViewById(id).isShown());
            }
            activity.findViewById(R.id.topRightLayout).performClick();
            for (int id : new int[] {R.id.select_all_btn, R.id.delete_btn, R.id.finish_btn}) {
                assertTrue(activity.findViewById(id).isShown());
            }
        } finally {
            ServerStandIn.stop(server);
            // Clearing the current user keeps later tests from starting signed in as 1001.
            app.download2.AccountDbManager.getInstance().setCurrentUserId(null);
        }
    }
}
