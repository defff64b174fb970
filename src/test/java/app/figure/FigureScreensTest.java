/*
 * Drives FigureDialog against a local MockWebServer that answers paths ending in .svga with one
 * body and every other path with another, so the test can tell which download landed where.
 * Showing the dialog must save the animation under the path DataCacheUtil gives for its URL and
 * write the image under the path getFontPath gives for the image URL. It must also hide the
 * loading view once the kept animation plays. The host is pushed on ActivityStackManager before
 * the dialog is built, and in finally it is removed and the server stopped, even when an assertion
 * fails.
 */
package app.figure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.app.hero.ui.ScreenTestSupport;
import com.app.hero.ui.ServerStandIn;
import com.app.hero.ui.context.ActivityStackManager;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.util2.DataCacheUtil;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class FigureScreensTest {

    @Test
    public void figureDialogFetchesTheAnimationAndTheFigureImageAndPlaysTheKeptAnimation() throws Exception {
        MockWebServer server = ServerStandIn.start();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        try {
            server.setDispatcher(new okhttp3.mockwebserver.Dispatcher() {
                @Override
                public MockResponse dispatch(okhttp3.mockwebserver.RecordedRequest request) {
                    // The two bodies differ so that the last assertion proves the image file holds
                    // the image response and not the animation's.
                    return new MockResponse().setBody(request.getPath().endsWith(".svga") ? "svga-bytes" : "png-bytes");
                }
            });
            String anim = server.url("/figure/rose.svga").toString();
            String image = server.url("/figure/rose.png").toString();
            // the app's screens put themselves on its stack; the dialog shows the animation through the top one
            ActivityStackManager.getInstance().pushActivity(host);
            // as the user card opens it: the figure's animation, its image, its name, its level type and its rank
            FigureDialog dialog = new FigureDialog(host, anim, image, "Rose", 5, 1, false);
            dialog.show();
            // The kept paths are looked up by URL here, but the files are read only after the wait
            // below.
            String kept = DataCacheUtil.INSTANCE.getFigureAnimPath(anim);
            String font = DataCacheUtil.INSTANCE.getFontPath(image);
            // the loading animation stays until the kept animation plays
            android.view.View loading = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(com.app.hero.ui.R.id.figure_bg_img_loading_anim);
            // Waiting for the loading view to hide orders the file checks after the downloads and
            // the playback.
            ScreenTestSupport.until(() -> loading.getVisibility() == android.view.View.GONE);
            assertEquals(android.view.View.GONE, loading.getVisibility());
            assertTrue(DataCacheUtil.INSTANCE.fileExists(kept));
            assertEquals("png-bytes", new String(java.nio.file.Files.readAllBytes(new java.io.File(font).toPath())));
        } finally {
            ActivityStackManager.getInstance().removeActivity(host);
            ServerStandIn.stop(server);
        }
    }
}
