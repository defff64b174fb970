/*
 * Opens the room's car list, car dialog and animation settings screens, with a room whose
 * sourceKey is "room-9" set up before each test and cleared after it. The dialog tests build
 * CarSuccessDialog over LiveRoomCarActivity and check its views. The settings tests answer the
 * switch's request from a MockWebServer and check what was sent, how many times, and the switch
 * state after the reply. The seated-car test also writes a small PNG into the gift icon cache, so
 * the frame level icon can load from disk.
 */
package com.app.hero.ui.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.ScreenTestSupport;
import com.app.hero.ui.ServerStandIn;
import com.app.hero.ui.live.complement.LiveRoomAnimationSettingActivity;

import app.dialog2.CarSuccessDialog;
import app.gift2.SongInfo;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.gift2.RoomDetail;
import app.live2.LiveRoomManager;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** The room's car list and animation switches, opened with a room in place. */
@RunWith(RobolectricTestRunner.class)
public class RoomCarAndEffectScreensTest {

    /**
     * Runs before each test so every screen finds a current room, and its sourceKey matches the
     * "room-9" that the dialog tests pass.
     */
    @Before
    public void enterRoom() {
        ScreenTestSupport.allowNextStart();
        RoomDetail room = new RoomDetail();
        room.sourceKey = "room-9";
        LiveRoomManager.getInstance().setRoomInfo(room);
    }

    @After
    public void leaveRoom() {
        // Clearing the room after each test keeps the singleton manager's room out of the next
        // test.
        LiveRoomManager.getInstance().setRoomInfo(null);
    }

    /** The car dialog ignores taps while its animation shows, so the animation starts hidden and close closes. */
    @Test
    public void carDialogClosesOnItsCloseButton() {
        Activity activity = Robolectric.buildActivity(LiveRoomCarActivity.class).setup().get();
        CarSuccessDialog dialog = new CarSuccessDialog(activity);
        // The last argument is 1 here, unlike the 2 used in the seated-car test below.
        dialog.setData(new SongInfo(), "7", "Amy", "room-9", 1, "", 1);
        dialog.show();
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.carAniLayout).getVisibility());

        dialog.findViewById(R.id.closeLayout).performClick();
        // performClick runs the close listener at once, so the dialog is already dismissed without
        // idling the looper.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void carListWithNoCarsOffersTheMarket() {
        Activity activity = Robolectric.buildActivity(LiveRoomCarActivity.class).setup().get();
        // With no car data, the title uses the vip-seat string, the buy layout shows, and both the
        // list and the progress layout stay GONE.
        assertEquals(activity.getString(R.string.live_room_vip_seat),
                ((TextView) activity.findViewById(R.id.titleTV)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_buy).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.listViewLayout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.progressLayout).getVisibility());
    }

    @Test
    public void giftEffectSwitchSendsTheSettingAndKeepsItOnSuccess() throws Exception {
        // Each settings test starts its own server and stops it in finally, so the server is
        // stopped even when an assertion fails.
        MockWebServer server = ServerStandIn.start();
        try {
            // Only one reply is queued, for the single request the tap sends.
            server.enqueue(new MockResponse().setBody("{\"o\":0}"));
            Activity activity = Robolectric.buildActivity(LiveRoomAnimationSettingActivity.class).setup().get();
            Switch gift = activity.findViewById(R.id.live_anim_setting_gift_switch);
            // The switch is unchecked before this tap, since it reads checked afterwards; the
            // request carries its new value, room_gift=1.
            gift.performClick();
            ScreenTestSupport.until(() -> server.getRequestCount() > 0);
            // takeRequest returns the request already counted above, so it does not wait.
            RecordedRequest request = server.takeRequest();
            assertTrue(ServerStandIn.sent(request).contains("room_gift=1"));
            assertTrue(gift.isChecked());
        } finally {
            ServerStandIn.stop(server);
        }
    }

    /** Back on the loading dialog while the setting is sent stops that send; it is not sent again. */
    @Test
    public void backOnTheLoadingDialogSendsTheEffectSettingOnlyOnce() throws Exception {
        MockWebServer server = ServerStandIn.start();
        try {
            // The first reply is held for one second so the loading dialog is still up when back
            // is pressed. The second reply is queued so that any resend would be answered and
            // counted.
            server.enqueue(new MockResponse().setBody("{\"o\":0}").setBodyDelay(1, java.util.concurrent.TimeUnit.SECONDS));
            server.enqueue(new MockResponse().setBody("{\"o\":0}"));
            Activity activity = Robolectric.buildActivity(LiveRoomAnimationSettingActivity.class).setup().get();
            ((Switch) activity.findViewById(R.id.live_anim_setting_gift_switch)).performClick();
            ScreenTestSupport.until(() -> server.getRequestCount() > 0);
            // Back goes straight to onKeyDown of the newest dialog, the loading dialog shown while
            // the request is in flight.
            org.robolectric.shadows.ShadowDialog.getLatestDialog().onKeyDown(android.view.KeyEvent.KEYCODE_BACK,
                    new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
            // Idles the main looper for two seconds of wall time, past the one-second reply delay,
            // so any resend queued after the cancel has time to run.
            long end = System.nanoTime() + 2_000_000_000L;
            while (System.nanoTime() < end) {
                org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            }
            // Exactly one request shows the back press led to no second send of the setting.
            assertEquals(1, server.getRequestCount());
        } finally {
            ServerStandIn.stop(server);
        }
    }

    /** A seated user's car, shown as the car list shows it, fetches the user's room card and shows their frame's level icon. */
    @Test
    public void seatedCarShowsTheFrameOfTheMemberReply() throws Exception {
        // A 4x4 PNG written where the gift icon cache keeps "frame_gold" lets the level icon load
        // from disk once the reply names that frame.
        java.io.File icon = new java.io.File(app.util2.DataCacheUtil.INSTANCE.getGiftIconPath("frame_gold"));
        icon.getParentFile().mkdirs();
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(icon)) {
            android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        MockWebServer server = ServerStandIn.start();
        try {
            for (int i = 0; i < 2; i++) { // the seated mode loads the icon as it binds and as it shows
                server.enqueue(new MockResponse().setBody("{\"o\":\"0\",\"b\":\"Amy\",\"ac\":\"frame_gold\"}"));
            }
            Activity activity = Robolectric.buildActivity(LiveRoomCarActivity.class).setup().get();
            SongInfo car = new SongInfo();
            car.setArtist("Red Dragon");
            CarSuccessDialog dialog = new CarSuccessDialog(activity);
            // Here the arguments are -1 and null where the first test passes 1 and "", and the
            // last argument is 2.
            dialog.setData(car, "7", "Amy", "room-9", -1, null, 2);
            dialog.show();
            android.widget.ImageView level = dialog.findViewById(R.id.iv_level);
            // Waits until the "frame_gold" icon has been set on the level view.
            ScreenTestSupport.until(() -> level.getDrawable() != null);

            // The first request is the member-info call, whose query carries user_id 7 and room_id
            // room-9 from setData; cur_user_id may hold any value.
            assertTrue(server.takeRequest().getPath().matches("/api/v4/GetRoomMemberInfo\\?cur_user_id=.*&user_id=7&room_id=room-9"));
            assertTrue(level.getDrawable() != null);
            // The title shows the car's artist, and the car-name view shows the user name passed
            // to setData.
            assertEquals("Red Dragon", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
            assertEquals("Amy", ((TextView) dialog.findViewById(R.id.tv_carName)).getText().toString());
        } finally {
            ServerStandIn.stop(server);
        }
    }
}
