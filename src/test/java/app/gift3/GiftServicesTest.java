/*
 * Two tests of background gift work against a local MockWebServer. The first stores two failed
 * bubble claims in ErrorBubbleStore, starts the LuckyBubbleClickManager worker and waits for the
 * store to empty. It then checks that the server got both claims in one comma-joined value. The
 * second holds back the first gift animation download, fetches a longer gift list meanwhile, then
 * releases the download and checks that the added gift's animation is requested too. In finally,
 * each test clears what it wrote, the store's table or the cached gift list file, and stops the
 * server.
 */
package app.gift3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.app.hero.ui.ScreenTestSupport;
import com.app.hero.ui.ServerStandIn;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.live.honor.ErrorBubbleStore;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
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
            // The store emptying signals that the report went through, so the request check can
            // follow it.
            ScreenTestSupport.until(() -> store.loadErrorBubbles().isEmpty());
            // The claim saved second, 1001-43-1, comes first in the joined value.
            assertEquals("1001-43-1,1001-42-3", ServerStandIn.sent(ServerStandIn.first(seen, "/SendLuckPaoPaoRewardToTimeOut")));
            assertEquals(0, store.loadErrorBubbles().size());
        } finally {
            // Both claims live in ErrorLuckyBubbleTab, so deleting its rows keeps them from
            // reaching any other test that opens the same database.
            store.getWritableDatabase().execSQL("DELETE FROM ErrorLuckyBubbleTab");
            store.close();
            ServerStandIn.stop(server);
        }
    }

    /** A gift that a new list adds while the animation worker downloads its last gift has its animation fetched too. */
    @Test
    public void giftAddedWhileTheAnimationWorkerDownloadsIsFetchedToo() throws Exception {
        // The gift list cache file is deleted in finally so this test's list does not stay on
        // disk.
        java.io.File cache = new java.io.File(app.util2.CacheKeys.giftListCacheKey());
        MockWebServer server = ServerStandIn.start();
        // Each gift's a21 key points at a server path, and that is the download the test watches
        // for.
        String one = "{\"a1\":\"g1\",\"a19\":1,\"a21\":\"" + server.url("/gift1.svga") + "\"}";
        String two = "{\"a1\":\"g2\",\"a19\":1,\"a21\":\"" + server.url("/gift2.svga") + "\"}";
        // The list body sits in an AtomicReference so the server's dispatcher thread sees the
        // longer list once the test swaps it in.
        AtomicReference<String> gifts = new AtomicReference<>("{\"o\":0,\"a\":[" + one + "]}");
        List<String> asked = new CopyOnWriteArrayList<>();
        // The latch keeps the /gift1.svga response waiting, for at most 15 seconds, so the second
        // list arrives while that download is still open.
        CountDownLatch hold = new CountDownLatch(1);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                asked.add(request.getPath());
                if (request.getPath().equals("/gift1.svga")) hold.await(15, TimeUnit.SECONDS);
                // Only gift-list requests get a body. Animation requests get 404, because the test
                // checks only that they are made.
                return request.getPath().startsWith("/api/v4/GetGiftList2") ? new MockResponse().setBody(gifts.get()) : new MockResponse().setResponseCode(404);
            }
        });
        GiftListManager manager = new GiftListManager();
        try {
            manager.fetchGiftList("2002", true);
            ScreenTestSupport.until(() -> asked.contains("/gift1.svga")); // the worker is on its only gift
            // The list now holds both gifts while the worker is still blocked on the first.
            gifts.set("{\"o\":0,\"a\":[" + one + "," + two + "]}");
            manager.fetchGiftList("2002", true);
            // Releasing the download only after the second fetch is what makes the new gift arrive
            // mid-download.
            hold.countDown();
            ScreenTestSupport.until(() -> asked.contains("/gift2.svga"));
            assertTrue("the second gift's animation is fetched", asked.contains("/gift2.svga"));
        } finally {
            // Counting down again frees the dispatcher if the test failed before the first
            // release; a latch already at zero ignores a second countDown.
            hold.countDown();
            ServerStandIn.stop(server);
            cache.delete();
        }
    }
}
