/*
 * Drives a lucky-bubble server message through a live room on a fixed 360x640dp xxhdpi screen with
 * native graphics, and checks that the room's bubble container gains a laid-out SvgaAnimaView.
 * Before the room starts, the test writes a cached resource config and an animation file and
 * stores a version for animation 7 in preferences, so the bubble can play from disk. The finally
 * block undoes each of these steps and tears down the room and both managers.
 */
package com.app.hero.ui.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.RelativeLayout;

import com.app.hero.ui.R;
import com.app.hero.ui.ScreenTestSupport;
import com.app.hero.ui.context.HeroApplication;
import com.app.hero.ui.live.view.SvgaAnimaView;
import com.welrafen.okelive.QueueUser;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.gift2.RoomDetail;
import app.gift3.LiveResourceManager;
import app.live2.LiveRoomManager;
import app.util2.CacheKeys;
import app.util2.DataCacheUtil;
import app.util2.Md5Util;
import app.util2.PrefsHelper;
import app.util2.SongFileUtils;

/** A lucky-bubble message that reaches the room floats a bubble over it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class LuckyBubbleInRoomTest {

    @Test
    public void luckyBubbleMessageFloatsABubbleOverTheRoom() throws Exception {
        // Set before the room is built, since setup() below runs the room's creation with whatever
        // this flag holds.
        HeroApplication.getInstance().servicesEnabled = true;
        // the room's resource table names bubble start animation 7, which an earlier download left in the cache
        File config = new File(CacheKeys.liveConfig.getConfigFilePath());
        // mkdirs is needed because Files.write does not create missing parent directories.
        config.getParentFile().mkdirs();
        Files.write(config.toPath(), "{\"a\":[{\"a1\":7,\"a2\":\"http://127.0.0.1:9/b7.svga\",\"a3\":1}]}".getBytes(StandardCharsets.UTF_8));
        // Loads the config just written above; the file has to exist before this call for entry 7
        // to be known.
        LiveResourceManager.Companion.getInstance().loadResources(null, 0);
        // The cache name is the MD5 of "bubble_svga" with the id 7 appended, so the 7 here must
        // match the entry written to the config.
        File anim = new File(DataCacheUtil.INSTANCE.getLiveAnimPath(Md5Util.stringMd5("bubble_svga") + 7));
        anim.getParentFile().mkdirs();
        // Any bundled SVGA asset serves as the bubble's bytes; the test checks placement and size,
        // not the picture.
        Files.write(anim.toPath(), SongFileUtils.readAssetBytes("figure_loading.svga"));
        // Reset to 0 in the finally block so the stored version does not carry into other tests.
        PrefsHelper.putIntPref("bubble_svga_version_7", 1);
        ScreenTestSupport.allowNextStart();
        // The room id "1001" is passed as INTENT_DATA; setup() takes the activity through create,
        // start and resume.
        ActivityController<LiveMainActivity> room = Robolectric.buildActivity(LiveMainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LiveMainActivity.class).putExtra("INTENT_DATA", "1001")).setup();
        try {
            // An empty RoomDetail gives the manager a current room before the message is
            // delivered.
            LiveRoomManager.getInstance().setRoomInfo(new RoomDetail());
            QueueUser server = new QueueUser();
            // The raw UTF-8 JSON goes straight into the manager's receive path, with an empty
            // QueueUser as the sender.
            LiveRoomManager.getInstance().onRecvMsg(("{\"msgId\":\"b1\",\"type\":10,\"serverMsgType\":4,"
                    + "\"otherMsgContent\":{\"a\":3,\"b\":5,\"c\":7}}").getBytes(StandardCharsets.UTF_8), server);

            RelativeLayout bubbles = room.get().findViewById(R.id.luckyBubbleRootView);
            // Two waits: the first for the bubble view to be added, the second for a layout pass
            // to give it a width.
            ScreenTestSupport.until(() -> bubbles.getChildCount() > 0);
            ScreenTestSupport.until(() -> bubbles.getChildAt(0).getWidth() > 0);
            View bubble = bubbles.getChildAt(0);
            assertTrue(bubble instanceof SvgaAnimaView);
            assertTrue(bubble.isShown() && bubble.getHeight() > 0);
            // A screenshot is saved only when SHOTS_DIR is set, so normal runs write no file.
            if (System.getenv("SHOTS_DIR") != null) {
                View decor = room.get().getWindow().getDecorView();
                // The bitmap takes the decor view's full laid-out size, so the capture shows the
                // bubble together with the room under it.
                Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
                decor.draw(new Canvas(bitmap));
                try (FileOutputStream out = new FileOutputStream(new File(System.getenv("SHOTS_DIR"), "lucky_bubble.png"))) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
            }
        } finally {
            // finish() comes first, then pause, stop and destroy drive the controller through the
            // rest of the lifecycle.
            room.get().finish();
            room.pause().stop().destroy();
            // Clearing the singleton and the resource cache keeps this room's state out of later
            // tests.
            LiveRoomManager.clearInstance();
            LiveResourceManager.Companion.getInstance().clear();
            PrefsHelper.putIntPref("bubble_svga_version_7", 0);
            config.delete();
            anim.delete();
        }
    }
}
