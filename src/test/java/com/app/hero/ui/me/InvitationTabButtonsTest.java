/*
 * Opens the invitation screen with a card count of 3 against a local server. It checks that
 * clicking the second head-bar button turns its ViewPager to page 1 and that clicking the first
 * turns it back to page 0.
 */
package com.app.hero.ui.me;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import com.app.hero.ui.R;
import com.app.hero.ui.ScreenTestSupport;
import com.app.hero.ui.ServerStandIn;

import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.MockWebServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The invitation screen's two tab buttons, inside the head bar that the screen looks them up in, turn its pages. */
@RunWith(RobolectricTestRunner.class)
public class InvitationTabButtonsTest {

    @Test
    public void tabButtonsTurnThePages() throws Exception {
        MockWebServer server = ServerStandIn.start();
        ServerStandIn.answerByPath(server, new CopyOnWriteArrayList<>());
        ActivityController<SelInvitationUserActivity> screen = null;
        try {
            ScreenTestSupport.allowNextStart();
            screen = Robolectric.buildActivity(SelInvitationUserActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), SelInvitationUserActivity.class).putExtra("haveCardCount", 3)).setup();
            ViewPager pager = screen.get().findViewById(R.id.contentPageView);
            // Clicking the second button first proves the pager moves away from its starting page;
            // the return click then proves the first button moves it back, rather than the pager
            // simply never leaving page 0.
            screen.get().findViewById(R.id.relation_invitation_head_btn2).performClick();
            assertEquals(1, pager.getCurrentItem());
            screen.get().findViewById(R.id.relation_invitation_head_btn1).performClick();
            assertEquals(0, pager.getCurrentItem());
        } finally {
            if (screen != null) screen.destroy();
            ServerStandIn.stop(server);
        }
    }
}
