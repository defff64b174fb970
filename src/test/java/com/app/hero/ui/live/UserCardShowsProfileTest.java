/*
 * Opens a room member's card from LiveRoomInfoActivity and fills it from one queued MockWebServer
 * reply, whose lists yield two cars and two close friends and whose head-dress URL points at the
 * same server. The test waits for the reply's name to appear, may save a screenshot, and checks
 * that each section is shown with a size. It then taps the avatar and checks that the user-space
 * intent carries the member id. The static shot helper, also used by the sound-effects test,
 * renders a decor view to a PNG when SHOTS_DIR is set.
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
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.hero.ui.R;
import com.app.hero.ui.ScreenTestSupport;
import com.app.hero.ui.ServerStandIn;
import com.app.hero.ui.talentspace.UserSpaceInfoActivity;

import java.io.File;
import java.io.FileOutputStream;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.dialog2.UserInfoDialog;
import app.gift2.RoomDetail;

/** A room member's card shows the reply's cars, head dress, CP partner and close friends; the avatar opens the user's space. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class UserCardShowsProfileTest {

    @Test
    public void cardShowsCarsDressPartnerAndFriendsAndTheAvatarOpensTheSpace() throws Exception {
        ScreenTestSupport.allowNextStart();
        RoomDetail room = new RoomDetail();
        room.groupId = 1234;
        LiveRoomInfoActivity activity = Robolectric.buildActivity(LiveRoomInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LiveRoomInfoActivity.class).putExtra("INTENT_DATA", room)).setup().get();
        MockWebServer server = ServerStandIn.start();
        try {
            // The head-dress URL is built from the server itself, so the dress is fetched locally
            // rather than from an outside host.
            String dress = server.url("/dress.svga").toString();
            server.enqueue(new MockResponse().setBody("{\"o\":\"0\",\"b\":\"Mia Lane\",\"kgId\":\"K77\",\"c\":\"1\","
                    + "\"headDress\":\"" + dress + "\",\"headDressType\":1,"
                    + "\"cl\":[{\"i\":1,\"c\":2},{\"i\":2,\"c\":3}],"
                    + "\"cp\":[{\"c1\":\"\",\"c2\":\"88\",\"c3\":\"\",\"c4\":\"0\"}],"
                    + "\"rl\":[{\"r1\":\"Ann\",\"r4\":\"91\"},{\"r1\":\"Bo\",\"r4\":\"92\"}]}"));
            // Clicking member 77 adds the UserInfoDialog card and sends the profile request that
            // the queued reply answers.
            activity.onMemberClick("77", "Mia");
            shadowOf(Looper.getMainLooper()).idle();
            // findFirst().get() fails the test if no UserInfoDialog was added.
            UserInfoDialog card = (UserInfoDialog) activity.getSupportFragmentManager().getFragments()
                    .stream().filter(f -> f instanceof UserInfoDialog).findFirst().get();
            View view = card.requireView();
            TextView name = view.findViewById(R.id.userNameTxt);
            // The reply's name "Mia Lane" replaces the clicked name "Mia", so this wait ends only
            // after the reply has been bound.
            ScreenTestSupport.until(() -> "Mia Lane".contentEquals(name.getText()));
            shot(card.requireDialog().getWindow().getDecorView(), "user_card");

            ViewGroup cars = view.findViewById(R.id.carLayout);
            // Two child views, one for each car in the reply.
            assertEquals(2, cars.getChildCount());
            assertTrue(cars.isShown() && cars.getHeight() > 0);
            // The dress view, the partner icon and the avatar touch area are all looked up inside
            // this icon mode.
            View mode = view.findViewById(R.id.noLvFrameIconMode);
            assertTrue(mode.findViewById(R.id.userIconDressView).isShown());
            View partner = mode.findViewById(R.id.rightIconConstraint);
            assertTrue(partner.isShown() && partner.getWidth() > 0);
            RecyclerView friends = view.findViewById(R.id.infoList);
            assertTrue(friends.isShown() && friends.getHeight() > 0);
            assertEquals(2, friends.getAdapter().getItemCount());
            // The miyouTitle header stays hidden even though the friend list shows.
            assertTrue(!view.findViewById(R.id.miyouTitle).isShown());

            View avatar = mode.findViewById(R.id.userIconDressViewTouch);
            assertTrue(avatar.isShown() && avatar.getWidth() > 0);
            // The click records the started intent right away, so it can be read without idling.
            avatar.performClick();
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(UserSpaceInfoActivity.class.getName(), next.getComponent().getClassName());
            assertEquals("77", next.getStringExtra(UserSpaceInfoActivity.EXTRA_USER_ID));
        } finally {
            ServerStandIn.stop(server);
        }
    }

    /**
     * Idles the main looper first so that pending work has run, and returns before drawing when
     * SHOTS_DIR is unset. The bitmap takes the decor view's laid-out size, so the view must
     * already have been laid out.
     */
    static void shot(View decor, String name) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        String dir = System.getenv("SHOTS_DIR");
        if (dir == null) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
