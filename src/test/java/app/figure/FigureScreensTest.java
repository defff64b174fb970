package app.figure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.app.hero.ui.ScreenTestSupport;
import com.app.hero.ui.ServerStandIn;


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
    public void figureDialogFetchesTheAnimationAndTheFigureImageAndKeepsTheAnimation() throws Exception {
        MockWebServer server = ServerStandIn.start();
        try {
            server.setDispatcher(new okhttp3.mockwebserver.Dispatcher() {
                @Override
                public MockResponse dispatch(okhttp3.mockwebserver.RecordedRequest request) {
                    return new MockResponse().setBody(request.getPath().endsWith(".svga") ? "svga-bytes" : "png-bytes");
                }
            });
            String anim = server.url("/figure/rose.svga").toString();
            String image = server.url("/figure/rose.png").toString();
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            // as the user card opens it: the figure's animation, its image, its name, its level type and its rank
            FigureDialog dialog = new FigureDialog(host, anim, image, "Rose", 5, 1, false);
            dialog.show();
            String kept = DataCacheUtil.INSTANCE.getFigureAnimPath(anim);
            String font = DataCacheUtil.INSTANCE.getFontPath(image);
            ScreenTestSupport.until(() -> DataCacheUtil.INSTANCE.fileExists(kept) && DataCacheUtil.INSTANCE.fileExists(font));
            assertTrue(DataCacheUtil.INSTANCE.fileExists(kept));
            assertEquals("png-bytes", new String(java.nio.file.Files.readAllBytes(new java.io.File(font).toPath())));
        } finally {
            ServerStandIn.stop(server);
        }
    }
}
