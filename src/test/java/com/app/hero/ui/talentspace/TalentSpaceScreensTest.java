package com.app.hero.ui.talentspace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.ScreenTestSupport;
import com.app.hero.ui.ServerStandIn;

import java.util.concurrent.TimeUnit;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.Test;

import app.order.Order;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TalentSpaceScreensTest {

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void replyScreenTitlesAReplyAndCountsTheCharactersLeft() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TalentSpaceAddAndReplyCommentActivity.class)
                .putExtra("share_id", "s1").putExtra("comment_id", "c1").putExtra("type", 1)
                .putExtra("org_comment_username", "amy").putExtra("org_comment", "nice");
        TalentSpaceAddAndReplyCommentActivity activity =
                Robolectric.buildActivity(TalentSpaceAddAndReplyCommentActivity.class, intent).setup().get();

        assertEquals(activity.getString(R.string.reply_comment), text(activity, R.id.titleTV));
        ((EditText) activity.findViewById(R.id.input_edit)).setText("hello");
        assertEquals("135", text(activity, R.id.words_limit_tv));
    }

    @Test
    public void aStatusHandedInIsShownWithoutAFetch() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TalentSpaceStatusContentActivity.class)
                .putExtra("statuses_id", "9").putExtra("statuses_type", 1).putExtra("statuses", new Order());
        TalentSpaceStatusContentActivity activity =
                Robolectric.buildActivity(TalentSpaceStatusContentActivity.class, intent).setup().get();

        assertEquals(activity.getString(R.string.system_notice_share), text(activity, R.id.titleTV));
    }

    @Test
    public void reportScreenOpensUnderTheReportTitle() {
        ReportInputActivity activity = Robolectric.buildActivity(ReportInputActivity.class).setup().get();

        assertEquals(activity.getString(R.string.msg_menu_report), text(activity, R.id.titleTV));
    }

    @Test
    public void recordQueryListsTheRecordsOfTheReply() throws Exception {
        MockWebServer server = ServerStandIn.start();
        try {
            server.enqueue(new MockResponse().setBody("{\"o\":\"0\",\"c\":2,\"np\":0,\"l\":[{\"productName\":\"Moon\"},{\"productName\":\"Moonlight\"}]}"));
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), QueryRecordActivity.class)
                    .putExtra("userId", "7").putExtra("userName", "amy");
            QueryRecordActivity activity = Robolectric.buildActivity(QueryRecordActivity.class, intent).setup().get();
            EditText search = activity.findViewById(R.id.queryEdit);
            assertEquals(activity.getString(R.string.query_record_str_tip), search.getHint().toString());
            search.setText("moon");
            search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            ListView list = activity.getListView();
            ScreenTestSupport.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
            RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
            assertEquals("/api/v4/SearchUserRecord2", request.getPath());
            assertTrue(request.getBody().readUtf8().matches("userId=7&type=0&page=1&size=\\d+&word=moon"));
            ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
            assertEquals(2, rows.getCount());
            assertEquals("Moonlight", ((TextView) rows.getView(1, null, list).findViewById(R.id.recordNameTv)).getText().toString());
        } finally {
            ServerStandIn.stop(server);
        }
    }
}
