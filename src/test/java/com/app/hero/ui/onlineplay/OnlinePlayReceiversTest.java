package com.app.hero.ui.onlineplay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.app.hero.ui.ScreenTestSupport;
import com.app.hero.ui.onlineplayer.OnlineLastPlayActivity;
import com.app.hero.ui.onlineplayer.OnlinePlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OnlinePlayReceiversTest {

    /** Screens drop a start within 600 ms of the last one (any instance); tests start many at once. */
    private static void allowNextStart() {
        ScreenTestSupport.allowNextStart();
    }

    @Test
    public void notificationTapOpensThePlayerOnItsRecord() {
        Activity top = Robolectric.buildActivity(OnlineLastPlayActivity.class).setup().get();
        Intent tap = new Intent("kuro.player.action")
                .putExtra("INTENT_BUTTONID_TAG", -99).putExtra("INTENT_RID_TAG", "5005");

        allowNextStart();
        new OnlinePlayerInfoNotifyReceiver().onReceive(top, tap);

        Intent next = shadowOf(top).getNextStartedActivity();
        assertEquals(OnlinePlayerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("5005", next.getStringExtra("rec_id"));
    }
}
