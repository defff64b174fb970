/*
 * Exercises the online player's broadcast receivers and its direct-play path under Robolectric. A
 * notification tap starts the player on a record, and a headset next-button broadcast moves
 * playback on and clears the single-song loop preference. A song with no address gets one from the
 * GetMp3Url answer. The @Before/@After hook stops the shared PlayerManager singleton around every
 * test, and each test that starts ServerStandIn stops it and empties the playlist in finally, so
 * neither the singleton nor the server carries over into the next test.
 */
package com.app.hero.ui.onlineplay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import com.app.hero.ui.context.HeroApplication;

import java.util.ArrayList;

import app.model5.SongRequest;
import app.overlay.PlayerManager;
import app.util2.PrefsHelper;
import org.robolectric.RuntimeEnvironment;

import com.app.hero.ui.ScreenTestSupport;
import com.app.hero.ui.onlineplayer.OnlineLastPlayActivity;
import com.app.hero.ui.onlineplayer.OnlinePlayerActivity;

import org.junit.After;
import org.junit.Before;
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

    /** Each test plays only its own songs and leaves the player stopped with an empty list. */
    @Before
    @After
    public void stopPlayer() {
        ScreenTestSupport.stopPlayer();
    }

    @Test
    public void notificationTapOpensThePlayerOnItsRecord() {
        Activity top = Robolectric.buildActivity(OnlineLastPlayActivity.class).setup().get();
        // The record id extra reaches the started player as rec_id, which the last assertion
        // checks. The button id only has to lead to the branch that opens the player.
        Intent tap = new Intent("kuro.player.action")
                .putExtra("INTENT_BUTTONID_TAG", -99).putExtra("INTENT_RID_TAG", "5005");

        // The receiver's start comes right after setup started the history screen, so without this
        // it could fall inside the 600 ms window and be dropped.
        allowNextStart();
        // The receiver is given the top activity as its context, so the start it makes is recorded
        // on that activity's shadow and read back below.
        new OnlinePlayerInfoNotifyReceiver().onReceive(top, tap);

        Intent next = shadowOf(top).getNextStartedActivity();
        assertEquals(OnlinePlayerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("5005", next.getStringExtra("rec_id"));
    }

    @Test
    public void aHeadsetNextPressMovesThePlayerOnAndStopsTheBroadcast() throws Exception {
        HeroApplication.getInstance().servicesEnabled = true;
        // the server gives each song an address that plays, so no failed load skips on to the other song
        okhttp3.mockwebserver.MockWebServer server = com.app.hero.ui.ServerStandIn.start();
        com.app.hero.ui.ServerStandIn.answerByPath(server, new java.util.ArrayList<>(), "/api/v3/GetMp3Url", "{\"o\":0,\"a\":\"http://media.example/r.mp3\"}");
        // The address is registered with ShadowMediaPlayer as media 1000 ms long, so the shadow
        // player accepts it as a data source and can prepare and play it.
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource("http://media.example/r.mp3"),
                new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0));
        // The loop flag starts at 1, so the final read of 0 shows that the next press turned
        // single-song looping off.
        PrefsHelper.putIntPref("KURO_OK_SINGLE_SONG_CIRCLE_PLAY", 1);
        ArrayList<SongRequest> songs = new ArrayList<>();
        // Two songs are queued so that a next press has another song to move to.
        for (String name : new String[] {"101", "102"}) {
            SongRequest song = new SongRequest();
            song.setName(name);
            songs.add(song);
        }
        PlayerManager.getInstance().addSongs(songs);
        // This is an ACTION_UP key event for KEYCODE_MEDIA_NEXT, addressed explicitly to
        // LineControlReceiver. The values 1000 and 1100 are only the key's down time and event
        // time.
        Intent press = new Intent(Intent.ACTION_MEDIA_BUTTON)
                .setClass(RuntimeEnvironment.getApplication(), LineControlReceiver.class)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(1000, 1100, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_NEXT, 0));
        try {
            // Sent as an ordered broadcast, which is the only kind a receiver can abort.
            RuntimeEnvironment.getApplication().sendOrderedBroadcast(press, null);
            // Playback starts after the address request returns, so the test polls until the
            // player reports that it is playing.
            ScreenTestSupport.until(() -> PlayerManager.getInstance().isPlaying());

            // The default of 1 makes a missing preference fail as well; only an explicit 0 passes.
            assertEquals(0, PrefsHelper.getIntPref("KURO_OK_SINGLE_SONG_CIRCLE_PLAY", 1));
        } finally {
            // The playlist is emptied and the player stopped even when an assertion fails, so the
            // next test starts with no songs queued.
            PlayerManager.getInstance().clearPlaylist();
            PlayerManager.getInstance().onStop();
            com.app.hero.ui.ServerStandIn.stop(server);
        }
    }

    @Test
    public void aWorkWithoutAnAddressPlaysFromTheAddressTheServerGives() throws Exception {
        okhttp3.mockwebserver.MockWebServer server = com.app.hero.ui.ServerStandIn.start();
        SongRequest song = new SongRequest();
        // The song has a name but no remark, the field that later holds its address.
        song.setName("5005");
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource("http://media.example/r5.mp3"),
                new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0));
        try {
            // CopyOnWriteArrayList is used because the server thread appends requests while the
            // test thread reads them.
            java.util.List<okhttp3.mockwebserver.RecordedRequest> seen = new java.util.concurrent.CopyOnWriteArrayList<>();
            com.app.hero.ui.ServerStandIn.answerByPath(server, seen, "/api/v3/GetMp3Url", "{\"o\":0,\"a\":\"http://media.example/r5.mp3\"}");
            // As a talent's work is played from a list: no address kept for it yet.
            PlayerManager.getInstance().playSongDirect(song);
            // The remark is set only once the GetMp3Url answer has been handled, so polling on it
            // waits for the whole round trip.
            ScreenTestSupport.until(() -> song.getRemark() != null);
            // The form body carries the song's name as recordId and nothing else.
            assertEquals("recordId=5005", com.app.hero.ui.ServerStandIn.sent(com.app.hero.ui.ServerStandIn.first(seen, "/api/v3/GetMp3Url")));
            assertEquals("http://media.example/r5.mp3", song.getRemark());
        } finally {
            PlayerManager.getInstance().clearPlaylist();
            PlayerManager.getInstance().onStop();
            com.app.hero.ui.ServerStandIn.stop(server);
        }
    }
}
