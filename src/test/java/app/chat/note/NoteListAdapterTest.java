/*
 * Runs NoteListAdapter in a real ListView against a local mock web server. It checks that an own
 * pending invitation whose countdown ends is requested again from /InvitationNotice and redrawn
 * with the state the server returns. The After hook signs out, and the finally block releases the
 * adapter and stops the server even when an assert fails.
 */
package app.chat.note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.ScreenTestSupport;
import com.app.hero.ui.ServerStandIn;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.download2.AccountDbManager;
import app.emoji.entity.MessageInfo;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NoteListAdapterTest {

    @After
    public void signOut() {
        ScreenTestSupport.signOut();
    }

    @Test
    public void ownInvitationWhoseCountdownRunsOutIsReloadedAndShowsItsNewState() throws Exception {
        AccountDbManager.getInstance().setCurrentUserId("1001");
        MockWebServer server = ServerStandIn.start();
        NoteListAdapter adapter = null;
        try {
            // The queued reply is encrypted the way the app reads it and reports status 3 with
            // zero surplusTime; the test expects that to show the expired text.
            server.enqueue(new MockResponse().setBody(ServerStandIn.encrypted(
                    "{\"o\":0,\"tipOne\":\"我申请成为你的蜜友\",\"status\":\"3\",\"type\":\"0\",\"surplusTime\":\"0\"}")));
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            ListView list = new ListView(activity);
            activity.setContentView(list);

            // a pending invitation of this account with two seconds left
            MessageInfo note = new MessageInfo();
            note.setName("1001");
            note.setType(7);
            note.setTime("0");
            note.pinned = true;
            HashMap<Object, Object> state = new HashMap<>();
            state.put("id", "55");
            state.put("alert", "我申请成为你的蜜友");
            state.put("status", "0");
            // postTime is the current time, so the countdown starts as the test runs and the wait
            // below must outlast it.
            state.put("lastTime", "2");
            state.put("postTime", String.valueOf(System.currentTimeMillis()));
            state.put("infoType", "1");
            note.setContentMap(state);
            adapter = new NoteListAdapter(new ArrayList<>(List.of(note)), activity, list, null);
            list.setAdapter(adapter);

            // Polls until a request has arrived and the row shows a result text other than the
            // waiting text, so the first draw before the reload doesn't end the wait.
            ScreenTestSupport.until(() -> server.getRequestCount() > 0 && resultText(list).length() > 0
                    && !"等待对方同意".equals(resultText(list)));
            RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
            assertNotNull("the invitation is asked for again", request);
            assertEquals("/InvitationNotice", request.getPath());
            assertEquals("已过期", resultText(list));
        } finally {
            if (adapter != null) adapter.release();
            ServerStandIn.stop(server);
        }
    }

    /**
     * Reads the result label of the first row, giving an empty string when no row is laid out yet
     * or the label is hidden.
     */
    private static String resultText(ListView list) {
        View row = list.getChildAt(0);
        if (row == null) return "";
        TextView result = row.findViewById(R.id.rightReqResultTxt);
        return result.getVisibility() == View.VISIBLE ? result.getText().toString() : "";
    }
}
