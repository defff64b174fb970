package com.app.hero.ui.chorus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.app.hero.ui.R;

import org.junit.Test;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import org.robolectric.annotation.Config;
import static org.robolectric.Shadows.shadowOf;
import android.app.Activity;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import com.app.hero.ui.ScreenTestSupport;
import com.app.hero.ui.ServerStandIn;
import com.app.hero.ui.XmlShadow;
import java.util.concurrent.TimeUnit;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.SocketPolicy;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.download2.AccountDbManager;
import app.model.RankedItem;

@RunWith(RobolectricTestRunner.class)
public class ChorusScreensTest {

    @Test
    public void ownChorusDetailsOfferEditing() {
        // Account 1001 is saved and passed as usr_id, so the viewer owns the record; that is the
        // case where the top-right view is expected to be visible with the edit label.
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChorusDetailsActivity.class)
                .putExtra("record_id", "r1").putExtra("song_name", "Duet").putExtra("usr_id", "1001");
        ChorusDetailsActivity activity = Robolectric.buildActivity(ChorusDetailsActivity.class, intent).setup().get();
        TextView edit = activity.findViewById(R.id.topRightTV);

        assertEquals("Duet", ((TextView) activity.findViewById(R.id.titleTV)).getText().toString());
        assertEquals(View.VISIBLE, edit.getVisibility());
        assertEquals("编辑", edit.getText().toString());
    }

    @Test
    public void partakeShowsThePairOfADuetWithoutLoading() {
        RankedItem one = new RankedItem();
        RankedItem two = new RankedItem();
        two.setRank(2);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChorusPartakeActivity.class)
                .putExtra("INTENT_KEY_RECID", "r1").putExtra("INTENT_KEY_CHORUSE_ONE", one).putExtra("INTENT_KEY_CHORUSE_TWO", two);
        ChorusPartakeActivity activity = Robolectric.buildActivity(ChorusPartakeActivity.class, intent).setup().get();

        GridView grid = activity.findViewById(R.id.gvChorusPartake);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(2, grid.getAdapter().getCount());
    }

    /**
     * A hall reply with two records. The second record's idint 12, user_id 502 and song name are
     * what a click on its row must forward to the details screen. The friends test reuses the
     * reply with both nicknames replaced, so the test can tell its rows from the hall rows.
     */
    private static final String HALL = "<root><result error_code=\"0\"/><info space_url=\"\" head_url=\"\" bg_url=\"\" play_url=\"\"/>"
            + "<record id=\"r1\" idint=\"11\" user_id=\"501\" nick_name=\"Amy\" gender=\"1\" song_name=\"Hello\" total=\"3\"/>"
            + "<record id=\"r2\" idint=\"12\" user_id=\"502\" nick_name=\"Bob\" gender=\"0\" song_name=\"Moon\" total=\"1\"/></root>";

    /** A background service that an earlier test's sign-in started may post the device info meanwhile. */
    private static final String DEVICE_INFO = "/api/v4/AddDeviceId";

    /** Answers the screen's own requests with the replies in turn; the device info gets an empty reply. */
    private static void answerInTurn(MockWebServer server, String... replies) {
        // Replies are used one per request from the screen, in arrival order. Once the queue is
        // empty, poll gives null and the server answers 404, so an extra request gets a failure
        // rather than a repeated reply.
        java.util.Queue<String> queue = new java.util.ArrayDeque<>(java.util.Arrays.asList(replies));
        server.setDispatcher(new okhttp3.mockwebserver.Dispatcher() {
            @Override
            public MockResponse dispatch(okhttp3.mockwebserver.RecordedRequest request) {
                // A device-info post gets {} without using up a queued reply, so a background post
                // cannot shift the replies meant for the screen.
                String body = request.getPath().startsWith(DEVICE_INFO) ? "{}" : queue.poll();
                return body == null ? new MockResponse().setResponseCode(404) : new MockResponse().setBody(body);
            }
        });
    }

    /** The screen's next own request, passing over the device info. */
    private static okhttp3.mockwebserver.RecordedRequest takeOwn(MockWebServer server) throws InterruptedException {
        okhttp3.mockwebserver.RecordedRequest request;
        // Each wait lasts at most five seconds. A device-info request is skipped and the loop
        // waits again, and null means no further request arrived in time.
        do {
            request = server.takeRequest(5, TimeUnit.SECONDS);
        } while (request != null && request.getPath().startsWith(DEVICE_INFO));
        return request;
    }

    /** Opens the hall as its launch helper does. */
    private static ChorusOfAllActivity openHall() {
        ScreenTestSupport.allowNextStart();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // launch starts the hall from the host; the intent it built is taken from the host's
        // shadow and used to build the hall, so the extras launch sets are part of what is tested.
        ChorusOfAllActivity.launch(host, "Duets", false, false);
        return Robolectric.buildActivity(ChorusOfAllActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
    }

    @Test
    @Config(shadows = XmlShadow.class)
    public void hallListsTheChorusesOfTheReplyAndOpensOne() throws Exception {
        // With no current user, the hall's first request is expected to carry no user id.
        AccountDbManager.getInstance().setCurrentUserId(null);
        MockWebServer server = ServerStandIn.start();
        try {
            answerInTurn(server, HALL);
            ChorusOfAllActivity activity = openHall();
            ListView list = activity.findViewById(R.id.listView);
            // The list wraps its adapter in a HeaderViewListAdapter when it has header or footer
            // views. A non-null wrapped adapter means the reply has been turned into rows.
            ScreenTestSupport.until(() -> list.getAdapter() instanceof HeaderViewListAdapter
                    && ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() != null);
            assertEquals("/api/v3/GetChoursList?page=1&page_size=24", takeOwn(server).getPath());
            assertEquals("Duets", ((TextView) activity.findViewById(R.id.titleTV)).getText().toString());
            ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
            assertEquals(2, rows.getCount());
            // Passing no convert view builds a fresh view for wrapped index 1, the second record,
            // whatever the list's scroll state is.
            View row = rows.getView(1, null, list);
            assertEquals("Bob", ((TextView) row.findViewById(R.id.nickName)).getText().toString());
            assertEquals("Moon", ((TextView) row.findViewById(R.id.songName)).getText().toString());
            assertEquals(View.INVISIBLE, activity.findViewById(R.id.moreLayout).getVisibility());

            // List position 2 picks the record at wrapped index 1, so one header row precedes the
            // records. The expected extras are that record's idint, song name and user id.
            list.performItemClick(row, 2, 0);
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(ChorusDetailsActivity.class.getName(), next.getComponent().getClassName());
            // record_id is filled from the idint attribute (12), not from the id attribute (r2).
            assertEquals("12", next.getStringExtra("record_id"));
            assertEquals("Moon", next.getStringExtra("song_name"));
            assertEquals("502", next.getStringExtra("usr_id"));
        } finally {
            ServerStandIn.stop(server);
        }
    }

    @Test
    @Config(shadows = XmlShadow.class)
    public void friendsTabListsTheChorusesOfTheSignedInUsersFriends() throws Exception {
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        MockWebServer server = ServerStandIn.start();
        try {
            java.util.List<okhttp3.mockwebserver.RecordedRequest> seen = new java.util.concurrent.CopyOnWriteArrayList<>();
            // Replies are served by path and every request is recorded in seen, so the order of
            // requests does not matter. The bare paths here also match requests whose paths carry
            // query strings, as the later assertion shows.
            ServerStandIn.answerByPath(server, seen, "/api/v3/GetChoursList", HALL,
                    "/api/v3/GetFriendChoursList", HALL.replace("Amy", "Cy").replace("Bob", "Dee"));
            ChorusOfAllActivity activity = openHall();
            ListView list = activity.findViewById(R.id.listView);
            // The tab is clicked only after the progress layout is gone, that is, after the hall's
            // own load has finished.
            ScreenTestSupport.until(() -> activity.findViewById(R.id.progressLayout).getVisibility() == View.GONE);
            activity.findViewById(R.id.chorus_friend_view).performClick();
            // The wait needs both the request and the changed second nickname, because the hall
            // rows already number two before the switch and only the nickname shows that the
            // friends reply is on screen.
            ScreenTestSupport.until(() -> ServerStandIn.first(seen, "/api/v3/GetFriendChoursList") != null
                    && "Dee".contentEquals(((TextView) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()
                    .getView(1, null, list).findViewById(R.id.nickName)).getText()));
            // The friends request carries the signed-in user's id with page 1 and a page size of
            // 24.
            assertEquals("/api/v3/GetFriendChoursList?user_id=1001&page=1&page_size=24", ServerStandIn.first(seen, "/api/v3/GetFriendChoursList").getPath());
            ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
            assertEquals(2, rows.getCount());
            assertEquals("Cy", ((TextView) rows.getView(0, null, list).findViewById(R.id.nickName)).getText().toString());
        } finally {
            ServerStandIn.stop(server);
            AccountDbManager.getInstance().setCurrentUserId(null);
            AccountDbManager.getInstance().removeUser("1001");
        }
    }

    @Test
    @Config(shadows = XmlShadow.class)
    public void joinedTabListsTheChorusesTheSignedInUserSangIn() throws Exception {
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        MockWebServer server = ServerStandIn.start();
        try {
            java.util.List<okhttp3.mockwebserver.RecordedRequest> seen = new java.util.concurrent.CopyOnWriteArrayList<>();
            // The joined reply uses chorus elements with chorus_nick_name in place of the hall's
            // record elements with nick_name.
            ServerStandIn.answerByPath(server, seen, "/api/v3/GetChoursList", HALL, "/api/v3/GetFriendParticipate",
                    "<root><result error_code=\"0\"/><info play_url=\"\"/><chorus id=\"c1\" song_id=\"s1\" idint=\"1\" song_name=\"Moon\" total=\"2\" chorus_nick_name=\"Amy\"/>"
                            + "<chorus id=\"c2\" song_id=\"s2\" idint=\"2\" song_name=\"Rain\" total=\"1\" chorus_nick_name=\"Bob\"/></root>");
            ChorusOfAllActivity activity = openHall();
            ListView list = activity.findViewById(R.id.listView);
            ScreenTestSupport.until(() -> activity.findViewById(R.id.progressLayout).getVisibility() == View.GONE);
            activity.findViewById(R.id.chorus_mypart_view).performClick();
            // Three conditions are needed because the hall rows also number two; only the second
            // song name, taken from the joined reply, tells the lists apart.
            ScreenTestSupport.until(() -> ServerStandIn.first(seen, "/api/v3/GetFriendParticipate") != null
                    && ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 2
                    && "Rain".contentEquals(((TextView) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()
                    .getView(1, null, list).findViewById(R.id.songName)).getText()));
            assertEquals("/api/v3/GetFriendParticipate?user_id=1001&page=1&page_size=24", ServerStandIn.first(seen, "/api/v3/GetFriendParticipate").getPath());
            ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
            assertEquals("Moon", ((TextView) rows.getView(0, null, list).findViewById(R.id.songName)).getText().toString());
        } finally {
            ServerStandIn.stop(server);
            AccountDbManager.getInstance().setCurrentUserId(null);
            AccountDbManager.getInstance().removeUser("1001");
        }
    }

    @Test
    @Config(shadows = XmlShadow.class)
    public void ownChorusTabsAskASignedOutUserToSignIn() throws Exception {
        // The sign-in store of an earlier test is let go, so nobody is signed in.
        org.robolectric.util.ReflectionHelpers.setStaticField(app.message2.MessageManager.class, "instance", null);
        AccountDbManager.getInstance().setCurrentUserId(null);
        MockWebServer server = ServerStandIn.start();
        try {
            answerInTurn(server, HALL);
            ChorusOfAllActivity activity = openHall();
            ScreenTestSupport.until(() -> activity.findViewById(R.id.progressLayout).getVisibility() == View.GONE);

            // With nobody signed in, the own-lead tab is expected to show the sign-in layout and
            // hide the content instead of loading.
            activity.findViewById(R.id.chorus_mylead_view).performClick();
            assertEquals(View.VISIBLE, activity.findViewById(R.id.loginUiLayout).getVisibility());
            assertEquals(View.GONE, activity.findViewById(R.id.contentLayout).getVisibility());
            // The first request from the screen is the hall's own load; a further request within
            // 200 ms would mean the tab tried to load anyway.
            assertNotNull(takeOwn(server));
            okhttp3.mockwebserver.RecordedRequest more;
            // Device-info posts are drained, and the loop ends on the first other request or on a
            // 200 ms timeout; only the timeout's null passes the assertion.
            do {
                more = server.takeRequest(200, TimeUnit.MILLISECONDS);
            } while (more != null && more.getPath().startsWith(DEVICE_INFO));
            assertNull(more);
        } finally {
            ServerStandIn.stop(server);
        }
    }

    @Test
    @Config(shadows = XmlShadow.class)
    public void hallSearchShowsTheFoundChorusesUntilTheBoxIsCleared() throws Exception {
        AccountDbManager.getInstance().setCurrentUserId(null);
        MockWebServer server = ServerStandIn.start();
        try {
            // The second queued reply answers the search. As the assertions show, each row takes
            // its nickname from cover and its song name from lyricUrl.
            answerInTurn(server, HALL, "{\"o\":0,\"l\":[{\"title\":\"21\",\"cover\":\"Cy\",\"url\":\"0\",\"lyricUrl\":\"Hello Again\"},"
                    + "{\"title\":\"22\",\"cover\":\"Di\",\"url\":\"1\",\"lyricUrl\":\"Hello World\"}]}");
            ChorusOfAllActivity activity = openHall();
            ListView list = activity.findViewById(R.id.listView);
            ScreenTestSupport.until(() -> list.getAdapter() != null);
            // The hall's request is removed from the server's record, so the next takeOwn returns
            // the search request.
            takeOwn(server);
            EditText query = activity.findViewById(R.id.queryEdit);
            query.setText("hello");
            query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);

            // rows is read once. Later checks expect this same wrapped adapter to show the search
            // results and then, once the box is cleared, the hall rows again.
            ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
            ScreenTestSupport.until(() -> "Cy".contentEquals(((TextView) rows.getView(0, null, list).findViewById(R.id.nickName)).getText()));
            okhttp3.mockwebserver.RecordedRequest searched = takeOwn(server);
            assertEquals("/api/v3/SearchChorus", searched.getPath());
            // The path has no query string; the word, page 1 and size 24 are expected in what was
            // sent.
            assertEquals("word=hello&page=1&size=24", ServerStandIn.sent(searched));
            assertEquals("Hello World", ((TextView) rows.getView(1, null, list).findViewById(R.id.songName)).getText().toString());

            // Clearing the box brings back the hall's first row at once, with no further reply
            // queued or awaited.
            query.setText("");
            assertEquals("Amy", ((TextView) rows.getView(0, null, list).findViewById(R.id.nickName)).getText().toString());
        } finally {
            ServerStandIn.stop(server);
        }
    }

    @Test
    public void partakersOfARecordAreListedFromTheReply() throws Exception {
        MockWebServer server = ServerStandIn.start();
        try {
            // The partakers reply gives o as the string "0", a as the count and b as the list,
            // where each b2 is expected as a cell's user name.
            answerInTurn(server, "{\"o\":\"0\",\"a\":\"2\",\"b\":[{\"b1\":\"u1\",\"b2\":\"Amy\"},{\"b1\":\"u2\",\"b2\":\"Bob\"}]}");
            android.app.Activity host = Robolectric.buildActivity(android.app.Activity.class).setup().get();
            // start builds the partakers intent with record id r1, which the request below has to
            // carry.
            ChorusPartakeActivity.start(host, "r1", new RankedItem(), new RankedItem());
            ChorusPartakeActivity activity = Robolectric.buildActivity(ChorusPartakeActivity.class,
                    shadowOf(host).getNextStartedActivity()).setup().get();
            GridView grid = activity.findViewById(R.id.gvChorusPartake);
            ScreenTestSupport.until(() -> grid.getAdapter() != null);
            assertEquals("/api/v4/GetChoursUserList?record_id=r1", takeOwn(server).getPath());
            assertEquals(2, grid.getAdapter().getCount());
            assertEquals("Amy", ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.tvUserName)).getText().toString());
            assertEquals("Bob", ((TextView) grid.getAdapter().getView(1, null, grid).findViewById(R.id.tvUserName)).getText().toString());
        } finally {
            ServerStandIn.stop(server);
        }
    }

    @Test
    public void partakersShowTheFailureOfABrokenConnection() throws Exception {
        MockWebServer server = ServerStandIn.start();
        try {
            // The first connection is dropped before any reply, so the screen's request fails at
            // the network level instead of getting an error body.
            server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START));
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChorusPartakeActivity.class).putExtra("INTENT_KEY_RECID", "r1");
            ChorusPartakeActivity activity = Robolectric.buildActivity(ChorusPartakeActivity.class, intent).setup().get();
            TextView message = activity.findViewById(R.id.listMsgView);
            // The message view starts empty, so any text means the failure path has run; the grid
            // is then expected to be hidden.
            ScreenTestSupport.until(() -> message.getText().length() > 0);
            assertEquals(activity.getString(R.string.get_data_fail), message.getText().toString());
            assertEquals(View.GONE, activity.findViewById(R.id.gvChorusPartake).getVisibility());
        } finally {
            ServerStandIn.stop(server);
        }
    }

    @Test
    @Config(shadows = XmlShadow.class)
    public void chorusDetailsShowTheRecordAndItsPartakersFromTheReply() throws Exception {
        AccountDbManager.getInstance().setCurrentUserId(null);
        MockWebServer server = ServerStandIn.start();
        try {
            java.util.List<okhttp3.mockwebserver.RecordedRequest> seen = new java.util.concurrent.CopyOnWriteArrayList<>();
            ServerStandIn.answerByPath(server, seen, "/api/v4/GetChoursDetailV2", "<root><result error_code=\"0\"/>"
                    + "<info space_url=\"s/\" head_url=\"h/\" bg_url=\"b/\" play_url=\"p/\" total=\"2\"/>"
                    + "<record id=\"r1\" idint=\"11\" user_id=\"501\" nick_name=\"Amy\" gender=\"1\" song_name=\"Hello\" head_path=\"a.jpg\" create_date=\"May 1\"/>"
                    + "<chorus id=\"c1\" user_id=\"502\" nick_name=\"Bob\" gender=\"0\" zan=\"3\" listen=\"7\" chorus_count=\"1\"/>"
                    + "<chorus id=\"c2\" user_id=\"503\" nick_name=\"Cat\" gender=\"1\" zan=\"4\" listen=\"9\" chorus_count=\"1\"/></root>");
            // As the hall's row opens it: the record, its song and its singer.
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChorusDetailsActivity.class)
                    .putExtra("record_id", "11").putExtra("song_name", "Hello").putExtra("usr_id", "501");
            // The intent carries idint 11 as record_id, the way the hall's row opens details.
            ChorusDetailsActivity activity = Robolectric.buildActivity(ChorusDetailsActivity.class, intent).setup().get();
            ListView list = activity.findViewById(R.id.listView);
            // At least three rows are awaited: one head row for the record plus one for each of
            // the two chorus elements.
            ScreenTestSupport.until(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 3);
            assertEquals("11", ServerStandIn.first(seen, "/api/v4/GetChoursDetailV2").getRequestUrl().queryParameter("record_id"));
            // Whether the adapter is wrapped depends on header views, so both cases are handled.
            ListAdapter rows = list.getAdapter() instanceof HeaderViewListAdapter
                    ? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() : list.getAdapter();
            assertEquals(3, rows.getCount());
            View head = rows.getView(0, null, list);
            assertEquals("Amy", ((TextView) head.findViewById(R.id.name_tv)).getText().toString());
            assertEquals("歌曲 : Hello", ((TextView) head.findViewById(R.id.song_name_tv)).getText().toString());
            View partner = rows.getView(2, null, list);
            assertEquals("Cat", ((TextView) partner.findViewById(R.id.partner_name_tv)).getText().toString());
            // Row 2 is the second chorus element, and its listen count of 9 comes from that
            // element's listen attribute.
            assertEquals("9", ((TextView) partner.findViewById(R.id.listenCountTv)).getText().toString());
        } finally {
            ServerStandIn.stop(server);
        }
    }

    @Test
    @Config(shadows = XmlShadow.class)
    public void ownLeadTabListsTheUsersChorusesFromTheReply() throws Exception {
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        MockWebServer server = ServerStandIn.start();
        try {
            answerInTurn(server, HALL, "<root><result error_code=\"0\"/><info play_url=\"p/\"/>"
                    + "<record id=\"c1\" song_id=\"s1\" idint=\"21\" song_name=\"Hello\" total=\"2\" create_date=\"May 1\"/>"
                    + "<record id=\"c2\" song_id=\"s2\" idint=\"22\" song_name=\"Moon\" total=\"3\" create_date=\"May 2\"/></root>");
            ChorusOfAllActivity activity = openHall();
            ListView list = activity.findViewById(R.id.listView);
            ScreenTestSupport.until(() -> list.getAdapter() != null);
            // The hall's request is taken first, so the next takeOwn returns the own-lead request.
            takeOwn(server);
            activity.findViewById(R.id.chorus_mylead_view).performClick();
            // The wrapped adapter's type is checked because the hall adapter also has rows. A
            // count above 2 on the wrapping adapter counts the header along with the two records.
            ScreenTestSupport.until(() -> list.getAdapter() instanceof HeaderViewListAdapter
                    && ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() instanceof app.chorus.adapter.ChorusOfMyPartAdapter
                    && list.getAdapter().getCount() > 2);
            assertEquals("/api/v3/GetChoursListByUserId?user_id=1001&page=1&page_size=24", takeOwn(server).getPath());
            ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
            assertEquals(2, rows.getCount());
            assertEquals("Moon", ((TextView) rows.getView(1, null, list).findViewById(R.id.songName)).getText().toString());
            // The time column shows create_date exactly as the reply gives it.
            assertEquals("May 2", ((TextView) rows.getView(1, null, list).findViewById(R.id.time)).getText().toString());
        } finally {
            ServerStandIn.stop(server);
            AccountDbManager.getInstance().setCurrentUserId(null);
            AccountDbManager.getInstance().removeUser("1001");
        }
    }

    @Test
    @Config(shadows = XmlShadow.class)
    public void ownLeadTabIgnoresALongPressOnTheHeaderRow() throws Exception {
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        MockWebServer server = ServerStandIn.start();
        try {
            answerInTurn(server, HALL, "<root><result error_code=\"0\"/><info play_url=\"p/\"/>"
                    + "<record id=\"c1\" song_id=\"s1\" idint=\"21\" song_name=\"Hello\" total=\"2\" create_date=\"May 1\"/></root>");
            ChorusOfAllActivity activity = openHall();
            ListView list = activity.findViewById(R.id.listView);
            ScreenTestSupport.until(() -> list.getAdapter() != null);
            activity.findViewById(R.id.chorus_mylead_view).performClick();
            ScreenTestSupport.until(() -> list.getAdapter() instanceof HeaderViewListAdapter
                    && ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() instanceof app.chorus.adapter.ChorusOfMyPartAdapter);
            // Position 0 is the header row; false means the long press there is not consumed.
            // Passing a null view shows that the handler does not touch the view for that
            // position.
            org.junit.Assert.assertFalse(activity.onItemLongClick(list, null, 0, 0));
        } finally {
            ServerStandIn.stop(server);
            AccountDbManager.getInstance().setCurrentUserId(null);
            AccountDbManager.getInstance().removeUser("1001");
        }
    }

    /**
     * Opens the hall as its launch helper does, signed in, switches to the tab of the given view once
     * its list is in, and searches the word there.
     */
    private static org.robolectric.android.controller.ActivityController<ChorusOfAllActivity> searchInTab(
            java.util.List<okhttp3.mockwebserver.RecordedRequest> seen, int tab, String tabPath) {
        // Works like openHall but returns the controller, so the caller can pause, stop and
        // destroy the screen in its finally block.
        ScreenTestSupport.allowNextStart();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ChorusOfAllActivity.launch(host, "Duets", false, false);
        org.robolectric.android.controller.ActivityController<ChorusOfAllActivity> screen =
                Robolectric.buildActivity(ChorusOfAllActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        ChorusOfAllActivity activity = screen.get();
        ScreenTestSupport.until(() -> activity.findViewById(R.id.progressLayout).getVisibility() == View.GONE);
        activity.findViewById(tab).performClick();
        // Typing starts only after the tab's own request has been seen and its loading has
        // finished, so the search follows the tab load.
        ScreenTestSupport.until(() -> ServerStandIn.first(seen, tabPath) != null
                && activity.findViewById(R.id.progressLayout).getVisibility() == View.GONE);
        EditText query = activity.findViewById(R.id.queryEdit);
        query.setText("hello");
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        return screen;
    }

    /**
     * Builds a fresh row view at the wrapped position; the list adapter must be a
     * HeaderViewListAdapter, otherwise the cast throws.
     */
    private static String rowText(ListView list, int position, int id) {
        return ((TextView) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(position, null, list)
                .findViewById(id)).getText().toString();
    }

    @Test
    @Config(shadows = XmlShadow.class)
    public void friendsTabSearchShowsTheFriendsChorusesOfTheWord() throws Exception {
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        MockWebServer server = ServerStandIn.start();
        org.robolectric.android.controller.ActivityController<ChorusOfAllActivity> screen = null;
        try {
            java.util.List<okhttp3.mockwebserver.RecordedRequest> seen = new java.util.concurrent.CopyOnWriteArrayList<>();
            // The friends search path is answered apart from both list paths, so seen shows which
            // request the screen actually made.
            ServerStandIn.answerByPath(server, seen, "/api/v3/GetChoursList", HALL, "/api/v3/GetFriendChoursList", HALL,
                    "/api/v3/SearchFriendChorusList", "{\"o\":0,\"np\":0,\"l\":[{\"title\":\"21\",\"cover\":\"Cy\",\"url\":\"0\",\"lyricUrl\":\"Hello Again\"},"
                            + "{\"title\":\"22\",\"cover\":\"Di\",\"url\":\"1\",\"lyricUrl\":\"Hello World\"}]}");
            screen = searchInTab(seen, R.id.chorus_friend_view, "/api/v3/GetFriendChoursList");
            ListView list = screen.get().findViewById(R.id.listView);
            ScreenTestSupport.until(() -> ServerStandIn.first(seen, "/api/v3/SearchFriendChorusList") != null && "Cy".equals(rowText(list, 0, R.id.nickName)));
            // The friends search sends userId, page and word with no size, unlike the hall search.
            assertEquals("userId=1001&page=1&word=hello", ServerStandIn.sent(ServerStandIn.first(seen, "/api/v3/SearchFriendChorusList")));
            assertEquals("Cy", rowText(list, 0, R.id.nickName));
            assertEquals("Hello World", rowText(list, 1, R.id.songName));
        } finally {
            // The screen's lifecycle is ended before the server stops, whether the assertions
            // passed or not; screen stays null if searchInTab threw.
            if (screen != null) screen.pause().stop().destroy();
            ServerStandIn.stop(server);
            AccountDbManager.getInstance().setCurrentUserId(null);
            AccountDbManager.getInstance().removeUser("1001");
        }
    }

    @Test
    @Config(shadows = XmlShadow.class)
    public void ownLeadTabSearchShowsTheUsersChorusesOfTheWord() throws Exception {
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        MockWebServer server = ServerStandIn.start();
        org.robolectric.android.controller.ActivityController<ChorusOfAllActivity> screen = null;
        try {
            java.util.List<okhttp3.mockwebserver.RecordedRequest> seen = new java.util.concurrent.CopyOnWriteArrayList<>();
            // The own-lead search reply fills the song name from largeImage and the time from
            // publishTime, as the assertions below expect.
            ServerStandIn.answerByPath(server, seen, "/api/v3/GetChoursListByUserId", "<root><result error_code=\"0\"/><info play_url=\"p/\"/>"
                            + "<record id=\"c1\" song_id=\"s1\" idint=\"21\" song_name=\"Rain\" total=\"2\" create_date=\"May 1\"/></root>",
                    "/api/v3/GetChoursList", HALL, "/api/v3/SearchMyChorusRecord", "{\"o\":0,\"np\":0,\"l\":[{\"largeImage\":\"Hello\",\"publishTime\":\"June 1\"},"
                            + "{\"largeImage\":\"Hello Moon\",\"publishTime\":\"June 2\"}]}");
            screen = searchInTab(seen, R.id.chorus_mylead_view, "/api/v3/GetChoursListByUserId");
            ListView list = screen.get().findViewById(R.id.listView);
            ScreenTestSupport.until(() -> ServerStandIn.first(seen, "/api/v3/SearchMyChorusRecord") != null && "Hello".equals(rowText(list, 0, R.id.songName)));
            // The own-lead search sends the same fields as the friends search plus type=2.
            assertEquals("userId=1001&page=1&word=hello&type=2", ServerStandIn.sent(ServerStandIn.first(seen, "/api/v3/SearchMyChorusRecord")));
            assertEquals("Hello", rowText(list, 0, R.id.songName));
            assertEquals("June 2", rowText(list, 1, R.id.time));
        } finally {
            if (screen != null) screen.pause().stop().destroy();
            ServerStandIn.stop(server);
            AccountDbManager.getInstance().setCurrentUserId(null);
            AccountDbManager.getInstance().removeUser("1001");
        }
    }

    /**
     * Opens the chorus details as the hall's row opens them for the record's own singer (signed in
     * as 501), answers the details and the given path, switches to editing and picks the menu item
     * of the given label for the second partaker (Cat, chorus c2).
     */
    private static org.robolectric.android.controller.ActivityController<ChorusDetailsActivity> ownerPicks(MockWebServer server,
            java.util.List<okhttp3.mockwebserver.RecordedRequest> seen, String path, int label) {
        // The details reply has chorus_id 0 on the record, and the second chorus, c2, has a head
        // path. The given path is answered with {"o":0}.
        ServerStandIn.answerByPath(server, seen, "/api/v4/GetChoursDetailV2", "<root><result error_code=\"0\"/>"
                + "<info space_url=\"s/\" head_url=\"h/\" bg_url=\"b/\" play_url=\"p/\" total=\"2\"/>"
                + "<record id=\"r1\" idint=\"11\" user_id=\"501\" nick_name=\"Amy\" gender=\"1\" song_name=\"Hello\" chorus_id=\"0\"/>"
                + "<chorus id=\"c1\" user_id=\"502\" nick_name=\"Bob\" gender=\"0\" chorus_count=\"1\"/>"
                + "<chorus id=\"c2\" user_id=\"503\" nick_name=\"Cat\" gender=\"1\" head_path=\"cat.jpg\" chorus_count=\"1\"/></root>",
                path, "{\"o\":0}");
        org.robolectric.android.controller.ActivityController<ChorusDetailsActivity> screen = Robolectric.buildActivity(ChorusDetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChorusDetailsActivity.class)
                        .putExtra("record_id", "11").putExtra("song_name", "Hello").putExtra("usr_id", "501")).setup();
        ChorusDetailsActivity activity = screen.get();
        ListView list = activity.findViewById(R.id.listView);
        ScreenTestSupport.until(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 3);
        // Clicking topRightTV turns on editing; the item click at position 2 then opens the menu
        // dialog for the second partaker.
        activity.findViewById(R.id.topRightTV).performClick();
        list.getOnItemClickListener().onItemClick(list, null, 2, 0);
        // The menu is read from the latest dialog. Every TextView child whose text equals the
        // label is clicked, so a duplicated label would be clicked twice and a missing one not at
        // all.
        android.view.ViewGroup menu = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.lLayout_content);
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (menu.getChildAt(i) instanceof TextView && activity.getString(label).contentEquals(((TextView) menu.getChildAt(i)).getText())) {
                menu.getChildAt(i).performClick();
            }
        }
        return screen;
    }

    /**
     * Builds a fresh view for a details row and handles both a wrapped and an unwrapped adapter.
     */
    private static View detailRow(ChorusDetailsActivity activity, int position) {
        ListView list = activity.findViewById(R.id.listView);
        ListAdapter rows = list.getAdapter() instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() : list.getAdapter();
        return rows.getView(position, null, list);
    }

    @Test
    @Config(shadows = XmlShadow.class)
    public void chorusDetailsOwnerMakesAPartakerTheLeaderAtTheServersWord() throws Exception {
        // Signed in as 501, the record's user_id, so the editing menu is offered.
        AccountDbManager.getInstance().saveAccountBasic("501", "Amy", "0");
        MockWebServer server = ServerStandIn.start();
        org.robolectric.android.controller.ActivityController<ChorusDetailsActivity> screen = null;
        try {
            java.util.List<okhttp3.mockwebserver.RecordedRequest> seen = new java.util.concurrent.CopyOnWriteArrayList<>();
            screen = ownerPicks(server, seen, "/api/v3/SetChorusRecord", R.string.setting_listener);
            ChorusDetailsActivity activity = screen.get();
            // The wait needs both the request and a visible avatar in the head row, which had none
            // while the record's chorus_id was 0.
            ScreenTestSupport.until(() -> ServerStandIn.first(seen, "/api/v3/SetChorusRecord") != null
                    && detailRow(activity, 0).findViewById(R.id.sHeadImg).getVisibility() == View.VISIBLE);
            // Only the end of the sent parameters is checked: recordId must be the picked chorus's
            // id, c2.
            assertTrue(ServerStandIn.sent(ServerStandIn.first(seen, "/api/v3/SetChorusRecord")).endsWith("&recordId=c2"));
            // the new leader's avatar stands in the head, where no leader's stood before
            assertEquals(View.VISIBLE, detailRow(activity, 0).findViewById(R.id.sHeadImg).getVisibility());
        } finally {
            if (screen != null) screen.pause().stop().destroy();
            ServerStandIn.stop(server);
            AccountDbManager.getInstance().setCurrentUserId(null);
            AccountDbManager.getInstance().removeUser("501");
        }
    }

    @Test
    @Config(shadows = XmlShadow.class)
    public void chorusDetailsOwnerRaisesAPartakersPriorityAtTheServersWord() throws Exception {
        AccountDbManager.getInstance().saveAccountBasic("501", "Amy", "0");
        MockWebServer server = ServerStandIn.start();
        org.robolectric.android.controller.ActivityController<ChorusDetailsActivity> screen = null;
        try {
            java.util.List<okhttp3.mockwebserver.RecordedRequest> seen = new java.util.concurrent.CopyOnWriteArrayList<>();
            screen = ownerPicks(server, seen, "/api/v3/SetRecordWeight", R.string.setring_priority);
            ChorusDetailsActivity activity = screen.get();
            // After the menu pick, the latest dialog is the priority dialog; onToggle(3, true)
            // selects 3 and the yes button confirms it.
            app.ui.dialog.PriorityDialog priority = (app.ui.dialog.PriorityDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
            priority.onToggle(3, true);
            priority.findViewById(R.id.button_yes).performClick();
            // The second partaker's name in row 1 shows the list was reordered after the server's
            // reply.
            ScreenTestSupport.until(() -> ServerStandIn.first(seen, "/api/v3/SetRecordWeight") != null
                    && "Cat".contentEquals(((TextView) detailRow(activity, 1).findViewById(R.id.partner_name_tv)).getText()));
            // weight is the value selected in the dialog, sent together with recordId and type=2.
            assertEquals("recordId=c2&weight=3&type=2", ServerStandIn.sent(ServerStandIn.first(seen, "/api/v3/SetRecordWeight")));
            // the raised partaker leads the list with its new priority
            assertEquals("\u4f18\u5148\u7ea73", ((TextView) detailRow(activity, 1).findViewById(R.id.partner_chorus_sum)).getText().toString());
        } finally {
            // The screen is torn down and the account 501 removed even when an assertion fails, so
            // later tests start with nobody signed in.
            if (screen != null) screen.pause().stop().destroy();
            ServerStandIn.stop(server);
            AccountDbManager.getInstance().setCurrentUserId(null);
            AccountDbManager.getInstance().removeUser("501");
        }
    }
}
