/*
 * Shows a menu dialog with an advert whose picture is already cached, cancels it, and shows it
 * again. The picture is written where DataCacheUtil maps its URL, and the MockWebServer answers
 * and records the click-log path. Native graphics mode makes drawing use real bitmaps, so the
 * second draw checks the dialog can be drawn again.
 */
package app.ui.dialog;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.app.hero.ui.R;
import com.app.hero.ui.ScreenTestSupport;
import com.app.hero.ui.ServerStandIn;
import com.app.hero.ui.context.BaseFragmentActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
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
import org.robolectric.shadows.ShadowDialog;

import app.emoji.bean.ScanOptions;
import app.order.SongEntry;
import app.util2.DataCacheUtil;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class IosListDialogTest {

    /** A menu with a cached advert picture, cancelled and shown again, draws without its released picture. */
    @Test
    public void menuWithACachedAdvertShowsAgainAfterItIsCancelled() throws Exception {
        String picture = "http://ads.example/menu.png";
        // getPathByUrl gives the cache file for the picture URL, and the parent directories are
        // created because the cache folder may not exist yet.
        File image = new File(DataCacheUtil.INSTANCE.getPathByUrl(picture));
        image.getParentFile().mkdirs();
        // The fixed Base64 text is decoded and written as the cached picture's bytes.
        Files.write(image.toPath(), Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg=="));
        MockWebServer server = ServerStandIn.start();
        List<RecordedRequest> seen = new CopyOnWriteArrayList<>();
        ServerStandIn.answerByPath(server, seen, "/AddTaobaoClickLog", "{\"o\":0}");
        ActivityController<BaseFragmentActivity> host = Robolectric.buildActivity(BaseFragmentActivity.class).setup();
        try {
            shadowOf(Looper.getMainLooper()).idle();
            IosListDialog menu = new IosListDialog(host.get(), index -> { });
            List<ScanOptions> items = new ArrayList<>();
            items.add(new ScanOptions(3, "Play"));
            menu.setItems(items);
            SongEntry advert = new SongEntry();
            advert.artist = "ad7";
            // The advert's title field carries the picture URL, which matches the cache file
            // written above.
            advert.title = picture;
            advert.url = "https://shop.example/item7";
            menu.showAdvert(advert);
            menu.show();
            android.app.Dialog dialog = ShadowDialog.getLatestDialog();
            shadowOf(Looper.getMainLooper()).idle();
            draw(dialog.getWindow().getDecorView());

            dialog.findViewById(R.id.txt_cancel).performClick();
            // the closing reports the advert as seen
            ScreenTestSupport.until(() -> ServerStandIn.first(seen, "/AddTaobaoClickLog") != null);
            // The same dialog object is expected to show again after the cancel, and is then drawn
            // once more.
            menu.show();
            shadowOf(Looper.getMainLooper()).idle();

            assertTrue(dialog.isShowing());
            draw(dialog.getWindow().getDecorView());
            assertTrue(dialog.findViewById(R.id.txt_cancel).isShown());
        } finally {
            // Finishing the activity, deleting the picture and stopping the server run even on
            // failure, so later tests start clean.
            host.pause().stop().destroy();
            image.delete();
            ServerStandIn.stop(server);
        }
    }

    /**
     * Draws the view into a bitmap of its own size. The view must already be laid out, since
     * createBitmap throws on a zero width or height.
     */
    private static void draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
    }
}
