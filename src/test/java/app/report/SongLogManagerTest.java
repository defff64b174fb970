/*
 * Checks that a song play logged by a signed-out user is uploaded to the report endpoint and then
 * removed from SongLogManager's pending list. The singleton's upload job and list are reset by
 * reflection first. The finally block cancels any job the test started, so later tests begin
 * without one.
 */
package app.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.app.hero.ui.ScreenTestSupport;
import com.app.hero.ui.ServerStandIn;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlinx.coroutines.Job;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SongLogManagerTest {

    /** A guest's play is reported with the guest id 0, and the reported entry leaves the queue. */
    @Test
    public void aGuestsPlayIsReportedAndLeavesTheQueue() throws Exception {
        ScreenTestSupport.signOut();
        SongLogManager log = SongLogManager.INSTANCE;
        // the upload loop lives as long as the process; this test starts its own
        ReflectionHelpers.setField(log, "uploadJob", null);
        List<?> queue = ReflectionHelpers.getField(log, "logList");
        // This is the singleton's own list object, so clearing it drops any entries left by
        // earlier tests.
        queue.clear();
        MockWebServer server = ServerStandIn.start();
        try {
            List<RecordedRequest> seen = new CopyOnWriteArrayList<>();
            // GetPaySecret answers with the secret "sec", which the report body is expected to
            // include. reportSong answers with o set to 0.
            ServerStandIn.answerByPath(server, seen, "/api/v4/GetPaySecret", "{\"o\":\"0\",\"a\":\"sec\"}",
                    "/reportSong", "{\"o\":0}");
            log.obtainCurrentItem().setSongId("s5");
            log.flushCurrentItem();
            // Waits until the report has been sent and the pending list has drained, since the
            // upload runs off the test thread.
            ScreenTestSupport.until(() -> ServerStandIn.first(seen, "/reportSong") != null && queue.isEmpty());
            String body = ServerStandIn.sent(ServerStandIn.first(seen, "/reportSong"));
            assertTrue(body.contains("sec"));
            // Everything from the first "[" is the array of entries. In it, g carries the song id
            // and j the user id, which is 0 for a guest.
            String sent = body.substring(body.indexOf('['));
            assertTrue(sent, sent.contains("\"g\":\"s5\"") && sent.contains("\"j\":0"));
            assertEquals(0, queue.size());
        } finally {
            Job job = ReflectionHelpers.getField(log, "uploadJob");
            if (job != null) job.cancel(null);
            ReflectionHelpers.setField(log, "uploadJob", null);
            ServerStandIn.stop(server);
        }
    }
}
