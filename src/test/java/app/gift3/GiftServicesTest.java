package app.gift3;

import static org.junit.Assert.assertEquals;

import com.app.hero.ui.ScreenTestSupport;
import com.app.hero.ui.ServerStandIn;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.live.honor.ErrorBubbleStore;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class GiftServicesTest {

    /** The start-up worker reports the bubble claims that failed earlier in one batch and forgets them once the server takes it. */
    @Test
    public void bubbleWorkerReportsTheFailedClaimsAndForgetsThemOnceTaken() throws Exception {
        MockWebServer server = ServerStandIn.start();
        List<RecordedRequest> seen = new CopyOnWriteArrayList<>();
        ServerStandIn.answerByPath(server, seen, "/SendLuckPaoPaoRewardToTimeOut", "{\"o\":0}");
        ErrorBubbleStore store = new ErrorBubbleStore();
        try {
            store.saveErrorBubble("1001-42-3");
            store.saveErrorBubble("1001-43-1");
            LuckyBubbleClickManager.Companion.getInstance().startWorker();
            ScreenTestSupport.until(() -> store.loadErrorBubbles().isEmpty());
            assertEquals("1001-43-1,1001-42-3", ServerStandIn.sent(ServerStandIn.first(seen, "/SendLuckPaoPaoRewardToTimeOut")));
            assertEquals(0, store.loadErrorBubbles().size());
        } finally {
            store.getWritableDatabase().execSQL("DELETE FROM ErrorLuckyBubbleTab");
            store.close();
            ServerStandIn.stop(server);
        }
    }
}
