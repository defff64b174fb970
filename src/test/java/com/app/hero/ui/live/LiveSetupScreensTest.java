/*
 * Tests the live room setup screen, the car search screen and the song picker under Robolectric.
 * Each test builds an activity from an intent, clicks its views and checks what it shows, what it
 * starts or what result it hands back. Tests that talk to the server start a MockWebServer through
 * ServerStandIn and queue or route its replies. They then read the recorded requests, and binary
 * bodies are decoded as little-endian ints plus a length-prefixed UTF-8 name. Checks that depend
 * on a reply wait on ScreenTestSupport.until first.
 */
package com.app.hero.ui.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.app.hero.ui.KRoomFragment;
import com.app.hero.ui.R;
import com.app.hero.ui.ScreenTestSupport;
import com.app.hero.ui.ServerStandIn;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import com.app.hero.ui.ScreenTestSupport;
import com.app.hero.ui.ServerStandIn;
import java.util.concurrent.TimeUnit;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.gift2.RoomDetail;
import com.app.hero.ui.page.live.backgroundSet.LiveBackgroundSetActivity;

@RunWith(RobolectricTestRunner.class)
public class LiveSetupScreensTest {

    /**
     * The room arrives in the "INTENT_DATA" extra. The id and name rows show its sourceKey and
     * extra, and the password row rlPwd stays hidden until the startWidgetBtn switch is clicked.
     */
    @Test
    public void roomSetupShowsTheRoomAndThePasswordSwitchOpensItsRow() {
        RoomDetail room = new RoomDetail();
        room.sourceKey = "8001";
        room.extra = "Night songs";
        room.muted = false;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveRoomSetupActivity.class)
                .putExtra("INTENT_DATA", room);
        // setup() drives the activity through create, start and resume, so its views are bound
        // before findViewById reads them.
        LiveRoomSetupActivity activity = Robolectric.buildActivity(LiveRoomSetupActivity.class, intent).setup().get();

        assertEquals("8001", ((TextView) activity.findViewById(R.id.tvRoomId)).getText().toString());
        assertEquals("Night songs", ((TextView) activity.findViewById(R.id.tvRoomName)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.rlPwd).getVisibility());

        activity.findViewById(R.id.startWidgetBtn).performClick();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.rlPwd).getVisibility());
    }

    /** The room's password and honour switches each say what they switch in their row, and a tap still flips each one. */
    @Test
    public void roomSetupSwitchesSayWhatTheySwitch() {
        RoomDetail room = new RoomDetail();
        room.sourceKey = "8001";
        org.robolectric.android.controller.ActivityController<LiveRoomSetupActivity> screen = Robolectric.buildActivity(LiveRoomSetupActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LiveRoomSetupActivity.class).putExtra("INTENT_DATA", room)).setup();
        LiveRoomSetupActivity activity = screen.get();
        // Idling the main looper runs any work posted during setup before the switches are read
        // and clicked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        int[] switches = {R.id.startWidgetBtn, R.id.honourSetBtn};
        int[] words = {R.string.require_password, R.string.allow_honors};
        // The two arrays are paired by index, so switch i must be labelled with string i. After
        // its click, each switch is expected to show the online_player_on drawable.
        for (int i = 0; i < switches.length; i++) {
            android.widget.ImageView toggle = activity.findViewById(switches[i]);
            assertEquals(activity.getString(words[i]), ScreenTestSupport.wordsBesideSwitch(toggle));
            toggle.performClick();
            assertEquals(R.drawable.online_player_on, shadowOf(toggle.getDrawable()).getCreatedFromResId());
        }
        // The loop clicked the password switch once, so its row is now shown, as in the first
        // test.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rlPwd).getVisibility());
        screen.destroy();
    }

    /** A changed room is saved through the room info update; the server's "0" shows the success prompt, whose OK hands the room back. */
    @Test
    public void roomSetupSavesTheChangedRoomAndHandsItBack() throws Exception {
        // The current user id set here is what the request body carries as its first int, 1001.
        app.download2.AccountDbManager.getInstance().setCurrentUserId("1001");
        MockWebServer server = ServerStandIn.start();
        try {
            java.util.List<RecordedRequest> seen = new java.util.concurrent.CopyOnWriteArrayList<>();
            // Requests to the UpdateRoomInfo path get this reply and are added to seen. A
            // CopyOnWriteArrayList lets the server's thread add to it while the test reads it.
            ServerStandIn.answerByPath(server, seen, "/api/v4/UpdateRoomInfo", "{\"a\":\"0\"}");
            RoomDetail room = new RoomDetail();
            room.sourceKey = "8001";
            room.extra = "Night songs";
            LiveRoomSetupActivity activity = Robolectric.buildActivity(LiveRoomSetupActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                    LiveRoomSetupActivity.class).putExtra("INTENT_DATA", room)).setup().get();
            // Turning the password switch on first makes the saved flag 1; the topRightLayout
            // click then starts the save.
            activity.findViewById(R.id.startWidgetBtn).performClick();
            activity.findViewById(R.id.topRightLayout).performClick();
            // The null checks are needed because the dialog, or its txt_msg view, may not exist
            // yet while the reply is pending.
            ScreenTestSupport.until(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                    && org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.txt_msg) != null
                    && activity.getString(R.string.live_update_succ).contentEquals(
                    ((TextView) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.txt_msg)).getText()));

            // Body layout traced for this room: int 1001 for the user, int 8001 from sourceKey
            // "8001", int 11 for the byte length of "Night songs", those 11 UTF-8 bytes, then the
            // password flag.
            java.nio.ByteBuffer sent = java.nio.ByteBuffer.wrap(ServerStandIn.sentBytes(ServerStandIn.first(seen, "/api/v4/UpdateRoomInfo")))
                    .order(java.nio.ByteOrder.LITTLE_ENDIAN);
            assertEquals(1001, sent.getInt());
            assertEquals(8001, sent.getInt());
            byte[] name = new byte[sent.getInt()];
            sent.get(name);
            assertEquals("Night songs", new String(name, java.nio.charset.StandardCharsets.UTF_8));
            assertEquals(1, sent.getInt()); // the password switch turned on
            // btn_pos is the prompt's OK; only after it must the activity hold RESULT_OK, carry
            // the room under "INTENT_RESULT_DATA" and be finishing.
            org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
            assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
            assertEquals("8001", ((RoomDetail) shadowOf(activity).getResultIntent().getSerializableExtra("INTENT_RESULT_DATA")).sourceKey);
            assertTrue(activity.isFinishing());
        } finally {
            // Stopping the server and signing out run in finally, so a failed assertion doesn't
            // leave a server or user behind for later tests.
            ServerStandIn.stop(server);
            ScreenTestSupport.signOut();
        }
    }

    /** The server row's second line, once confirmed, is set on the server, and the room goes back with the line's address of the reply. */
    @Test
    public void roomSetupSetsTheChosenServerLineAndHandsBackItsAddress() throws Exception {
        app.download2.AccountDbManager.getInstance().setCurrentUserId("1001");
        MockWebServer server = ServerStandIn.start();
        try {
            java.util.List<RecordedRequest> seen = new java.util.concurrent.CopyOnWriteArrayList<>();
            // The reply's "o" of "0" and its "a" field drive what the screen hands back.
            ServerStandIn.answerByPath(server, seen, "/api/v5/UpdateRoomLink", "{\"o\":\"0\",\"a\":\"line2.example:9000\"}");
            RoomDetail room = new RoomDetail();
            room.sourceKey = "8001";
            room.autoPlay = true;
            LiveRoomSetupActivity activity = Robolectric.buildActivity(LiveRoomSetupActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                    LiveRoomSetupActivity.class).putExtra("INTENT_DATA", room)).setup().get();
            activity.findViewById(R.id.serverSetLayout).performClick();
            // the menu holds the two server lines that the code reads, in words; the second is tapped
            android.widget.LinearLayout menu = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.lLayout_content);
            // Of the menu's four children, only indices 1 and 3 are checked as server lines, and
            // index 3, "Server 2", is tapped.
            assertEquals(4, menu.getChildCount());
            assertEquals("Server 1", ((android.widget.TextView) menu.getChildAt(1)).getText().toString());
            assertEquals("Server 2", ((android.widget.TextView) menu.getChildAt(3)).getText().toString());
            menu.getChildAt(3).performClick();
            // The confirm dialog's btn_pos sends the update; the test then waits for the screen to
            // finish rather than for a prompt.
            org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
            ScreenTestSupport.until(activity::isFinishing);

            // For the tapped second line the body is user 1001, room 8001, then 1 for the chosen
            // line.
            java.nio.ByteBuffer sent = java.nio.ByteBuffer.wrap(ServerStandIn.sentBytes(ServerStandIn.first(seen, "/api/v5/UpdateRoomLink")))
                    .order(java.nio.ByteOrder.LITTLE_ENDIAN);
            assertEquals(1001, sent.getInt());
            assertEquals(8001, sent.getInt());
            assertEquals(1, sent.getInt());
            RoomDetail back = (RoomDetail) shadowOf(activity).getResultIntent().getSerializableExtra("INTENT_RESULT_DATA");
            // The returned room takes the line number into retryCount and the reply's "a" address
            // into iconUrl.
            assertEquals(1, back.retryCount);
            assertEquals("line2.example:9000", back.iconUrl);
        } finally {
            ServerStandIn.stop(server);
            ScreenTestSupport.signOut();
        }
    }

    /** The background switch opens the Hilt background screen; its room data reads the engine that no room started past the licence check. */
    @Test
    public void backgroundSwitchOpensTheBackgroundScreen() {
        // An empty RoomDetail is enough, because only the background switch is clicked.
        LiveRoomSetupActivity setup = Robolectric.buildActivity(LiveRoomSetupActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                LiveRoomSetupActivity.class).putExtra("INTENT_DATA", new RoomDetail())).setup().get();
        setup.findViewById(R.id.switch_backgrounds).performClick();
        // Robolectric records the started intent instead of launching it, so the test builds the
        // next screen from that intent itself.
        Intent next = shadowOf(setup).getNextStartedActivity();
        ScreenTestSupport.allowNextStart();
        Activity[] screen = new Activity[1];
        // The one-element array lets the lambda hand the built activity out, while uncaught
        // returns what was thrown during the build.
        Throwable stop = ScreenTestSupport.uncaught(() -> screen[0] = Robolectric.buildActivity(LiveBackgroundSetActivity.class, next).setup().get());

        // String.valueOf(stop) serves as the failure message, so a null throwable still gives a
        // readable report.
        assertTrue(String.valueOf(stop), stop instanceof IllegalStateException && stop.getMessage().startsWith("no OkeLive instance"));
        // Despite the thrown error, the screen still shows button1, and its closeButton finishes
        // it.
        assertEquals(View.VISIBLE, screen[0].findViewById(android.R.id.button1).getVisibility());
        screen[0].findViewById(android.R.id.closeButton).performClick();
        assertTrue(screen[0].isFinishing());
    }

    /** The car search screen after a search for this key has filled its list. */
    private static SearchCarActivity searchCar(String key) {
        // Typing into queryEdit and firing IME_ACTION_SEARCH runs the search as the keyboard
        // would. The caller must queue the reply first, or the wait for an adapter never ends.
        SearchCarActivity activity = Robolectric.buildActivity(SearchCarActivity.class).setup().get();
        EditText search = activity.findViewById(R.id.queryEdit);
        search.setText(key);
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView list = activity.findViewById(R.id.frendsListView);
        ScreenTestSupport.until(() -> list.getAdapter() != null);
        return activity;
    }

    /**
     * Car search posts the key, type 1 and position 0 to /servlet/SearchCar and lists each user of
     * "ul" by name; cancel finishes the screen.
     */
    @Test
    public void searchCarListsTheUsersOfTheReplyAndCancelCloses() throws Exception {
        MockWebServer server = ServerStandIn.start();
        try {
            server.enqueue(new MockResponse().setBody("{\"o\":\"0\",\"hm\":\"0\",\"np\":0,\"ul\":[{\"id\":7,\"n\":\"Amy\"},{\"id\":8,\"n\":\"Bob\"}]}"));
            SearchCarActivity activity = searchCar("amy");
            ListView list = activity.findViewById(R.id.frendsListView);
            // takeRequest waits up to five seconds and gives null on timeout, so a missing request
            // fails the path check.
            RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
            assertEquals("/servlet/SearchCar", request.getPath());
            assertEquals("key=amy&type=1&pos=0", ServerStandIn.sent(request));
            // Unwrapping HeaderViewListAdapter keeps header or footer views out of the count and
            // positions, leaving the two users at 0 and 1.
            ListAdapter rows = list.getAdapter() instanceof HeaderViewListAdapter
                    ? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() : list.getAdapter();
            assertEquals(2, rows.getCount());
            assertEquals("Bob", ((TextView) rows.getView(1, null, list).findViewById(R.id.tv_userName)).getText().toString());
            activity.findViewById(R.id.tv_cancel).performClick();
            assertTrue(activity.isFinishing());
        } finally {
            ServerStandIn.stop(server);
        }
    }

    /** Scrolling to the end of the first page asks for the next page from the offset of that reply. */
    @Test
    public void searchCarAsksForTheNextPageFromTheFirstReplysOffset() throws Exception {
        MockWebServer server = ServerStandIn.start();
        try {
            // The first reply has "hm" "1" and "np" 20. The second reply is only there to answer
            // the follow-up request.
            server.enqueue(new MockResponse().setBody("{\"o\":\"0\",\"hm\":\"1\",\"np\":20,\"ul\":[{\"id\":7,\"n\":\"Amy\"},{\"id\":8,\"n\":\"Bob\"}]}"));
            server.enqueue(new MockResponse().setBody("{\"o\":\"0\",\"hm\":\"0\",\"np\":0,\"ul\":[{\"id\":9,\"n\":\"Cal\"}]}"));
            SearchCarActivity activity = searchCar("amy");
            ListView list = activity.findViewById(R.id.frendsListView);
            assertEquals("key=amy&type=1&pos=0", ServerStandIn.sent(server.takeRequest(5, TimeUnit.SECONDS)));
            // Idling first lets the first page reach the list before the scroll callback inspects
            // it.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            // Calling the listener directly with SCROLL_STATE_IDLE stands for a scroll that
            // stopped at the end of the first page.
            activity.onScrollStateChanged(list, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            // The test waits for a second request, whose pos must be the first reply's np of 20
            // rather than the page size.
            ScreenTestSupport.until(() -> server.getRequestCount() > 1);
            assertEquals("key=amy&type=1&pos=20", ServerStandIn.sent(server.takeRequest(5, TimeUnit.SECONDS)));
        } finally {
            ServerStandIn.stop(server);
        }
    }

    /**
     * The song picker opens with the KRoomFragment in place; its list shows the given item, and
     * the title shows the given text.
     */
    @Test
    public void songPickerOpensWithTheSongPage() throws Exception {
        MockWebServer server = ServerStandIn.start();
        try {
            // Four empty replies are queued so that each request made while the screen opens gets
            // an answer; the empty body is what leads to the item checked at position 1.
            for (int i = 0; i < 4; i++) {
                server.enqueue(new MockResponse().setBody(""));
            }
            Activity room = Robolectric.buildActivity(Activity.class).setup().get();
            // Starting from a plain Activity means the launch intent is only recorded, so it can
            // be read back with getNextStartedActivity.
            LiveRoomKsongActivity.start(room, true, false, true);
            Intent next = shadowOf(room).getNextStartedActivity();
            ScreenTestSupport.allowNextStart();
            LiveRoomKsongActivity activity = Robolectric.buildActivity(LiveRoomKsongActivity.class, next).setup().get();

            assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.kroomFragment) instanceof KRoomFragment);
            StickyListHeadersListView list = activity.findViewById(R.id.listView);
            ScreenTestSupport.until(() -> list.getAdapter() != null);
            assertEquals("点歌", ((TextView) activity.findViewById(R.id.titleTV)).getText().toString());
            assertEquals("加载失败", list.getAdapter().getItem(1));
        } finally {
            ServerStandIn.stop(server);
        }
    }
}
