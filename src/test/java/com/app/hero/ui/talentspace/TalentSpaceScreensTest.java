/*
 * Robolectric tests for the talent-space screens. Each test opens a screen, either from an Intent
 * it builds or from the Intent a navigator, router or launch helper starts from a plain host
 * activity. It then drives the views with text, clicks and direct listener calls, and checks two
 * things: the path and body the screen sent to a MockWebServer, and what the screen shows. Server
 * replies are either queued with enqueue, where they are consumed in the order requests arrive, or
 * registered per path with ServerStandIn.answerByPath, whose list is then searched with
 * ServerStandIn.first. Shared state written by a test (the current account in AccountDbManager,
 * the cached group string in PrefsHelper, the static commentPosted flag, started servers and
 * activity controllers) is put back in finally blocks so the next test starts without it.
 */
package com.app.hero.ui.talentspace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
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
import java.util.List;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import app.download2.AccountDbManager;
import app.ui.adapter4.TalentItem;

import app.order.Order;
import app.talent.model.SongRecord;
import app.order.UserSelection;
import app.util2.PrefsHelper;
import app.download2.AccountDbManager;
import app.http.UserSpaceService;
import com.app.hero.ui.context.HeroApplication;
import android.view.View;
import android.widget.LinearLayout;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowDialog;

/**
 * The Robolectric runner supplies a simulated Android framework, so activities can be built,
 * clicked and inspected in a plain JVM test with no device.
 */
@RunWith(RobolectricTestRunner.class)
public class TalentSpaceScreensTest {

    /**
     * Casts straight to TextView, so an id missing from the layout ends in a NullPointerException
     * rather than a failed assertion; the View overload further down asserts non-null first.
     */
    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Covers the reply screen when its repost box is ticked: one send must produce two requests,
     * in order, and a single dialog that reports both outcomes.
     */
    @Test
    public void replyScreenSendsTheReplyAndItsRepostAndShowsWhatTheServerSaid() throws Exception {
        // Saving this account makes 1001 the current user, and that id comes back as recordId in
        // the reply body and as shareId in the repost body.
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        MockWebServer server = ServerStandIn.start();
        try {
            // Two replies queued in order: the first answers the reply request and the second the
            // repost; both carry "o" as the string "0", which the screen treats as success.
            server.enqueue(new MockResponse().setBody("{\"o\":\"0\"}"));
            server.enqueue(new MockResponse().setBody("{\"o\":\"0\"}"));
            // With these extras the screen opens in reply mode, which the title check below
            // confirms; the original author and comment are what the repost later quotes.
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), TalentSpaceAddAndReplyCommentActivity.class)
                    .putExtra("share_id", "s1").putExtra("comment_id", "c1").putExtra("type", 1)
                    .putExtra("org_comment_username", "amy").putExtra("org_comment", "nice");
            TalentSpaceAddAndReplyCommentActivity activity =
                    Robolectric.buildActivity(TalentSpaceAddAndReplyCommentActivity.class, intent).setup().get();
            assertEquals(activity.getString(R.string.reply_comment), text(activity, R.id.titleTV));
            ((EditText) activity.findViewById(R.id.input_edit)).setText("hello");
            // The counter shows the characters left: typing five characters leaves 135, so the
            // limit is 140 (140 - 5 = 135).
            assertEquals("135", text(activity, R.id.words_limit_tv));
            ((CheckBox) activity.findViewById(R.id.comment_check_box)).setChecked(true);
            activity.findViewById(R.id.send_Btn).performClick();
            // Both requests go out off the main thread, so the test waits for the server to have
            // seen two before taking them.
            ScreenTestSupport.until(() -> server.getRequestCount() == 2);

            // takeRequest returns requests in arrival order, so the reply is taken first and the
            // repost second.
            RecordedRequest reply = server.takeRequest(5, TimeUnit.SECONDS);
            assertEquals("/api/v4/AddReply3", reply.getPath());
            // The body is form data: the current user's id, the comment id from the extra and the
            // typed text.
            assertEquals("recordId=1001&commentId=c1&content=hello", ServerStandIn.sent(reply));
            RecordedRequest repost = server.takeRequest(5, TimeUnit.SECONDS);
            assertEquals("/servlet/v3/AddForwarding3", repost.getPath());
            // The repost text is the typed text followed by "//@", the original author, ":" and
            // the original comment, all URL-encoded in the form body.
            assertEquals("shareId=1001&targetId=s1&content=" + java.net.URLEncoder.encode("hello//@amy:nice", "UTF-8"),
                    ServerStandIn.sent(repost));
            // The dialog appears only after both replies are handled, so the wait checks for the
            // dialog and also for its message view.
            ScreenTestSupport.until(() -> ShadowDialog.getLatestDialog() != null
                    && ShadowDialog.getLatestDialog().findViewById(R.id.txt_msg) != null);
            TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.txt_msg);
            // The message joins the two success strings with a newline, reply first, which shows
            // that both replies were read as success.
            assertEquals(activity.getString(R.string.reply_comment_succ) + "\n" + activity.getString(R.string.repost_my_space_succ),
                    message.getText().toString());
            // Pressing the dialog's positive button closes the screen with RESULT_OK for its
            // caller.
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
            assertTrue(activity.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        } finally {
            ServerStandIn.stop(server);
            // Clearing the current user keeps this account from leaking into tests that expect no
            // logged-in user.
            AccountDbManager.getInstance().setCurrentUserId(null);
            // commentPosted is a static flag the send sets; it is reset so later screens do not
            // start out believing a comment was posted.
            TalentSpaceAddAndReplyCommentActivity.commentPosted = false;
        }
    }

    /**
     * No server is started here, so the screen has to render from the Order passed in the
     * "statuses" extra alone.
     */
    @Test
    public void aStatusHandedInIsShownWithoutAFetch() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TalentSpaceStatusContentActivity.class)
                .putExtra("statuses_id", "9").putExtra("statuses_type", 1).putExtra("statuses", new Order());
        TalentSpaceStatusContentActivity activity =
                Robolectric.buildActivity(TalentSpaceStatusContentActivity.class, intent).setup().get();

        assertEquals(activity.getString(R.string.system_notice_share), text(activity, R.id.titleTV));
    }

    /**
     * When the status list opens a song comment, the screen fetches the share detail and puts the
     * replied author into the title.
     */
    @Test
    public void aSongCommentStatusIsFetchedAndShowsTheRepliedAuthorAndText() throws Exception {
        MockWebServer server = ServerStandIn.start();
        try {
            // The reply's scoreUrl value ends up as the author name and in the title, and lrcUrl
            // as the time, as the assertions below show.
            server.enqueue(new MockResponse().setBody("{\"o\":0,\"a\":{\"songId\":\"s5\",\"singerName\":\"7\","
                    + "\"scoreUrl\":\"amy\",\"lrcUrl\":\"2 min ago\"}}"));
            // A bare host activity lets the test capture the Intent the navigator starts, via
            // shadowOf(host).getNextStartedActivity(), and build the screen from it.
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            Order order = new Order();
            // The title becomes the shared id (s5) and the quantity the status type; these reach
            // the screen through the navigator's Intent.
            order.setTitle("s5");
            order.setQuantity(6);
            // as the status list opens a song comment: its id and type; the order itself is not read
            new app.http.TalentSpaceNavigator().openStatusContent(host, order, 0);
            // Robolectric does not launch the started Intent by itself, so the test builds the
            // activity from it.
            TalentSpaceStatusContentActivity activity = Robolectric.buildActivity(TalentSpaceStatusContentActivity.class,
                    shadowOf(host).getNextStartedActivity()).setup().get();
            String title = "amy" + activity.getString(R.string.di_comment);
            // The title changes only after the fetch answers, so the test waits on the title
            // before taking the request.
            ScreenTestSupport.until(() -> title.equals(text(activity, R.id.titleTV)));
            RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
            assertEquals("/api/v4/GetShareDetail3", request.getPath());
            // The request body carries only the share id taken from the order's title.
            assertEquals("shareId=s5", ServerStandIn.sent(request));
            assertEquals(title, text(activity, R.id.titleTV));
            assertEquals("amy", text(activity, R.id.nameTv));
            assertEquals("2 min ago", text(activity, R.id.timeTv));
        } finally {
            ServerStandIn.stop(server);
        }
    }

    /**
     * Covers the status screen's comment flow: opening the input, sending text, and showing the
     * publish-success dialog.
     */
    @Test
    public void aStatusTakesACommentAndShowsWhatTheServerSaid() throws Exception {
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        MockWebServer server = ServerStandIn.start();
        java.util.List<RecordedRequest> seen = new java.util.concurrent.CopyOnWriteArrayList<>();
        // Only the comment path is given an answer here, and every request is recorded in the
        // thread-safe list for lookup later.
        ServerStandIn.answerByPath(server, seen, "/api/v4/AddComment4", "{\"o\":\"0\"}");
        try {
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            Order order = new Order();
            order.setTitle("s9");
            // Type 4 is the same status type the repost tests below use with this navigator.
            order.setQuantity(4);
            // as the status list opens a status: its id, type and the status itself
            new app.http.TalentSpaceNavigator().openStatusContent(host, order, 0);
            TalentSpaceStatusContentActivity activity = Robolectric.buildActivity(TalentSpaceStatusContentActivity.class,
                    shadowOf(host).getNextStartedActivity()).setup().get();
            // Tapping the bottom-right area brings up the comment input that the next lines fill
            // in and send.
            activity.findViewById(R.id.bottomRightLayout).performClick();
            ((EditText) activity.findViewById(R.id.etInput)).setText("well sung");
            activity.findViewById(R.id.send_msg_btn).performClick();
            ScreenTestSupport.until(() -> ShadowDialog.getLatestDialog() != null
                    && ShadowDialog.getLatestDialog().findViewById(R.id.txt_msg) != null);
            // Form encoding turns the space into "+"; targetId is the status id from the order's
            // title and recordId is the current user.
            assertEquals("recordId=1001&targetId=s9&content=well+sung", ServerStandIn.sent(ServerStandIn.first(seen, "/api/v4/AddComment4")));
            assertEquals(activity.getString(R.string.publish_comment_succ),
                    ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_msg)).getText().toString());
        } finally {
            ServerStandIn.stop(server);
            AccountDbManager.getInstance().setCurrentUserId(null);
        }
    }

    /**
     * Covers a status owned by another user: the repost and comment tab labels take their counts
     * from two different replies.
     */
    @Test
    public void anOthersStatusCountsTheRepliedCommentsAndReposts() throws Exception {
        MockWebServer server = ServerStandIn.start();
        java.util.List<RecordedRequest> seen = new java.util.concurrent.CopyOnWriteArrayList<>();
        try {
            // The detail reply lists two repost groups and the list reply gives total 3 with only
            // two comment rows, so the counts below show that the comment label uses total while
            // the repost label uses the number of groups.
            ServerStandIn.answerByPath(server, seen,
                    "/api/v4/GetShareCommentDetail3", "{\"o\":0,\"pageIndex\":2,\"groups\":[{\"title\":\"r1\"},{\"title\":\"r2\"}]}",
                    "/api/v4/GetShareCommentList3", "{\"o\":0,\"total\":3,\"songs\":[{\"songId\":\"c1\"},{\"songId\":\"c2\"}]}");
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            Order order = new Order();
            order.setTitle("s9");
            order.setQuantity(4);
            new app.http.TalentSpaceNavigator().openStatusContent(host, order, 0);
            TalentSpaceStatusContentActivity activity = Robolectric.buildActivity(TalentSpaceStatusContentActivity.class,
                    shadowOf(host).getNextStartedActivity()).setup().get();
            // The repost label puts a space before its bracketed count, while the comment label
            // below has none.
            String reposts = activity.getString(R.string.repost_str) + " (2)";
            ScreenTestSupport.until(() -> reposts.equals(text(activity, R.id.repostBangTv)));
            assertEquals(reposts, text(activity, R.id.repostBangTv));
            assertEquals(activity.getString(R.string.comment_str) + "(3)", text(activity, R.id.commentBangTv));
            // The detail request sends the status id as commentId with page 1; the size is matched
            // loosely because only its presence is fixed here.
            assertTrue(ServerStandIn.sent(ServerStandIn.first(seen, "/api/v4/GetShareCommentDetail3"))
                    .matches("commentId=s9&page=1&size=\\d+"));
        } finally {
            ServerStandIn.stop(server);
        }
    }

    /**
     * Covers deleting the viewer's own repost from the repost tab; the repost count must drop from
     * 2 to 1.
     */
    @Test
    public void ownRepostIsDeletedFromTheRepostTabAndLeavesTheCount() throws Exception {
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        MockWebServer server = ServerStandIn.start();
        List<RecordedRequest> seen = new java.util.concurrent.CopyOnWriteArrayList<>();
        org.robolectric.android.controller.ActivityController<TalentSpaceStatusContentActivity> screen = null;
        try {
            // The second repost's artist is 1001, the current user, which makes it the viewer's
            // own and therefore deletable; the comment list is empty so only reposts matter.
            ServerStandIn.answerByPath(server, seen,
                    "/api/v4/GetShareCommentDetail3", "{\"o\":0,\"pageIndex\":2,\"groups\":[{\"title\":\"r1\",\"artist\":\"1002\"},{\"title\":\"r2\",\"artist\":\"1001\"}]}",
                    "/api/v4/GetShareCommentList3", "{\"o\":0,\"total\":0,\"songs\":[]}", "/api/v4/DelShare2", "{\"o\":0}");
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            Order order = new Order();
            order.setTitle("s9");
            order.setQuantity(4);
            new app.http.TalentSpaceNavigator().openStatusContent(host, order, 0);
            // The controller is kept so the finally block can pause, stop and destroy the screen
            // after the test.
            screen = Robolectric.buildActivity(TalentSpaceStatusContentActivity.class, shadowOf(host).getNextStartedActivity()).setup();
            TalentSpaceStatusContentActivity activity = screen.get();
            String two = activity.getString(R.string.repost_str) + " (2)";
            // Waiting for the count of 2 ensures both reposts have loaded before the tab is
            // opened.
            ScreenTestSupport.until(() -> two.equals(text(activity, R.id.repostBangTv)));
            // Tapping the repost count switches the list to the repost tab.
            activity.findViewById(R.id.repostBangTv).performClick();
            // a long press on the viewer's own repost (the second row after the head) offers its deletion
            ListView list = activity.findViewById(R.id.listView);
            // The listener is called directly with a null view; position 2 counts the head row at
            // 0, so it lands on the second repost.
            list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 2);
            // the menu: a line above each entry, repost first, then delete
            ((LinearLayout) ShadowDialog.getLatestDialog().findViewById(R.id.lLayout_content)).getChildAt(3).performClick();
            // Deleting asks for confirmation first, and the positive button sends it.
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
            String one = activity.getString(R.string.repost_str) + " (1)";
            ScreenTestSupport.until(() -> one.equals(text(activity, R.id.repostBangTv)));
            // The deletion sends the current user, the repost's title (r2) as shareId, and
            // commentId 0.
            assertEquals("userId=1001&shareId=r2&commentId=0", ServerStandIn.sent(ServerStandIn.first(seen, "/api/v4/DelShare2")));
            assertEquals(one, text(activity, R.id.repostBangTv));
        } finally {
            if (screen != null) screen.pause().stop().destroy();
            ServerStandIn.stop(server);
            AccountDbManager.getInstance().setCurrentUserId(null);
        }
    }

    /**
     * Covers reporting a comment: the input is prefilled with the detail, the request is sent, and
     * the screen closes with a success toast.
     */
    @Test
    public void commentReportSendsTheReasonAndTheReportedUserAndClosesOnSuccess() throws Exception {
        MockWebServer server = ServerStandIn.start();
        try {
            server.enqueue(new MockResponse().setBody("{\"o\":0}"));
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            // as the report helper opens it for a comment: reporter, reported user, reason type, detail
            ReportInputActivity.start(host, 1, new TalentItem("1001", "2002", 2, null, "0", "0", "c7", "s9"), "rude");
            ReportInputActivity activity = Robolectric.buildActivity(ReportInputActivity.class,
                    shadowOf(host).getNextStartedActivity()).setup().get();
            assertEquals(activity.getString(R.string.msg_menu_report), text(activity, R.id.titleTV));
            // The detail passed to start arrives prefilled in the input box.
            assertEquals("rude", text(activity, R.id.input_edit));
            activity.findViewById(R.id.send_Btn).performClick();
            ScreenTestSupport.until(() -> server.getRequestCount() == 1);

            RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
            assertEquals("/api/v3/AddComplaints", request.getPath());
            // The body takes name, targetId, type and title from the item's first, second, third
            // and fifth values, uses its seventh (c7) both inside the content and as time, and
            // uses its eighth (s9) as detail; the content reads "Report reason: " plus the input
            // plus the seventh value in brackets.
            assertEquals("name=1001&targetId=2002&type=2&title=0&content=" + java.net.URLEncoder.encode("Report reason: rude (c7)", "UTF-8")
                    + "&time=c7&detail=s9", ServerStandIn.sent(request));
            // The screen finishes only after the success reply is handled, so the test waits for
            // that.
            ScreenTestSupport.until(activity::isFinishing);
            assertTrue(activity.isFinishing());
            // The toast uses a custom view, so its text is read from tips_msg rather than from the
            // toast's own text.
            TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.tips_msg);
            assertEquals(activity.getString(R.string.report_succ), toast.getText().toString());
        } finally {
            ServerStandIn.stop(server);
        }
    }

    /**
     * Covers reporting a room: a refused reply shows the failure toast and leaves the screen open.
     */
    @Test
    public void roomReportShowsTheFailureOfARefusalAndStaysOpen() throws Exception {
        MockWebServer server = ServerStandIn.start();
        try {
            // An "o" value of "1" is a refusal, in contrast with the "0" success replies
            // elsewhere.
            server.enqueue(new MockResponse().setBody("{\"o\":\"1\"}"));
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            // Report type 2 sends a GET whose query carries the reporter and, as room_id, the
            // item's fifth value (88).
            ReportInputActivity.start(host, 2, new TalentItem("1001", "0", 1, null, "88", "7", null, "0"), "noise");
            ReportInputActivity activity = Robolectric.buildActivity(ReportInputActivity.class,
                    shadowOf(host).getNextStartedActivity()).setup().get();
            activity.findViewById(R.id.send_Btn).performClick();
            ScreenTestSupport.until(() -> ShadowToast.getLatestToast() != null);
            // Only the start of the query is fixed; the parameters after room_id are not checked.
            assertTrue(server.takeRequest(5, TimeUnit.SECONDS).getPath().startsWith("/api/v4/ReportRoom?user_id=1001&room_id=88&"));
            TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.tips_msg);
            assertEquals(activity.getString(R.string.report_fail), toast.getText().toString());
            // A refusal leaves the screen open so the user can try again.
            assertTrue(!activity.isFinishing());
        } finally {
            ServerStandIn.stop(server);
        }
    }

    /**
     * Covers the record search: a query typed for the given user lists the records from the reply.
     */
    @Test
    public void recordQueryListsTheRecordsOfTheReply() throws Exception {
        MockWebServer server = ServerStandIn.start();
        try {
            // "c" is the total (2) and "np" 0 marks that no further page follows, so this single
            // page is the whole result.
            server.enqueue(new MockResponse().setBody("{\"o\":\"0\",\"c\":2,\"np\":0,\"l\":[{\"productName\":\"Moon\"},{\"productName\":\"Moonlight\"}]}"));
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), QueryRecordActivity.class)
                    .putExtra("userId", "7").putExtra("userName", "amy");
            QueryRecordActivity activity = Robolectric.buildActivity(QueryRecordActivity.class, intent).setup().get();
            EditText search = activity.findViewById(R.id.queryEdit);
            assertEquals(activity.getString(R.string.query_record_str_tip), search.getHint().toString());
            search.setText("moon");
            // Firing the search action on the editor starts the query, just as the keyboard's
            // search key does.
            search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            ListView list = activity.getListView();
            // The list's adapter count includes header or footer views, so the wait asks for more
            // than one, and the rows themselves are read from the wrapped adapter.
            ScreenTestSupport.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
            RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
            assertEquals("/api/v4/SearchUserRecord2", request.getPath());
            // Type 0, page 1 and the typed word are sent along with the user id from the extra.
            assertTrue(ServerStandIn.sent(request).matches("userId=7&type=0&page=1&size=\\d+&word=moon"));
            ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
            assertEquals(2, rows.getCount());
            // Row 1 is the second entry in the reply, which shows that the reply order is kept.
            assertEquals("Moonlight", ((TextView) rows.getView(1, null, list).findViewById(R.id.recordNameTv)).getText().toString());
        } finally {
            ServerStandIn.stop(server);
        }
    }

    /**
     * Covers paging in the record search: an idle scroll fetches page 2 and appends it below page
     * 1.
     */
    @Test
    public void recordQueryAddsTheNextPageBelowTheFirst() throws Exception {
        MockWebServer server = ServerStandIn.start();
        try {
            // np 1 on the first page tells the screen that a second page exists; the second
            // reply's np 0 ends the paging.
            server.enqueue(new MockResponse().setBody("{\"o\":\"0\",\"c\":3,\"np\":1,\"l\":[{\"productName\":\"Moon\"},{\"productName\":\"Moonlight\"}]}"));
            server.enqueue(new MockResponse().setBody("{\"o\":\"0\",\"c\":3,\"np\":0,\"l\":[{\"productName\":\"Moon river\"}]}"));
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), QueryRecordActivity.class)
                    .putExtra("userId", "7").putExtra("userName", "amy");
            QueryRecordActivity activity = Robolectric.buildActivity(QueryRecordActivity.class, intent).setup().get();
            EditText search = activity.findViewById(R.id.queryEdit);
            search.setText("moon");
            search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            ListView list = activity.getListView();
            ScreenTestSupport.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
            // The first request is taken and discarded so that the next takeRequest returns the
            // page 2 request.
            server.takeRequest(5, TimeUnit.SECONDS);
            // The wrapped adapter is held across the load, so the test relies on the same adapter
            // growing to three rows rather than being replaced.
            ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
            // Calling the scroll callback with an idle state stands in for the user scrolling to
            // the end; with np 1 pending, it requests the next page.
            activity.onScrollStateChanged(list, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            // 2 rows from page 1 plus 1 from page 2 give 3.
            ScreenTestSupport.until(() -> rows.getCount() == 3);
            assertTrue(ServerStandIn.sent(server.takeRequest(5, TimeUnit.SECONDS)).matches("userId=7&type=0&page=2&size=\\d+&word=moon"));
            assertEquals(3, rows.getCount());
            // Row 0 still holds the first page's first entry and row 2 the new one, so the page is
            // appended rather than replacing the list.
            assertEquals("Moon", ((TextView) rows.getView(0, null, list).findViewById(R.id.recordNameTv)).getText().toString());
            assertEquals("Moon river", ((TextView) rows.getView(2, null, list).findViewById(R.id.recordNameTv)).getText().toString());
        } finally {
            ServerStandIn.stop(server);
        }
    }

    /**
     * Covers another user's space: the statuses tab lists their shares, and tapping the info tab
     * in the header switches the rows to the profile.
     */
    @Test
    public void userSpaceShowsTheRepliedUsersStatusesAndSwitchesToTheProfile() throws Exception {
        MockWebServer server = ServerStandIn.start();
        try {
            List<RecordedRequest> seen = new java.util.concurrent.CopyOnWriteArrayList<>();
            // The relation reply's name value is what the profile row later shows as the id; the
            // share list's addressLine2 and phone fill the nickname and content of a status row.
            ServerStandIn.answerByPath(server, seen, "/api/v3/GetUserRelation", "{\"o\":0,\"code\":\"amy\",\"name\":\"kg 4242\"}",
                    "/api/v4/GetShareListByUser", "{\"o\":0,\"l\":[{\"addressLine2\":\"amy\",\"phone\":\"first song\"}]}");
            ScreenTestSupport.allowNextStart();
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserSpaceInfoActivity.class).putExtra("userId", "42");
            UserSpaceInfoActivity activity = Robolectric.buildActivity(UserSpaceInfoActivity.class, intent).setup().get();
            // The list comes from the sticky-headers library, whose adapter offers getView for
            // rows and getHeaderView for section headers.
            se.emilsjolander.stickylistheaders.StickyListHeadersListView list = activity.findViewById(R.id.lvContent);
            ScreenTestSupport.until(() -> list.getAdapter() != null);

            android.view.View status = list.getAdapter().getView(0, null, list);
            assertEquals("amy", text(status, R.id.nickName));
            assertEquals("first song", text(status, R.id.content));
            // Only the leading userId is fixed; it comes from the "userId" extra.
            assertTrue(ServerStandIn.sent(ServerStandIn.first(seen, "/api/v3/GetUserRelation")).startsWith("userId=42&"));

            // The info tab lives in the header view, and clicking it replaces row 0 with the
            // profile row that holds the id field.
            list.getAdapter().getHeaderView(0, null, list).findViewById(R.id.infoBangLayout).performClick();
            assertEquals("kg 4242", text(list.getAdapter().getView(0, null, list), R.id.tv_kgId));
        } finally {
            ServerStandIn.stop(server);
        }
    }

    /**
     * A missing view fails the test with an assertion rather than a NullPointerException.
     */
    private static String text(android.view.View v, int id) {
        TextView view = v.findViewById(id);
        assertNotNull(view);
        return view.getText().toString();
    }

    /**
     * Covers the shield settings: one tap on the device switch sends the block request, and the
     * result returns both flags.
     */
    @Test
    public void shieldSettingSendsBothFlagsAndHandsThemBackAfterATap() throws Exception {
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        MockWebServer server = ServerStandIn.start();
        List<RecordedRequest> seen = new java.util.concurrent.CopyOnWriteArrayList<>();
        try {
            ServerStandIn.answerByPath(server, seen, "/servlet/v3/AddBlackDeviceIdByUserId", "{\"o\":0}");
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            SongRecord record = new SongRecord();
            // Artist 7 is the target of the block; rank and total are the record values the screen
            // starts its two switches from.
            record.setArtist("7");
            record.setRank(1);
            record.setTotal(0);
            ShieldSettingActivity.launch(host, record);
            ShieldSettingActivity activity = Robolectric.buildActivity(ShieldSettingActivity.class,
                    shadowOf(host).getNextStartedActivity()).setup().get();

            activity.findViewById(R.id.shield_device_iv).performClick();
            // The result is read after an explicit finish, since that is when the screen hands its
            // flags back.
            activity.finish();

            assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
            // After a single tap on the device switch both result flags read 1.
            assertEquals(1, shadowOf(activity).getResultIntent().getIntExtra("shieldComment", -1));
            assertEquals(1, shadowOf(activity).getResultIntent().getIntExtra("shieldDevice", -1));
            // The block request is sent off the main thread, so the test waits for it to be
            // recorded before checking the body.
            ScreenTestSupport.until(() -> ServerStandIn.first(seen, "/servlet/v3/AddBlackDeviceIdByUserId") != null);
            assertEquals("userId=1001&targetId=7&device=0&comment=0",
                    ServerStandIn.sent(ServerStandIn.first(seen, "/servlet/v3/AddBlackDeviceIdByUserId")));
        } finally {
            ServerStandIn.stop(server);
            AccountDbManager.getInstance().setCurrentUserId(null);
        }
    }

    /**
     * Checks that each switch sits next to its label and that one tap on the comment switch shows
     * its on image.
     */
    @Test
    public void shieldSettingSwitchesStandBesideTheirWordsAndFlip() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SongRecord record = new SongRecord();
        record.setArtist("7");
        ShieldSettingActivity.launch(host, record);
        org.robolectric.android.controller.ActivityController<ShieldSettingActivity> screen =
                Robolectric.buildActivity(ShieldSettingActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        ShieldSettingActivity activity = screen.get();

        // wordsBesideSwitch is given the switch view and returns the words next to it, which must
        // be the matching label string.
        assertEquals(activity.getString(R.string.block_their_comments), ScreenTestSupport.wordsBesideSwitch(activity.findViewById(R.id.shield_comment_iv)));
        assertEquals(activity.getString(R.string.block_their_device), ScreenTestSupport.wordsBesideSwitch(activity.findViewById(R.id.shield_device_iv)));
        android.widget.ImageView comment = activity.findViewById(R.id.shield_comment_iv);
        comment.performClick();
        // The drawable's source resource shows the switch's state: after one tap on a record with
        // no rank set it shows online_player_on.
        assertEquals(R.drawable.online_player_on, shadowOf(comment.getDrawable()).getCreatedFromResId());
        // The controller is destroyed so the screen does not outlive the test.
        screen.destroy();
    }

    /**
     * Covers reposting a repost: the input starts with the quoted author and text, and the clear
     * area empties it.
     */
    @Test
    public void repostOfARepostQuotesItsAuthorAndCountsTheQuote() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TalentSpaceRepostActivity.class)
                .putExtra("share_id", "s1").putExtra("user_name", "amy").putExtra("org_content", "nice")
                .putExtra("repost_others_repost", true);
        TalentSpaceRepostActivity activity =
                Robolectric.buildActivity(TalentSpaceRepostActivity.class, intent).setup().get();

        // The quote is "//@", the author, ":" and the original content, the same form the reply
        // screen appends to its repost.
        assertEquals("//@amy:nice", text(activity, R.id.input_edit));
        // The quote is 11 characters, so 140 - 11 leaves 129.
        assertEquals("129", text(activity, R.id.words_limit_tv));
        assertEquals(activity.getString(R.string.curent_comment_to) + "amy",
                ((CheckBox) activity.findViewById(R.id.comment_check_box)).getText().toString());
        // Tapping the counter area clears the input, including the prefilled quote.
        activity.findViewById(R.id.words_limit_Layout).performClick();
        assertEquals("", text(activity, R.id.input_edit));
    }

    /**
     * Covers the enlarged profile picture: it animates in from the given rectangle and animates
     * out and finishes on back.
     */
    @Test
    public void profilePictureGrowsInAndABackPressShrinksItAway() {
        // The x, y, width and height extras give the on-screen rectangle the picture grows from
        // and shrinks back into.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TalentProfilePictureActivity.class)
                .putExtra("locationX", 10).putExtra("locationY", 20).putExtra("width", 50).putExtra("height", 50);
        TalentProfilePictureActivity activity =
                Robolectric.buildActivity(TalentProfilePictureActivity.class, intent).setup().get();
        // Idling the main looper for two seconds lets the grow animation run to its end before
        // back is pressed.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));

        activity.onBackPressed();
        // The shrink runs on the main looper, and the screen is finishing only after it has been
        // idled.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));

        assertTrue(activity.isFinishing());
    }

    /** Opens the group editor on the given group-list reply and waits for it to load. */
    private static UserSpaceEditGroupActivity openGroupEditor(MockWebServer server, String reply) {
        // The reply is queued before the activity is built because the editor fetches the groups
        // as it is created.
        server.enqueue(new MockResponse().setBody(reply));
        UserSpaceEditGroupActivity activity = Robolectric.buildActivity(UserSpaceEditGroupActivity.class).setup().get();
        View progress = activity.findViewById(R.id.progressLayout);
        // The progress layout is hidden once loading ends, whatever the outcome, which is the
        // test's signal that the rows are in place.
        ScreenTestSupport.until(() -> progress.getVisibility() == View.GONE);
        return activity;
    }

    @Test
    public void groupEditorShowsTheRepliedGroupsAndKeepsThem() throws Exception {
        // Every group editor test sets this application flag before it builds the editor.
        HeroApplication.getInstance().servicesEnabled = true;
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        MockWebServer server = ServerStandIn.start();
        try {
            UserSpaceEditGroupActivity activity = openGroupEditor(server, "{\"o\":0,\"a\":[{\"a1\":\"3\",\"a2\":\"Work\"},{\"a1\":\"4\",\"a2\":\"Home\"}]}");
            // The group list is a GET with the current user in the query; what follows the user id
            // is not checked.
            assertTrue(server.takeRequest(5, TimeUnit.SECONDS).getPath().startsWith("/api/v3/GetUserGroup?user_id=1001&"));
            LinearLayout rows = activity.findViewById(R.id.lyRoot);
            // Two groups give three rows: one per group plus the row for adding a group.
            assertEquals(3, rows.getChildCount());
            assertEquals("Work", ((EditText) rows.getChildAt(0).findViewById(R.id.etGroupName)).getText().toString());
            assertEquals("Home", ((EditText) rows.getChildAt(1).findViewById(R.id.etGroupName)).getText().toString());
            // The groups are cached in prefs as id "herok@" name, with entries joined by "herok#",
            // in reply order.
            assertEquals("3herok@Workherok#4herok@Home", PrefsHelper.getStringPref("KURO_OK_GROUP_INFO", ""));
        } finally {
            // The cache is emptied so that the offline test below, and any other, start from a
            // known value.
            PrefsHelper.putStringPref("KURO_OK_GROUP_INFO", "");
            ServerStandIn.stop(server);
            AccountDbManager.getInstance().setCurrentUserId(null);
        }
    }

    /**
     * Covers a full list: ten groups give exactly ten rows, so no add row follows.
     */
    @Test
    public void groupEditorShowsTenRepliedGroupsInTheirOrder() throws Exception {
        HeroApplication.getInstance().servicesEnabled = true;
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        MockWebServer server = ServerStandIn.start();
        try {
            StringBuilder groups = new StringBuilder();
            for (int i = 1; i <= 10; i++) {
                // Builds ten entries, "a1" from 1 to 10 and "a2" from G1 to G10, separated by
                // commas.
                groups.append(i > 1 ? "," : "").append("{\"a1\":\"").append(i).append("\",\"a2\":\"G").append(i).append("\"}");
            }
            UserSpaceEditGroupActivity activity = openGroupEditor(server, "{\"o\":0,\"a\":[" + groups + "]}");
            LinearLayout rows = activity.findViewById(R.id.lyRoot);
            // Compared with two groups giving three rows, ten groups give ten, so the add row is
            // dropped at ten.
            assertEquals(10, rows.getChildCount());
            for (int i = 0; i < 10; i++) {
                assertEquals("G" + (i + 1), ((EditText) rows.getChildAt(i).findViewById(R.id.etGroupName)).getText().toString());
            }
        } finally {
            PrefsHelper.putStringPref("KURO_OK_GROUP_INFO", "");
            ServerStandIn.stop(server);
            AccountDbManager.getInstance().setCurrentUserId(null);
        }
    }

    /**
     * Covers renaming a group: saving sends the whole group list and closes the screen once the
     * server agrees.
     */
    @Test
    public void groupEditorSendsARenamedGroupAndClosesOnceTheServerAgrees() throws Exception {
        HeroApplication.getInstance().servicesEnabled = true;
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        MockWebServer server = ServerStandIn.start();
        java.util.List<RecordedRequest> seen = new java.util.concurrent.CopyOnWriteArrayList<>();
        // The paths end in "?" so that they match these GET requests, whose query strings follow.
        ServerStandIn.answerByPath(server, seen, "/api/v3/GetUserGroup?", "{\"o\":0,\"a\":[{\"a1\":\"3\",\"a2\":\"Work\"},{\"a1\":\"4\",\"a2\":\"Home\"}]}",
                "/api/v3/AddGroups?", "{\"o\":0}");
        try {
            UserSpaceEditGroupActivity activity = Robolectric.buildActivity(UserSpaceEditGroupActivity.class).setup().get();
            View progress = activity.findViewById(R.id.progressLayout);
            ScreenTestSupport.until(() -> progress.getVisibility() == View.GONE);
            LinearLayout rows = activity.findViewById(R.id.lyRoot);
            ((EditText) rows.getChildAt(0).findViewById(R.id.etGroupName)).setText("Office");
            // The top-right action saves the groups.
            activity.findViewById(R.id.topRightLayout).performClick();
            ScreenTestSupport.until(activity::isFinishing);
            // The path is decoded because the "|" and "," separators in the update list arrive
            // URL-encoded.
            String path = java.net.URLDecoder.decode(ServerStandIn.first(seen, "/api/v3/AddGroups?").getPath(), "UTF-8");
            // Each group is sent as its id, its current name and a third value joined by "|", with
            // groups separated by commas, in row order.
            assertEquals("/api/v3/AddGroups?user_id=1001&is_update=3|Office|1,4|Home|3", path);
            // The cache is rewritten with the new name, so the first entry now starts with the
            // renamed group.
            assertTrue(PrefsHelper.getStringPref("KURO_OK_GROUP_INFO", "").startsWith("3herok@Office"));
        } finally {
            PrefsHelper.putStringPref("KURO_OK_GROUP_INFO", "");
            ServerStandIn.stop(server);
            AccountDbManager.getInstance().setCurrentUserId(null);
        }
    }

    /**
     * Covers an unreachable server: no server is started, so the fetch fails and the editor falls
     * back to the cached groups.
     */
    @Test
    public void groupEditorShowsTheCachedGroupsWhenTheServerIsOutOfReach() {
        HeroApplication.getInstance().servicesEnabled = true;
        // One cached group with id 7, written in the same id "herok@" name form the editor stores.
        PrefsHelper.putStringPref("KURO_OK_GROUP_INFO", "7herok@Friends");
        try {
            UserSpaceEditGroupActivity activity = Robolectric.buildActivity(UserSpaceEditGroupActivity.class).setup().get();
            View progress = activity.findViewById(R.id.progressLayout);
            ScreenTestSupport.until(() -> progress.getVisibility() == View.GONE);

            LinearLayout rows = activity.findViewById(R.id.lyRoot);
            // One cached group plus the add row gives two rows.
            assertEquals(2, rows.getChildCount());
            assertEquals(activity.getString(R.string.create_group_name_str),
                    ((TextView) rows.getChildAt(1).findViewById(R.id.tvAdd)).getText().toString());
            assertEquals("Friends", ((EditText) rows.getChildAt(0).findViewById(R.id.etGroupName)).getText().toString());
        } finally {
            PrefsHelper.putStringPref("KURO_OK_GROUP_INFO", "");
        }
    }
    /**
     * Covers the blacklist: the listed users are shown, and releasing one removes its row and
     * sends the removal.
     */
    @Test
    public void blacklistShowsTheListedUsersAndRemovesOne() throws Exception {
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        MockWebServer server = ServerStandIn.start();
        try {
            // Each entry's artist is the blocked user's id, used as targetId when they are
            // removed, and album is the shown name.
            server.enqueue(new MockResponse().setBody("{\"o\":0,\"l\":[{\"artist\":\"7\",\"album\":\"amy\"},{\"artist\":\"8\",\"album\":\"bob\"}]}"));
            // This second queued reply answers the removal request.
            server.enqueue(new MockResponse().setBody("{\"o\":0}"));
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            // The service's launch starts the blacklist screen from the host; the test builds it
            // from that Intent.
            new UserSpaceService().launch(host);
            UserSpaceBlackListActivity activity = Robolectric.buildActivity(UserSpaceBlackListActivity.class,
                    shadowOf(host).getNextStartedActivity()).setup().get();
            ListView list = activity.findViewById(R.id.blackListView);
            ScreenTestSupport.until(() -> list.getAdapter() != null);
            assertEquals("/api/v3/GetBlackList", server.takeRequest(5, TimeUnit.SECONDS).getPath());
            assertEquals(activity.getString(R.string.onBlackList_str), text(activity, R.id.titleTV));
            ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
            assertEquals(2, rows.getCount());
            assertEquals("bob", text(rows.getView(1, null, list), R.id.title));

            // The release button on row 0 removes the first listed user, so the second moves up to
            // row 0.
            rows.getView(0, null, list).findViewById(R.id.relieve_btn).performClick();
            ScreenTestSupport.until(() -> rows.getCount() == 1);
            RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
            assertEquals("/api/v4/DelBlacklist2", request.getPath());
            assertEquals("userId=1001&targetId=7", ServerStandIn.sent(request));
            // After the removal the remaining user is now at row 0.
            assertEquals("bob", text(rows.getView(0, null, list), R.id.title));
        } finally {
            ServerStandIn.stop(server);
            AccountDbManager.getInstance().setCurrentUserId(null);
        }
    }

    /**
     * Covers two cases: an empty reply shows the no-data message, and a refused removal shows a
     * toast and keeps the row.
     */
    @Test
    public void anEmptyBlacklistSaysSoAndARefusedRemovalKeepsTheRow() throws Exception {
        MockWebServer server = ServerStandIn.start();
        try {
            // An empty "l" list makes the screen show its message view instead of rows.
            server.enqueue(new MockResponse().setBody("{\"o\":0,\"l\":[]}"));
            UserSpaceBlackListActivity empty = Robolectric.buildActivity(UserSpaceBlackListActivity.class).setup().get();
            TextView message = empty.findViewById(R.id.listMsgView);
            ScreenTestSupport.until(() -> message.getVisibility() == View.VISIBLE);
            assertEquals(empty.getString(R.string.no_blacklist_data), message.getText().toString());

            // These two replies are queued only after the first screen has been answered, so the
            // second screen gets the list and then the refusal.
            server.enqueue(new MockResponse().setBody("{\"o\":0,\"l\":[{\"artist\":\"7\",\"album\":\"amy\"},{\"artist\":\"8\",\"album\":\"bob\"}]}"));
            server.enqueue(new MockResponse().setBody("{\"o\":1}"));
            UserSpaceBlackListActivity activity = Robolectric.buildActivity(UserSpaceBlackListActivity.class).setup().get();
            ListView list = activity.findViewById(R.id.blackListView);
            ScreenTestSupport.until(() -> list.getAdapter() != null);
            ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
            // Resetting the toasts makes the count below measure only the toast from this removal.
            ShadowToast.reset();
            rows.getView(0, null, list).findViewById(R.id.relieve_btn).performClick();
            ScreenTestSupport.until(() -> ShadowToast.shownToastCount() > 0);
            assertEquals(activity.getString(R.string.remove_blacklist_fail), text(ShadowToast.getLatestToast().getView(), R.id.tips_msg));
            // With "o" at 1 the removal is refused and both rows remain.
            assertEquals(2, rows.getCount());
        } finally {
            ServerStandIn.stop(server);
        }
    }
    /**
     * Two status rows owned by user 1001; title is the share id and mobile the value sent as
     * commentId when a status is deleted; np 0 means no further page.
     */
    private static final String TWO_STATUSES = "{\"o\":0,\"np\":0,\"lid\":\"90\",\"l\":["
            + "{\"title\":\"s1\",\"mobile\":\"80\",\"addressLine1\":\"1001\",\"addressLine2\":\"Tester\",\"phone\":\"first song\"},"
            + "{\"title\":\"s2\",\"mobile\":\"81\",\"addressLine1\":\"1001\",\"addressLine2\":\"Tester\",\"phone\":\"second song\"}]}";

    /**
     * Waits for an adapter with more than one entry and returns the wrapped rows; after a tab
     * switch it can return as soon as the old rows qualify, which is why callers then wait for
     * specific content.
     */
    private static ListAdapter statusRows(Activity activity) {
        ListView list = activity.findViewById(R.id.status_listview);
        ScreenTestSupport.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /**
     * Covers the own statuses tab: the two replied statuses are listed, and deleting the second
     * leaves the first.
     */
    @Test
    public void myStatusesListTheRepliedStatusesAndDeleteOne() throws Exception {
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        MockWebServer server = ServerStandIn.start();
        try {
            server.enqueue(new MockResponse().setBody(TWO_STATUSES));
            server.enqueue(new MockResponse().setBody("{\"o\":0}"));
            Activity activity = Robolectric.buildActivity(MyStatusActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), MyStatusActivity.class)).setup().get();
            ListAdapter rows = statusRows(activity);
            RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
            assertEquals("/api/v4/GetMessage9", request.getPath());
            // The first page is requested with type 1, page 1 and lastId 1.
            assertTrue(ServerStandIn.sent(request).matches("userId=1001&type=1&page=1&size=\\d+&lastId=1"));
            assertEquals(activity.getString(R.string.status_name_str), text(activity, R.id.titleTV));
            assertEquals(2, rows.getCount());
            ListView list = activity.findViewById(R.id.status_listview);
            assertEquals("second song", text(rows.getView(1, null, list), R.id.content));

            // The delete icon on a row opens a menu whose child 1 is the delete entry, followed by
            // a confirm dialog.
            rows.getView(1, null, list).findViewById(R.id.delViewView).performClick();
            ((LinearLayout) ShadowDialog.getLatestDialog().findViewById(R.id.lLayout_content)).getChildAt(1).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
            ScreenTestSupport.until(() -> rows.getCount() == 1);
            request = server.takeRequest(5, TimeUnit.SECONDS);
            // The delete sends the row's title as shareId and its mobile value as commentId.
            assertEquals("userId=1001&shareId=s2&commentId=81", ServerStandIn.sent(request));
            assertEquals("first song", text(rows.getView(0, null, list), R.id.content));
        } finally {
            ServerStandIn.stop(server);
            AccountDbManager.getInstance().setCurrentUserId(null);
        }
    }

    /**
     * Covers paging in the status tab: tapping the footer loads page 2 while the reply keeps
     * saying there is more.
     */
    @Test
    public void myStatusesLoadTheNextPageWhileTheReplySaysThereIsMore() throws Exception {
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        MockWebServer server = ServerStandIn.start();
        try {
            // Setting np to 1 in both pages means the footer stays offered after the second load.
            String more = TWO_STATUSES.replace("\"np\":0", "\"np\":1");
            server.enqueue(new MockResponse().setBody(more));
            server.enqueue(new MockResponse().setBody(more.replace("first song", "third song").replace("second song", "fourth song")));
            Activity activity = Robolectric.buildActivity(MyStatusActivity.class).setup().get();
            ListAdapter rows = statusRows(activity);
            server.takeRequest(5, TimeUnit.SECONDS);
            // The footer is a private field, read by reflection so the test can click it.
            TextView footer = org.robolectric.util.ReflectionHelpers.getField(activity, "footerMoreText");
            footer.performClick();
            // 2 rows from page 1 plus 2 from page 2 give 4.
            ScreenTestSupport.until(() -> rows.getCount() == 4);
            assertTrue(ServerStandIn.sent(server.takeRequest(5, TimeUnit.SECONDS)).startsWith("userId=1001&type=1&page=2&"));
            assertEquals("fourth song", text(rows.getView(3, null, activity.findViewById(R.id.status_listview)), R.id.content));
            // The second page also said np 1, so the footer remains visible.
            assertEquals(View.VISIBLE, footer.getVisibility());
        } finally {
            ServerStandIn.stop(server);
            AccountDbManager.getInstance().setCurrentUserId(null);
        }
    }

    /**
     * Covers the comments tab: it loads with type 2, and deleting a comment sends only its id.
     */
    @Test
    public void myCommentsListTheRepliedCommentsAndDeleteOne() throws Exception {
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        MockWebServer server = ServerStandIn.start();
        List<RecordedRequest> seen = new java.util.concurrent.CopyOnWriteArrayList<>();
        // GetMessage9 always answers with the same two rows, so the comments tab shows s1 and s2
        // as well.
        ServerStandIn.answerByPath(server, seen, "/api/v4/GetMessage9", TWO_STATUSES, "/api/v4/DelShareComment2", "{\"o\":0}");
        try {
            Activity activity = Robolectric.buildActivity(MyStatusActivity.class).setup().get();
            statusRows(activity);
            activity.findViewById(R.id.rl_comment).performClick();
            // The body buffer is cloned so that reading it here does not drain the recorded
            // request that first and sent read later.
            ScreenTestSupport.until(() -> seen.stream().anyMatch(r -> r.getBody().clone().readUtf8().startsWith("userId=1001&type=2&")));
            // Called again for the comments tab; the adapter returned is the one whose rows are
            // deleted from below.
            ListAdapter rows = statusRows(activity);
            ListView list = activity.findViewById(R.id.status_listview);
            rows.getView(1, null, list).findViewById(R.id.delViewView).performClick();
            ((LinearLayout) ShadowDialog.getLatestDialog().findViewById(R.id.lLayout_content)).getChildAt(1).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
            ScreenTestSupport.until(() -> rows.getCount() == 1);
            // Deleting a comment sends only its title as commentId, unlike the status delete.
            assertEquals("commentId=s2", ServerStandIn.sent(ServerStandIn.first(seen, "/api/v4/DelShareComment2")));
            assertEquals("first song", text(rows.getView(0, null, list), R.id.content));
        } finally {
            ServerStandIn.stop(server);
            AccountDbManager.getInstance().setCurrentUserId(null);
        }
    }

    /**
     * Covers the group picker's own-shares entry: the list is replaced with the user's shares, and
     * the delete-all action is shown.
     */
    @Test
    public void myShareGroupListsTheRepliedSharesAndOffersToDeleteThemAll() throws Exception {
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        MockWebServer server = ServerStandIn.start();
        // The controller is created before the try so the finally block can always pause, stop and
        // destroy it.
        org.robolectric.android.controller.ActivityController<MyStatusActivity> controller = Robolectric.buildActivity(MyStatusActivity.class);
        try {
            List<RecordedRequest> seen = new java.util.concurrent.CopyOnWriteArrayList<>();
            ServerStandIn.answerByPath(server, seen, "/api/v4/GetMessage9", TWO_STATUSES, "/api/v4/GetShareListByUser",
                    TWO_STATUSES.replace("first song", "my first share").replace("second song", "my second share"));
            Activity activity = controller.setup().get();
            statusRows(activity);
            // the group picker: "all" first, then my shares
            activity.findViewById(R.id.ll_group).performClick();
            // The picker and its list are private fields, reached by reflection so the test can
            // click an entry.
            Object picker = org.robolectric.util.ReflectionHelpers.getField(activity, "groupPopup");
            ((ListView) org.robolectric.util.ReflectionHelpers.getField(picker, "groupList")).performItemClick(null, 1, 0);
            ListView list = activity.findViewById(R.id.status_listview);
            ListAdapter rows = statusRows(activity);
            // The old rows already satisfy statusRows, so the test waits until row 0 shows the
            // first share.
            ScreenTestSupport.until(() -> "my first share".equals(text(rows.getView(0, null, list), R.id.content)));
            // The share list is requested for the current user with page 1 and type 0.
            assertTrue(ServerStandIn.sent(ServerStandIn.first(seen, "/api/v4/GetShareListByUser")).matches("userId=1001&page=1&size=\\d+&type=0"));
            assertEquals(2, rows.getCount());
            assertEquals("my second share", text(rows.getView(1, null, list), R.id.content));
            assertEquals(activity.getString(R.string.my_share), text(activity, R.id.tvGroupName));
            // The top-right action becomes visible once the own-shares group is chosen.
            assertEquals(View.VISIBLE, activity.findViewById(R.id.topRightLayout).getVisibility());
        } finally {
            controller.pause().stop().destroy();
            ServerStandIn.stop(server);
            AccountDbManager.getInstance().setCurrentUserId(null);
        }
    }

    /**
     * Three replies are queued in the order the screen asks for them: the first status list, the
     * recommended tab, then an empty comments tab.
     */
    @Test
    public void theRecommendTabListsItsStatusesAndAnEmptyCommentTabSaysSo() throws Exception {
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        MockWebServer server = ServerStandIn.start();
        try {
            server.enqueue(new MockResponse().setBody(TWO_STATUSES));
            server.enqueue(new MockResponse().setBody(TWO_STATUSES.replace("first song", "hot song")));
            server.enqueue(new MockResponse().setBody("{\"o\":0,\"np\":0,\"l\":[]}"));
            Activity activity = Robolectric.buildActivity(MyStatusActivity.class).setup().get();
            statusRows(activity);
            // The first request is discarded so that the next takeRequest returns the recommended
            // tab's request.
            server.takeRequest(5, TimeUnit.SECONDS);

            activity.findViewById(R.id.rl_recom).performClick();
            ListView list = activity.findViewById(R.id.status_listview);
            ListAdapter rows = statusRows(activity);
            ScreenTestSupport.until(() -> "hot song".equals(text(rows.getView(0, null, list), R.id.content)));
            RecordedRequest recommended = server.takeRequest(5, TimeUnit.SECONDS);
            assertEquals("/api/v3/GetShareList", recommended.getPath());
            // The recommended list sends no user id; its body starts directly with page and size.
            assertTrue(ServerStandIn.sent(recommended).startsWith("page=1&size="));
            assertEquals("hot song", text(rows.getView(0, null, list), R.id.content));

            activity.findViewById(R.id.rl_comment).performClick();
            TextView tip = activity.findViewById(R.id.errorTipView);
            // An empty comments reply replaces the list with the tip text, so the test waits for
            // that text.
            ScreenTestSupport.until(() -> activity.getString(R.string.no_comment_info).equals(tip.getText().toString()));
            assertTrue(ServerStandIn.sent(server.takeRequest(5, TimeUnit.SECONDS)).startsWith("userId=1001&type=2&page=1&"));
            // The list layout is hidden while the empty tip is showing.
            assertEquals(View.GONE, activity.findViewById(R.id.listview_layout).getVisibility());
        } finally {
            ServerStandIn.stop(server);
            AccountDbManager.getInstance().setCurrentUserId(null);
        }
    }

    /**
     * Covers opening a repost's original: the router passes type 4 with no status, which makes the
     * screen fetch the original's author and time.
     */
    @Test
    public void theOriginalOfARepostIsFetchedAndShowsItsAuthorAndTime() throws Exception {
        MockWebServer server = ServerStandIn.start();
        org.robolectric.android.controller.ActivityController<TalentSpaceStatusContentActivity> screen = null;
        try {
            List<RecordedRequest> seen = new java.util.concurrent.CopyOnWriteArrayList<>();
            // The reply's state value fills the author name and notes the time, as the assertions
            // below show.
            ServerStandIn.answerByPath(server, seen, "/api/v3/GetOrgShareInfo", "{\"o\":0,\"a\":{\"title\":\"s7\",\"state\":\"amy\",\"notes\":\"3 min ago\"}}");
            // As a repost's original link opens it: the original's id, type 4 and no status.
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            ScreenTestSupport.allowNextStart();
            // The original's id, type 4 and a null status mean the screen has nothing to show
            // until the fetch answers.
            new app.http.TalentSpaceRouter().openStatusContent(host, "s7", 4, null, 0, null);
            screen = Robolectric.buildActivity(TalentSpaceStatusContentActivity.class, shadowOf(host).getNextStartedActivity()).setup();
            TalentSpaceStatusContentActivity activity = screen.get();
            // The name appears only after the fetch, so the test waits on it before checking the
            // request.
            ScreenTestSupport.until(() -> "amy".equals(text(activity, R.id.nameTv)));
            assertEquals("shareId=s7", ServerStandIn.sent(ServerStandIn.first(seen, "/api/v3/GetOrgShareInfo")));
            assertEquals("amy", text(activity, R.id.nameTv));
            assertEquals("3 min ago", text(activity, R.id.timeTv));
        } finally {
            // The screen is null if building it failed, so it is torn down only when it exists.
            if (screen != null) screen.pause().stop().destroy();
            ServerStandIn.stop(server);
        }
    }
}
