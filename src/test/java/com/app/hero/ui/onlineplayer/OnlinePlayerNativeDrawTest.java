/*
 * Writes a solid 48x48 PNG where the app's cache keeps the avatar for 02002, then opens the online
 * player on record 7007 through the app's own start method. It waits until the server's detail
 * fills in the singer name, draws the window into a bitmap under native graphics, and checks the
 * song title. When SHOTS_DIR is set, the frame is also saved there as online_player.png. The
 * finally block tears down the activity and clears the play history, the player, both cached
 * files, the sign-in, the saved user and the server.
 */
package com.app.hero.ui.onlineplayer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.ScreenTestSupport;
import com.app.hero.ui.ServerStandIn;

import java.io.File;
import java.io.FileOutputStream;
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
import org.robolectric.annotation.GraphicsMode;

/** The online player, whose avatar is decoded from its cached file, draws under native graphics. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class OnlinePlayerNativeDrawTest {

    @Test
    public void playerOpenedForARecordDrawsItsCachedAvatar() throws Exception {
        MockWebServer server = ServerStandIn.start();
        List<RecordedRequest> seen = new CopyOnWriteArrayList<>();
        app.download2.AccountDbManager.getInstance().saveAccountBasic("1008", "Bob", "0");
        // The shared player is stopped first, so nothing left from an earlier test plays during
        // this one.
        ScreenTestSupport.stopPlayer();
        // the singer's avatar as the app keeps it once downloaded
        File avatar = new File(app.util2.DataCacheUtil.INSTANCE.getAvatarPath("02002"));
        // mkdirs creates the cache directory, which may not exist yet in a fresh test sandbox; the
        // file write below would fail without it.
        avatar.getParentFile().mkdirs();
        Bitmap face = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        face.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(avatar)) {
            // PNG is lossless and ignores the quality value, so the decoded avatar keeps its exact
            // colour.
            face.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Activity opener = Robolectric.buildActivity(Activity.class).setup().get();
        // start builds the intent the way the app does, and the player is built from that intent
        // rather than from one made by hand.
        OnlinePlayerActivity.start(opener, "7007", false);
        ActivityController<OnlinePlayerActivity> player = Robolectric.buildActivity(OnlinePlayerActivity.class, shadowOf(opener).getNextStartedActivity());
        try {
            // The answer is registered before setup because setup already sends the GetPlayInfo5
            // request.
            ServerStandIn.answerByPath(server, seen, "/api/v4/GetPlayInfo5",
                    "{\"o\":\"0\",\"a\":\"s7\",\"b\":\"Starlight\",\"d\":\"2002\",\"e\":\"Ann\"}");
            Activity activity = player.setup().get();
            TextView user = activity.findViewById(R.id.user_name_tv);
            // The name comes from the network answer, so the test polls before drawing; otherwise
            // the frame could show an empty user line.
            ScreenTestSupport.until(() -> "Ann".contentEquals(user.getText()));
            shadowOf(Looper.getMainLooper()).idle();
            View decor = activity.getWindow().getDecorView();
            Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(shot));
            // When SHOTS_DIR is unset, the frame is still drawn but not written anywhere.
            String dir = System.getenv("SHOTS_DIR");
            if (dir != null) {
                try (FileOutputStream out = new FileOutputStream(new File(dir, "online_player.png"))) {
                    shot.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
            }
            assertEquals("Starlight", ((TextView) activity.findViewById(R.id.songNameView)).getText().toString());
        } finally {
            // Pausing, stopping and destroying in this order takes the activity through its
            // lifecycle to the end before any shared state is cleared.
            player.pause().stop().destroy();
            app.overlay.PlayerManager.getInstance().removeLatestPlay("7007");
            ScreenTestSupport.stopPlayer();
            avatar.delete();
            new File(app.util2.CacheKeys.AccountInfo.getPetInfoPath()).delete();
            ScreenTestSupport.signOut();
            app.download2.AccountDbManager.getInstance().removeUser("1008");
            ServerStandIn.stop(server);
        }
    }
}
