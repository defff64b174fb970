/*
 * Drives the online player and its side screens under Robolectric: cache, play history, random
 * listen, playing list, barrage setup, shielded users and reporting. Network tests run against a
 * ServerStandIn MockWebServer whose answers are registered by path before setup, because setup
 * already sends the first requests. They then poll with ScreenTestSupport.until on what the screen
 * shows or what the server saw, and assert the query or body that was sent. PlayerManager,
 * AccountDbManager and the preferences are shared singletons, so they are reset in finally blocks
 * and by the @Before/@After stopPlayer hook. Helpers build a signed-in player, wait for a record's
 * reload, tear everything down, read binary bodies and find toasts.
 */
package com.app.hero.ui.onlineplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.ScreenTestSupport;
import com.app.hero.ui.ServerStandIn;

import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;


@RunWith(RobolectricTestRunner.class)
public class OnlinePlayerScreensTest {

    /**
     * The cache, history and random listen screens all use errorTv for their empty and failure
     * texts, so one reader serves all three.
     */
    private static String errorText(Activity activity) {
        return ((TextView) activity.findViewById(R.id.errorTv)).getText().toString();
    }

    /** Each test plays only its own records and leaves the player stopped with an empty list. */
    @Before
    @After
    public void stopPlayer() {
        ScreenTestSupport.stopPlayer();
    }

    @Test
    public void emptyCacheAndHistoryShowTheirEmptyTexts() {
        // No server is started here. With nothing saved locally, each screen shows its empty text
        // straight after setup.
        Activity cache = Robolectric.buildActivity(OnlineCacheSongActivity.class).setup().get();
        assertEquals(cache.getString(R.string.you_catch_any_song), errorText(cache));
        Activity history = Robolectric.buildActivity(OnlineLastPlayActivity.class).setup().get();
        assertEquals(history.getString(R.string.no_playing_song), errorText(history));
    }

    @Test
    public void historyTitleIsShownInTheScreensOwnTitleBar() {
        Activity history = Robolectric.buildActivity(OnlineLastPlayActivity.class).setup().get();
        TextView title = history.findViewById(R.id.titleTV);
        assertEquals(history.getString(R.string.lastPlay_str), title.getText().toString());
        assertTrue(title.isShown());
    }

    @Test
    public void randomListenIsTitledByItsListType() {
        // type 1 selects the random listen list, as the expected title shows.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OnlineFavoriteOrRandomListenActivity.class)
                .putExtra("type", 1);
        Activity activity = Robolectric.buildActivity(OnlineFavoriteOrRandomListenActivity.class, intent).setup().get();
        assertEquals(activity.getString(R.string.randomListen_str),
                ((TextView) activity.findViewById(R.id.titleTV)).getText().toString());
    }

    @Test
    public void playingListSingleButtonTurnsSingleLoopOn() {
        Activity activity = Robolectric.buildActivity(OnlinePlayingListActivity.class).setup().get();
        // The click swaps the icon's drawable. getCreatedFromResId reports which resource it was
        // made from, which distinguishes the on icon from the off one.
        activity.findViewById(R.id.single_View).performClick();
        ImageView single = activity.findViewById(R.id.single_Iv);
        assertEquals(R.drawable.online_player_single_on, shadowOf(single.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void barrageSetupBackReturnsTheDeletedIds() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BarrageSetupActivity.class)
                .putExtra("recId", "r1");
        Activity activity = Robolectric.buildActivity(BarrageSetupActivity.class, intent).setup().get();

        // Nothing was deleted, yet back still finishes with RESULT_OK and a non-null
        // delBarrageIdList, so the caller can read the list without a null check.
        activity.findViewById(R.id.topLeftLayout).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertNotNull(shadowOf(activity).getResultIntent().getStringArrayListExtra("delBarrageIdList"));
    }

    @Test
    public void shieldedUsersAreTitledAndCloseFromTheTopBar() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BarrageShieldUserActivity.class)
                .putExtra("recId", "r1");
        Activity activity = Robolectric.buildActivity(BarrageShieldUserActivity.class, intent).setup().get();
        // The title is a literal rather than a string resource, so it is compared as text.
        assertEquals("解除屏蔽", ((TextView) activity.findViewById(R.id.titleTV)).getText().toString());
        activity.findViewById(R.id.topLeftLayout).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void playerOpensWithItsActionButtonsReadyToSing() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OnlinePlayerActivity.class)
                .putExtra("rec_id", "5005");
        Activity activity = Robolectric.buildActivity(OnlinePlayerActivity.class, intent).setup().get();
        // No server runs here; the sing button's label comes from resources, not from the detail.
        assertEquals(activity.getString(R.string.kSongBtn_str),
                ((TextView) activity.findViewById(R.id.ksong_tv)).getText().toString());
    }

    @Test
    public void playerShowsTheRecordsCommentsAndAsksForItsBarrage() throws Exception {
        // the singer is the one signed in: the comments of the own record can be deleted
        app.download2.AccountDbManager.getInstance().saveAccountBasic("1007", "Ann", "0");
        MockWebServer server = ServerStandIn.start();
        List<RecordedRequest> seen = new CopyOnWriteArrayList<>();
        // The controller is built before try so that finally can always destroy it. Setup runs
        // inside try, after the answers are registered.
        ActivityController<OnlinePlayerActivity> player = Robolectric.buildActivity(OnlinePlayerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OnlinePlayerActivity.class).putExtra("rec_id", "5005"));
        try {
            // The detail's d equals the signed-in 1007, so this is the viewer's own record. Its p
            // list holds two comments, and q points the lyric request at this server. The barrage
            // list has b1 at a4 1000 and b2 at a4 2000, and GetOtherChorus answers o 1.
            ServerStandIn.answerByPath(server, seen,
                    "/api/v4/GetPlayInfo5", "{\"o\":\"0\",\"a\":\"s5\",\"b\":\"Moon\",\"d\":\"1007\",\"e\":\"Ann\",\"ae\":2,\"l\":\"5\",\"n\":\"2\",\"x\":\"r9\",\"aa\":\"3\",\"q\":\"" + server.url("/lrc/5.lrc") + "\","
                            + "\"p\":[{\"p1\":\"c1\",\"p2\":\"u8\",\"p4\":\"Bob\",\"p5\":\"Lovely\"},"
                            + "{\"p1\":\"c2\",\"p2\":\"u9\",\"p4\":\"Cat\",\"p5\":\"Again\"}]}",
                    "/servlet/v3/GetRecordBarrageList", "{\"o\":0,\"a\":[{\"a1\":\"b1\",\"a2\":\"Hi\",\"a4\":1000},"
                            + "{\"a1\":\"b2\",\"a2\":\"Yo\",\"a4\":2000}]}",
                    "/api/v3/GetOtherChorus", "{\"o\":\"1\"}");
            Activity activity = player.setup().get();
            ListView list = activity.findViewById(R.id.online_player_listView);
            // The comment list has a header, so its adapter is a HeaderViewListAdapter. Counting
            // the wrapped adapter leaves the header out, and the poll waits for both comment rows.
            ScreenTestSupport.until(() -> list.getAdapter() != null
                    && ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() >= 2);
            RecordedRequest info = ServerStandIn.first(seen, "/api/v4/GetPlayInfo5");
            // The detail is asked for with the intent's record id as the rec_id query parameter.
            assertEquals("5005", info.getRequestUrl().queryParameter("rec_id"));
            ListAdapter rows = ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
            assertEquals(2, rows.getCount());
            // Row 0 is built with getView, so its fields are checked without scrolling the list.
            View row = rows.getView(0, null, list);
            assertEquals("Bob", ((TextView) row.findViewById(R.id.userNameView)).getText().toString());
            assertEquals("Lovely", ((TextView) row.findViewById(R.id.contentView)).getText().toString());
            // The delete button is visible because the signed-in user is the record's singer.
            assertEquals(View.VISIBLE, row.findViewById(R.id.delCommentBtn).getVisibility());
            // a chorus work: the comment tab sits beside the chorus tab
            assertEquals(View.VISIBLE, ((View) org.robolectric.util.ReflectionHelpers.getField(activity, "chorusChipView")).getVisibility());
            // the barrage list of the record comes with the detail; its items wait for their time in the song
            ScreenTestSupport.until(() -> org.robolectric.util.ReflectionHelpers.getField(activity, "barrageList") != null);
            // barrageList is private and read by reflection. Item 1 is b2, whose a4 of 2000 puts
            // it after b1's 1000.
            List<app.emoji.bean.BarrageItem> barrage = org.robolectric.util.ReflectionHelpers.getField(activity, "barrageList");
            assertEquals("Yo", barrage.get(1).content);
            RecordedRequest asked = ServerStandIn.first(seen, "/servlet/v3/GetRecordBarrageList");
            assertEquals("5005", asked.getRequestUrl().queryParameter("recordId"));
            // the likes of the reply stand by the like button, its comment count heads the comment tab;
            // the chorus tab asks for the chorus of the reply
            assertEquals("5", ((TextView) activity.findViewById(R.id.support_tv)).getText().toString());
            // commentCountText is private; its text has to contain (2).
            assertTrue(((TextView) org.robolectric.util.ReflectionHelpers.getField(activity, "commentCountText")).getText().toString().contains("(2)"));
            assertTrue(((TextView) activity.findViewById(R.id.chorusChipView)).getText().toString().contains("(3)"));
            // the lyric of the reply is fetched from its path
            ScreenTestSupport.until(() -> ServerStandIn.first(seen, "/lrc/5.lrc") != null);
            assertNotNull(ServerStandIn.first(seen, "/lrc/5.lrc"));
            // Only this click asks for the chorus list; the request is keyed by the detail's x
            // value, r9.
            activity.findViewById(R.id.chorusChipView).performClick();
            ScreenTestSupport.until(() -> ServerStandIn.first(seen, "/api/v3/GetOtherChorus") != null);
            assertEquals("r9", ServerStandIn.first(seen, "/api/v3/GetOtherChorus").getRequestUrl().queryParameter("chorus_id"));
            // the reply's failure status: the chorus tab says the choruses could not be had
            TextView status = ReflectionHelpers.getField(activity, "statusText");
            // GetOtherChorus answers o 1, which the tab shows as get_other_chorus_fail in
            // statusText. The check polls because the answer is handled off the main thread.
            ScreenTestSupport.until(() -> activity.getString(R.string.get_other_chorus_fail).contentEquals(status.getText()));
            assertEquals(activity.getString(R.string.get_other_chorus_fail), status.getText().toString());
        } finally {
            player.pause().stop().destroy();
            // the played record goes into the play history that the history screen lists
            app.overlay.PlayerManager.getInstance().removeLatestPlay("5005");
            // The current user is cleared before the saved row is removed, so nothing stays signed
            // in as a user that no longer exists.
            app.download2.AccountDbManager.getInstance().setCurrentUserId(null);
            app.download2.AccountDbManager.getInstance().removeUser("1007");
            ServerStandIn.stop(server);
        }
    }

    /**
     * The player takes the record, which makes the screen reload it (its song is cleared meanwhile): waits for both,
     * until the reload's detail is shown on the main thread (the follow button gets its listener there). The song
     * fields are set on the loading thread before that, and a tab fetched before it would lose its list to the detail.
     */
    private static void untilRecordLoaded(Activity activity, String recordId) {
        ScreenTestSupport.until(() -> recordId.equals(app.overlay.PlayerManager.getInstance().getCurrentSongId())
                && activity.findViewById(R.id.attent_btn).hasOnClickListeners());
    }

    @Test
    public void playerReportsTheRecordWithAPickedReason() throws Exception {
        MockWebServer server = ServerStandIn.start();
        List<RecordedRequest> seen = new CopyOnWriteArrayList<>();
        org.robolectric.android.controller.ActivityController<OnlinePlayerActivity> player = Robolectric.buildActivity(OnlinePlayerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OnlinePlayerActivity.class).putExtra("rec_id", "5005"));
        try {
            // ReportRecord answers o 0, which lets the report screen finish after sending.
            ServerStandIn.answerByPath(server, seen, "/api/v4/GetPlayInfo5", "{\"o\":\"0\",\"a\":\"s5\",\"b\":\"Moon\",\"d\":\"1007\",\"e\":\"Ann\"}",
                    "/servlet/v3/ReportRecord", "{\"o\":0}");
            Activity activity = player.setup().get();
            // the player takes the record, which makes the screen reload it (the song is cleared meanwhile)
            untilRecordLoaded(activity, "5005");
            // the menu's last entry reports the record; the reasons' list follows
            activity.findViewById(R.id.moreBtn).performClick();
            android.widget.LinearLayout menu = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.lLayout_content);
            menu.getChildAt(menu.getChildCount() - 1).performClick();
            // This is allowed right before the reason tap, whose start of ReportInputActivity
            // would otherwise come too soon after the menu's dialogs.
            ScreenTestSupport.allowNextStart();
            ((android.widget.LinearLayout) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.lLayout_content)).getChildAt(1).performClick();
            Activity report = Robolectric.buildActivity(com.app.hero.ui.talentspace.ReportInputActivity.class,
                    shadowOf(activity).getNextStartedActivity()).setup().get();
            // The input is read back rather than typed, so whatever the picked reason put there is
            // exactly what the body must carry.
            String reason = ((TextView) report.findViewById(R.id.input_edit)).getText().toString();
            report.findViewById(R.id.send_Btn).performClick();
            ScreenTestSupport.until(report::isFinishing);
            // userId is 1007, the detail's d; the content is the URL-encoded UTF-8 of the input.
            // For example, a reason with spaces is sent with + in place of each space.
            assertEquals("userId=1007&recordId=5005&content=" + java.net.URLEncoder.encode(reason, "UTF-8"),
                    ServerStandIn.sent(ServerStandIn.first(seen, "/servlet/v3/ReportRecord")));
            assertTrue(report.isFinishing());
        } finally {
            player.pause().stop().destroy();
            app.overlay.PlayerManager.getInstance().removeLatestPlay("5005");
            app.overlay.PlayerManager.getInstance().clearPlaylist();
            ServerStandIn.stop(server);
        }
    }

    @Test
    public void playerSendsATypedBarrageWithTheServersKeyAndKeepsItsId() throws Exception {
        app.download2.AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        MockWebServer server = ServerStandIn.start();
        List<RecordedRequest> seen = new CopyOnWriteArrayList<>();
        org.robolectric.android.controller.ActivityController<OnlinePlayerActivity> player = Robolectric.buildActivity(OnlinePlayerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OnlinePlayerActivity.class).putExtra("rec_id", "5005"));
        try {
            ServerStandIn.answerByPath(server, seen, "/api/v4/GetPlayInfo5", "{\"o\":\"0\",\"a\":\"s5\",\"b\":\"Moon\",\"d\":\"1007\",\"e\":\"Ann\"}",
                    "/api/v4/GetPaySecret", "{\"o\":\"0\",\"a\":\"k77\"}", "/servlet/v3/AddRecordBarrage", "{\"o\":0,\"b\":\"b9\"}");
            Activity activity = player.setup().get();
            untilRecordLoaded(activity, "5005");
            // barrageEdit is private. Setting its text and firing IME_ACTION_SEND is how the
            // keyboard's send key reaches the screen.
            android.widget.EditText edit = org.robolectric.util.ReflectionHelpers.getField(activity, "barrageEdit");
            edit.setText("Nice");
            edit.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEND);
            // The test keeps this one reference and polls it, so it relies on the screen appending
            // the new item to this same list rather than replacing the list.
            List<app.emoji.bean.BarrageItem> barrage = org.robolectric.util.ReflectionHelpers.getField(activity, "barrageList");
            // shown at once, then given the id of the server's reply
            ScreenTestSupport.until(() -> "b9".equals(barrage.get(barrage.size() - 1).id));
            assertEquals("Nice", barrage.get(barrage.size() - 1).content);
            String body = ServerStandIn.sent(ServerStandIn.first(seen, "/servlet/v3/AddRecordBarrage"));
            // position lies between content and verifyCode and depends on the playback point, so
            // only the prefix and suffix are compared.
            assertTrue(body.startsWith("userId=1001&recordId=5005&content=Nice&position=") && body.endsWith("&verifyCode=k77"));
        } finally {
            player.pause().stop().destroy();
            app.overlay.PlayerManager.getInstance().removeLatestPlay("5005");
            app.overlay.PlayerManager.getInstance().clearPlaylist();
            app.download2.AccountDbManager.getInstance().setCurrentUserId(null);
            app.download2.AccountDbManager.getInstance().removeUser("1001");
            ServerStandIn.stop(server);
        }
    }

    @Test
    public void barrageSetupDeletesAPickedBarrageAndShieldedUsersListWhatTheServerAnswers() throws Exception {
        // the record's singer manages its barrage
        app.download2.AccountDbManager.getInstance().saveAccountBasic("1007", "Ann", "0");
        MockWebServer server = ServerStandIn.start();
        List<RecordedRequest> seen = new CopyOnWriteArrayList<>();
        try {
            // The singer 1007 is signed in. GetBarrageForMyRecord returns b1 from Bob and b2 from
            // Cat, and GetPinbiUserListByRecord returns Dan (u8) and Eve (u9).
            ServerStandIn.answerByPath(server, seen,
                    "/servlet/v3/GetBarrageForMyRecord", "{\"o\":0,\"np\":0,\"a\":[{\"a1\":\"b1\",\"a2\":\"Hi\",\"a3\":\"Bob\",\"a4\":1000},"
                            + "{\"a1\":\"b2\",\"a2\":\"Yo\",\"a3\":\"Cat\",\"a4\":2000}]}",
                    "/servlet/v3/DelOrReportRecordBarrage", "{\"o\":0}",
                    "/servlet/v3/GetPinbiUserListByRecord", "{\"o\":0,\"np\":0,\"b\":\"http://img/\",\"a\":[{\"a1\":\"u8\",\"a2\":\"Dan\"},"
                            + "{\"a1\":\"u9\",\"a2\":\"Eve\"}]}");
            // Both as the player's menu opens them: the record's id.
            Activity setup = Robolectric.buildActivity(BarrageSetupActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), BarrageSetupActivity.class).putExtra("recId", "r1")).setup().get();
            ListView barrages = setup.findViewById(R.id.barrage_listview);
            // The poll waits until the adapter exists and counts at least two before any row is
            // read.
            ScreenTestSupport.until(() -> barrages.getAdapter() != null && barrages.getAdapter().getCount() >= 2);
            // The record id from the intent is sent as the recordId query parameter.
            assertEquals("r1", ServerStandIn.first(seen, "/servlet/v3/GetBarrageForMyRecord").getRequestUrl().queryParameter("recordId"));
            // Row 1 is b2, so its sender Cat and content Yo are shown.
            View row = barrages.getAdapter().getView(1, null, barrages);
            assertEquals("Cat", ((TextView) row.findViewById(R.id.user_name_tv)).getText().toString());
            assertEquals("Yo", ((TextView) row.findViewById(R.id.barrage_content_tv)).getText().toString());
            // the picked barrage is deleted: the server is told, the row goes, the player learns its id
            ((android.widget.CheckBox) row.findViewById(R.id.sel_barrage_cb)).setChecked(true);
            setup.findViewById(R.id.del_barrage_btn).performClick();
            // the list's footer counts in its adapter: one row left is two
            ScreenTestSupport.until(() -> barrages.getAdapter().getCount() == 2);
            assertEquals(2, barrages.getAdapter().getCount());
            // barrageId is b2, the checked row, and userId is the signed-in singer 1007.
            assertEquals("userId=1007&recordId=r1&barrageId=b2&type=0",
                    ServerStandIn.sent(ServerStandIn.first(seen, "/servlet/v3/DelOrReportRecordBarrage")));
            setup.findViewById(R.id.topLeftLayout).performClick();
            // Back now returns exactly the deleted id b2 in delBarrageIdList.
            assertEquals(java.util.Arrays.asList("b2"), shadowOf(setup).getResultIntent().getStringArrayListExtra("delBarrageIdList"));

            Activity shielded = Robolectric.buildActivity(BarrageShieldUserActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), BarrageShieldUserActivity.class).putExtra("recId", "r1")).setup().get();
            ListView users = shielded.findViewById(R.id.shield_user_listview);
            ScreenTestSupport.until(() -> users.getAdapter() != null && users.getAdapter().getCount() >= 2);
            // The shielded list is asked for as a form body naming record r1 and page 1.
            assertEquals("recordId=r1&page=1", ServerStandIn.sent(ServerStandIn.first(seen, "/servlet/v3/GetPinbiUserListByRecord")));
            // The list may or may not be wrapped for a header, so both shapes are handled before
            // rows are counted.
            ListAdapter rows = users.getAdapter() instanceof android.widget.HeaderViewListAdapter
                    ? ((android.widget.HeaderViewListAdapter) users.getAdapter()).getWrappedAdapter() : users.getAdapter();
            assertEquals(2, rows.getCount());
            assertEquals("Eve", ((TextView) rows.getView(1, null, users).findViewById(R.id.user_name_tv)).getText().toString());
        } finally {
            app.download2.AccountDbManager.getInstance().setCurrentUserId(null);
            app.download2.AccountDbManager.getInstance().removeUser("1007");
            ServerStandIn.stop(server);
        }
    }

    @Test
    public void barrageSetupShieldsAPickedSenderAndShieldedUsersUnshieldOne() throws Exception {
        app.download2.AccountDbManager.getInstance().saveAccountBasic("1007", "Ann", "0");
        MockWebServer server = ServerStandIn.start();
        List<RecordedRequest> seen = new CopyOnWriteArrayList<>();
        // The controllers are kept so that finally destroys every screen that was opened, even
        // when an assertion stops the test midway.
        List<ActivityController<? extends Activity>> opened = new java.util.ArrayList<>();
        try {
            // u5 sent two of the three barrages (b1 and b3) and u6 sent b2, so shielding u5 should
            // leave b2 alone.
            ServerStandIn.answerByPath(server, seen,
                    "/servlet/v3/GetBarrageForMyRecord", "{\"o\":0,\"np\":0,\"a\":[{\"a1\":\"b1\",\"a2\":\"Hi\",\"a3\":\"u5\"},"
                            + "{\"a1\":\"b2\",\"a2\":\"Yo\",\"a3\":\"u6\"},{\"a1\":\"b3\",\"a2\":\"Hey\",\"a3\":\"u5\"}]}",
                    "/servlet/v3/PingbiUserBarrage", "{\"o\":0}",
                    "/servlet/v3/GetPinbiUserListByRecord", "{\"o\":0,\"np\":0,\"a\":[{\"a1\":\"u8\",\"a2\":\"Dan\"},{\"a1\":\"u9\",\"a2\":\"Eve\"}]}",
                    "/servlet/v3/RemovePingbiUserForBarrage", "{\"o\":0}");
            opened.add(Robolectric.buildActivity(BarrageSetupActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), BarrageSetupActivity.class).putExtra("recId", "r1")).setup());
            Activity setup = opened.get(0).get();
            ListView barrages = setup.findViewById(R.id.barrage_listview);
            ScreenTestSupport.until(() -> barrages.getAdapter() != null && barrages.getAdapter().getCount() >= 3);
            // the picked barrage's sender is shielded: all of the sender's barrages leave the list
            ((android.widget.CheckBox) barrages.getAdapter().getView(0, null, barrages).findViewById(R.id.sel_barrage_cb)).setChecked(true);
            setup.findViewById(R.id.shield_barrage_user_btn).performClick();
            // Three barrages minus u5's two leaves one row, which counts as 2 with the footer.
            ScreenTestSupport.until(() -> barrages.getAdapter().getCount() == 2);
            assertEquals(2, barrages.getAdapter().getCount());
            // pingbiUserId is the picked row's sender u5, and userId is the signed-in 1007.
            assertEquals("recordId=r1&userId=1007&pingbiUserId=u5",
                    ServerStandIn.sent(ServerStandIn.first(seen, "/servlet/v3/PingbiUserBarrage")));
            // After shielding, row 0 is b2, whose content is Yo.
            assertEquals("Yo", ((TextView) barrages.getAdapter().getView(0, null, barrages).findViewById(R.id.barrage_content_tv)).getText().toString());

            opened.add(Robolectric.buildActivity(BarrageShieldUserActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), BarrageShieldUserActivity.class).putExtra("recId", "r1")).setup());
            ListView users = opened.get(1).get().findViewById(R.id.shield_user_listview);
            ScreenTestSupport.until(() -> users.getAdapter() != null && users.getAdapter().getCount() >= 2);
            // Here the shielded list is wrapped, so rows is the inner adapter and counts only
            // users.
            ListAdapter rows = ((android.widget.HeaderViewListAdapter) users.getAdapter()).getWrappedAdapter();
            // relieve_btn on row 0 unshields Dan, whose id is u8.
            rows.getView(0, null, users).findViewById(R.id.relieve_btn).performClick();
            // The inner adapter drops from 2 to 1 once the server confirms with o 0.
            ScreenTestSupport.until(() -> rows.getCount() == 1);
            assertEquals("recordId=r1&userId=1007&pingbiUserId=u8",
                    ServerStandIn.sent(ServerStandIn.first(seen, "/servlet/v3/RemovePingbiUserForBarrage")));
            // Eve moves up to row 0 after Dan is removed.
            assertEquals("Eve", ((TextView) rows.getView(0, null, users).findViewById(R.id.user_name_tv)).getText().toString());
        } finally {
            for (ActivityController<? extends Activity> screen : opened) screen.pause().stop().destroy();
            app.download2.AccountDbManager.getInstance().setCurrentUserId(null);
            app.download2.AccountDbManager.getInstance().removeUser("1007");
            ServerStandIn.stop(server);
        }
    }

    @Test
    public void randomListenListsTheRepliedRecords() throws Exception {
        MockWebServer server = ServerStandIn.start();
        List<RecordedRequest> seen = new CopyOnWriteArrayList<>();
        try {
            // Each item's album is shown as its name and its coverUrl as its singer, as the row
            // assertions show.
            ServerStandIn.answerByPath(server, seen, "/api/v3/GetRandomListenList",
                    "{\"o\":\"0\",\"l\":[{\"name\":\"r1\",\"album\":\"Moon\",\"coverUrl\":\"Teresa\"},"
                            + "{\"name\":\"r2\",\"album\":\"Sun\",\"coverUrl\":\"Faye\"}]}");
            Activity activity = Robolectric.buildActivity(OnlineFavoriteOrRandomListenActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), OnlineFavoriteOrRandomListenActivity.class).putExtra("type", 1)).setup().get();
            ListView list = activity.findViewById(R.id.listView);
            ScreenTestSupport.until(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 2);
            // Only the start of the body is checked: it must begin with the start parameter.
            assertTrue(ServerStandIn.sent(ServerStandIn.first(seen, "/api/v3/GetRandomListenList")).startsWith("start="));
            View row = list.getAdapter().getView(1, null, list);
            assertEquals("Sun", ((TextView) row.findViewById(R.id.nameTv)).getText().toString());
            assertEquals("Faye", ((TextView) row.findViewById(R.id.singerTv)).getText().toString());
            // With a loaded list, the top-right action is shown.
            assertEquals(View.VISIBLE, activity.findViewById(R.id.topRightLayout).getVisibility());
        } finally {
            ServerStandIn.stop(server);
        }
    }

    @Test
    public void randomListenWithAnEmptyReplyAsksOnceAndShowsTheFailure() throws Exception {
        MockWebServer server = ServerStandIn.start();
        List<RecordedRequest> seen = new CopyOnWriteArrayList<>();
        try {
            ServerStandIn.answerByPath(server, seen, "/api/v3/GetRandomListenList", "{\"o\":\"0\",\"l\":[]}");
            Activity activity = Robolectric.buildActivity(OnlineFavoriteOrRandomListenActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), OnlineFavoriteOrRandomListenActivity.class).putExtra("type", 1)).setup().get();
            // The poll ends once the progress layout is gone, which happens after the single
            // answer has been handled.
            ScreenTestSupport.until(() -> activity.findViewById(R.id.progressLayout).getVisibility() == View.GONE);
            // A real 500 ms sleep followed by an idle gives any second request time to arrive and
            // be handled, so a count of exactly 1 shows that an empty answer is not retried.
            Thread.sleep(500);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertEquals(1, seen.size());
            assertEquals(View.GONE, activity.findViewById(R.id.progressLayout).getVisibility());
            // An empty l list ends with get_data_fail in errorTv and the progress hidden.
            assertEquals(activity.getString(R.string.get_data_fail), errorText(activity));
        } finally {
            ServerStandIn.stop(server);
        }
    }

    @Test
    public void cacheSearchOpensTheCacheInSearchModeWithTheTypedWord() {
        Activity cache = Robolectric.buildActivity(OnlineCacheSongActivity.class).setup().get();
        TextView search = cache.findViewById(R.id.editText);
        search.setText("moon");
        // Searching starts a new cache screen carrying search_key, instead of filtering this
        // screen in place.
        search.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        Intent next = shadowOf(cache).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(OnlineCacheSongActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("moon", next.getStringExtra("search_key"));
    }

    @Test
    public void playerShowsTheLoadFailureTheServerAnswers() throws Exception {
        MockWebServer server = ServerStandIn.start();
        List<RecordedRequest> seen = new CopyOnWriteArrayList<>();
        ActivityController<OnlinePlayerActivity> player = Robolectric.buildActivity(OnlinePlayerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OnlinePlayerActivity.class).putExtra("rec_id", "5006"));
        try {
            // The detail answers o 1, which must end in the load_song_info_fail toast.
            ServerStandIn.answerByPath(server, seen, "/api/v4/GetPlayInfo5", "{\"o\":\"1\",\"d\":\"u7\"}");
            Activity activity = player.setup().get();
            // The toast uses its own layout, so its text is read from the tips_msg view; the poll
            // also waits for a toast to exist at all.
            ScreenTestSupport.until(() -> org.robolectric.shadows.ShadowToast.getLatestToast() != null
                    && ((TextView) org.robolectric.shadows.ShadowToast.getLatestToast().getView().findViewById(R.id.tips_msg))
                            .getText().toString().equals(activity.getString(R.string.load_song_info_fail)));
            assertEquals(activity.getString(R.string.load_song_info_fail), ((TextView) org.robolectric.shadows.ShadowToast
                    .getLatestToast().getView().findViewById(R.id.tips_msg)).getText().toString());
        } finally {
            player.pause().stop().destroy();
            // the record joined the play list: it is taken out, so no later player turns to it
            app.overlay.PlayerManager.getInstance().removeLatestPlay("5006");
            // The record is also taken out of the playlist and playback is reset, so a later
            // player does not resume it.
            app.overlay.PlayerManager.getInstance().removeSong("5006");
            app.overlay.PlayerManager.getInstance().resetPlayback();
            ServerStandIn.stop(server);
        }
    }

    /** A request body's bytes, read as the little-endian ints and strings that the API classes pack. */
    private static java.nio.ByteBuffer body(List<RecordedRequest> seen, String path) {
        // wrap shares the array without copying and starts at offset 0. The tests therefore pass
        // array offsets straight to new String(array, offset, length).
        return java.nio.ByteBuffer.wrap(ServerStandIn.sentBytes(ServerStandIn.first(seen, path))).order(java.nio.ByteOrder.LITTLE_ENDIAN);
    }

    /** Whether a toast with this text was shown (the app's toasts carry it in tips_msg or txt). */
    private static boolean toastShown(String text) {
        // getShownToasts holds every toast shown so far, not only the latest, so a toast covered
        // by a later one still counts. Toasts without a view are skipped, and a view may hold its
        // text in either id.
        return shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().stream().map(android.widget.Toast::getView).filter(java.util.Objects::nonNull)
                .anyMatch(v -> java.util.stream.Stream.of(R.id.tips_msg, R.id.txt).map(id -> (TextView) v.findViewById(id))
                        .anyMatch(t -> t != null && text.contentEquals(t.getText())));
    }

    @Test
    public void playerOpenedForARecordShowsAndListsTheRepliedSongNameAndSinger() throws Exception {
        MockWebServer server = ServerStandIn.start();
        List<RecordedRequest> seen = new CopyOnWriteArrayList<>();
        app.download2.AccountDbManager.getInstance().saveAccountBasic("1008", "Bob", "0");
        // The playlist is cleared so the record opened here is the only one in it.
        app.overlay.PlayerManager.getInstance().clearPlaylist();
        // as a screen opens a record that is not a cloud record
        Activity opener = Robolectric.buildActivity(Activity.class).setup().get();
        OnlinePlayerActivity.start(opener, "7007", false);
        ActivityController<OnlinePlayerActivity> player = Robolectric.buildActivity(OnlinePlayerActivity.class, shadowOf(opener).getNextStartedActivity());
        try {
            ServerStandIn.answerByPath(server, seen, "/api/v4/GetPlayInfo5", "{\"o\":\"0\",\"a\":\"s7\",\"b\":\"Starlight\",\"d\":\"2002\",\"e\":\"Ann\"}");
            Activity activity = player.setup().get();
            // The wait covers the reload that follows the player taking the record, so the fields
            // checked below come from the final detail.
            untilRecordLoaded(activity, "7007");
            // the user line of the record kept from the reply
            TextView user = activity.findViewById(R.id.user_name_tv);
            ScreenTestSupport.until(() -> "Ann".contentEquals(user.getText()));
            assertEquals("Ann", user.getText().toString());
            assertEquals("Starlight", ((TextView) activity.findViewById(R.id.songNameView)).getText().toString());
            // playerUserNameView joins the song resource string, a colon and the singer with no
            // space.
            assertEquals(activity.getString(R.string.song) + ":Ann", ((TextView) activity.findViewById(R.id.playerUserNameView)).getText().toString());
            // the playing list's row of the record: its song's name and its singer
            app.model5.SongRequest playing = app.overlay.PlayerManager.getInstance().getCurrentSong();
            assertEquals("Starlight", playing.getAlbum());
            assertEquals("Ann", playing.getCoverUrl());
        } finally {
            closePlayer(player, "1008", "7007", server);
        }
    }

    /** Signs the user in and builds the player on the record, the only record of the play list, as a record list opens it. */
    private static ActivityController<OnlinePlayerActivity> signedInPlayer(String userId, String recordId) {
        app.download2.AccountDbManager.getInstance().saveAccountBasic(userId, "Bob", "0");
        // with one record in the play list, a failed song address leaves the player on it
        app.overlay.PlayerManager.getInstance().clearPlaylist();
        // The controller is returned before setup, so the caller can register server answers
        // before setup sends its first request.
        return Robolectric.buildActivity(OnlinePlayerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OnlinePlayerActivity.class).putExtra("rec_id", recordId));
    }

    private static void closePlayer(ActivityController<OnlinePlayerActivity> player, String userId, String recordId, MockWebServer server) throws Exception {
        // The activity is destroyed first, so no screen is left to react while the player state,
        // the cached pet reply, the sign-in and the user are cleared. The server stops last.
        player.pause().stop().destroy();
        app.overlay.PlayerManager.getInstance().removeLatestPlay(recordId);
        app.overlay.PlayerManager.getInstance().clearPlaylist();
        app.overlay.PlayerManager.getInstance().resetPlayback();
        // the pet panel's reply is cached for later players
        new java.io.File(app.util2.CacheKeys.AccountInfo.getPetInfoPath()).delete();
        ScreenTestSupport.signOut();
        app.download2.AccountDbManager.getInstance().removeUser(userId);
        ServerStandIn.stop(server);
    }

    private static void allowAllFilesAccess() {
        // This sets the MANAGE_EXTERNAL_STORAGE app op to MODE_ALLOWED for this app's uid and
        // package, which is what an all-files-access check reads.
        shadowOf((android.app.AppOpsManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.APP_OPS_SERVICE)).setMode(
                android.app.AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, android.os.Process.myUid(), RuntimeEnvironment.getApplication().getPackageName(),
                android.app.AppOpsManager.MODE_ALLOWED);
    }

    /** Opens the player's menu and taps the entry that starts with the given text. */
    private static void tapMenuEntry(Activity activity, String text) {
        activity.findViewById(R.id.moreBtn).performClick();
        android.widget.LinearLayout menu = ShadowDialog.getLatestDialog().findViewById(R.id.lLayout_content);
        // Only TextView children are compared, by prefix, so an entry with extra text after its
        // label still matches; the first match is tapped.
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (menu.getChildAt(i) instanceof TextView && ((TextView) menu.getChildAt(i)).getText().toString().startsWith(text)) {
                menu.getChildAt(i).performClick();
                return;
            }
        }
        // Failing here stops a test from going on as if a menu entry had been tapped.
        throw new AssertionError("no menu entry " + text);
    }

    @Test
    public void playerUnfollowsAndFollowsTheSingerFromTheRepliedFollowState() throws Exception {
        MockWebServer server = ServerStandIn.start();
        List<RecordedRequest> seen = new CopyOnWriteArrayList<>();
        ActivityController<OnlinePlayerActivity> player = signedInPlayer("1008", "5006");
        try {
            // aj 1 marks the singer as followed. DelAttention2 answers a bare 0, and AddAttention3
            // answers o 0.
            ServerStandIn.answerByPath(server, seen,
                    "/api/v4/GetPlayInfo5", "{\"o\":\"0\",\"a\":\"s5\",\"b\":\"Moon\",\"d\":\"1007\",\"e\":\"Ann\",\"aj\":1}",
                    "/api/v4/DelAttention2", "0", "/api/v4/AddAttention3", "{\"o\":0}");
            Activity activity = player.setup().get();
            TextView follow = activity.findViewById(R.id.attent_btn);
            untilRecordLoaded(activity, "5006");
            // the reply says the viewer follows the singer
            ScreenTestSupport.until(() -> follow.hasOnClickListeners() && "已关注".equals(follow.getText().toString()));
            follow.performClick();
            ScreenTestSupport.until(() -> toastShown(activity.getString(R.string.cancel_attent_succ)));
            // Unfollow body: the int at 0 is the viewer 1008, the int at 8 is the byte length of
            // the singer id, and the id's bytes start at 12. For "1007", 12 plus 4 gives bytes 12
            // to 15.
            java.nio.ByteBuffer unfollow = body(seen, "/api/v4/DelAttention2");
            assertEquals(1008, unfollow.getInt(0));
            assertEquals("1007", new String(unfollow.array(), 12, unfollow.getInt(8)));
            // A successful unfollow switches the button back to its unfollowed label.
            assertEquals("关注", follow.getText().toString());

            follow.performClick();
            ScreenTestSupport.until(() -> toastShown(activity.getString(R.string.home_attent_succ)));
            // The follow body holds the length at 4 and the singer id from 8, four bytes earlier
            // than in the unfollow body.
            java.nio.ByteBuffer add = body(seen, "/api/v4/AddAttention3");
            assertEquals(1008, add.getInt(0));
            assertEquals("1007", new String(add.array(), 8, add.getInt(4)));
            assertEquals("已关注", follow.getText().toString());
        } finally {
            closePlayer(player, "1008", "5006", server);
        }
    }

    @Test
    public void playerLikesAndFavouritesTheRecordFromItsPetPanel() throws Exception {
        MockWebServer server = ServerStandIn.start();
        List<RecordedRequest> seen = new CopyOnWriteArrayList<>();
        ActivityController<OnlinePlayerActivity> player = signedInPlayer("1008", "5007");
        // the launcher's privacy consent, which gives the device the id that a like carries
        boolean agreed = app.util2.PrefsHelper.isRemoteFlagSet();
        com.app.hero.ui.context.HeroApplication.getInstance().servicesEnabled = true;
        app.util2.PrefsHelper.applyRemoteFlag(true);
        try {
            ServerStandIn.answerByPath(server, seen,
                    "/api/v4/GetPlayInfo5", "{\"o\":\"0\",\"a\":\"s5\",\"b\":\"Moon\",\"d\":\"1007\",\"e\":\"Ann\",\"l\":\"5\"}",
                    "/api/v4/GetPetLogic", "{\"t\":[{\"t\":1,\"c\":1,\"p\":1},{\"t\":2,\"c\":2,\"p\":2},{\"t\":3,\"c\":3,\"p\":3},"
                            + "{\"t\":4,\"c\":4,\"p\":4}],\"l\":[{\"c\":0,\"l\":1},{\"c\":100,\"l\":2}]}",
                    "/api/v4/AddZan3", "{\"o\":0}", "/api/v4/AddFavorite2", "{\"o\":0}");
            Activity activity = player.setup().get();
            untilRecordLoaded(activity, "5007");
            // the panel lists the replied pets between the free like (first) and the favourite (sixth)
            activity.findViewById(R.id.support_layout).performClick();
            ScreenTestSupport.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                    && ShadowDialog.getLatestDialog().findViewById(R.id.myGideView) != null);
            android.widget.GridView pets = ShadowDialog.getLatestDialog().findViewById(R.id.myGideView);
            // The four replied pets plus the like and the favourite make 4 + 2 = 6 entries.
            assertEquals(6, pets.getAdapter().getCount());
            // Position 0 is the free like.
            pets.performItemClick(null, 0, 0);
            TextView likes = activity.findViewById(R.id.support_tv);
            // The like count rises from the detail's l value of 5 to 6.
            ScreenTestSupport.until(() -> "6".equals(likes.getText().toString()));
            java.nio.ByteBuffer like = body(seen, "/api/v4/AddZan3");
            // The like body opens with the record id's length at 0 and its bytes from 4.
            assertEquals("5007", new String(like.array(), 4, like.getInt(0)));
            // The viewer 1008 sits at limit - 9 and the singer 1007 at limit - 4. The first int
            // ends at limit - 6, leaving one byte between the two ints.
            assertEquals(1008, like.getInt(like.limit() - 9));
            assertEquals(1007, like.getInt(like.limit() - 4));
            assertTrue(toastShown("点赞成功"));

            activity.findViewById(R.id.support_layout).performClick();
            // The panel is opened again, and the test waits until the same grid shows before
            // tapping.
            ScreenTestSupport.until(() -> pets.isShown());
            // Position 5, the last of the six, is the favourite entry.
            pets.performItemClick(null, 5, 5);
            ScreenTestSupport.until(() -> toastShown(activity.getString(R.string.favorite_succ)));
            java.nio.ByteBuffer favourite = body(seen, "/api/v4/AddFavorite2");
            assertEquals(1008, favourite.getInt(0));
            // The favourite body puts the viewer at 0, the record id's length at 4, and its bytes
            // from 8.
            assertEquals("5007", new String(favourite.array(), 8, favourite.getInt(4)));
        } finally {
            app.util2.PrefsHelper.applyRemoteFlag(agreed);
            // DeviceInfo's static ids are cleared by reflection, so an id made while the flag was
            // on does not reach tests run without it.
            ReflectionHelpers.setStaticField(app.util2.DeviceInfo.class, "deviceId", null);
            ReflectionHelpers.setStaticField(app.util2.DeviceInfo.class, "cachedDeviceId", null);
            closePlayer(player, "1008", "5007", server);
        }
    }

    @Test
    public void playerExportShowsTheSingerTheRepliedVipState() throws Exception {
        MockWebServer server = ServerStandIn.start();
        List<RecordedRequest> seen = new CopyOnWriteArrayList<>();
        ActivityController<OnlinePlayerActivity> player = signedInPlayer("1007", "5008");
        // The saved head URL points at this server, so the export dialog's image request can be
        // seen in the recorded requests.
        app.download2.AccountDbManager.getInstance().saveAccountDetails("Ann", "0", "", "", "", "", "", server.url("/head/1007.jpg").toString(), false, "1007");
        // all-files access, which the export asks for before it asks the server
        allowAllFilesAccess();
        try {
            // GetExportRecordInfo answers o 1, which the dialog shows as the non-VIP state. Every
            // path under /head/ answers jpeg.
            ServerStandIn.answerByPath(server, seen,
                    "/api/v4/GetPlayInfo5", "{\"o\":\"0\",\"a\":\"s5\",\"b\":\"Moon\",\"d\":\"1007\",\"e\":\"Ann\"}",
                    "/servlet/v5/GetExportRecordInfo", "{\"o\":1}", "/head/", "jpeg");
            Activity activity = player.setup().get();
            untilRecordLoaded(activity, "5008");
            // the singer's own record offers the export
            tapMenuEntry(activity, "导出歌曲");
            ScreenTestSupport.until(() -> ShadowDialog.getLatestDialog() instanceof app.export.dialog.ExportSongDialog);
            android.app.Dialog export = ShadowDialog.getLatestDialog();
            // The export info is asked for with userId 1007, the signed-in singer, and the record
            // 5008.
            assertEquals("userId=1007&recordId=5008", ServerStandIn.sent(ServerStandIn.first(seen, "/servlet/v5/GetExportRecordInfo")));
            // not a VIP: no export
            assertEquals("您当前非VIP", ((TextView) export.findViewById(R.id.export_title)).getText().toString());
            // Without VIP, the export button stays disabled.
            assertFalse(export.findViewById(R.id.export_btn).isEnabled());
            // the dialog shows the signed-in singer's head
            ScreenTestSupport.until(() -> ServerStandIn.first(seen, "/head/1007.jpg") != null);
        } finally {
            closePlayer(player, "1007", "5008", server);
        }
    }

    @Test
    public void playerFetchesTheCommentsThatTheDetailLeftOutWhenTheCommentTabReturns() throws Exception {
        MockWebServer server = ServerStandIn.start();
        List<RecordedRequest> seen = new CopyOnWriteArrayList<>();
        ActivityController<OnlinePlayerActivity> player = signedInPlayer("1008", "5009");
        try {
            // a chorus work whose detail carries no comments
            ServerStandIn.answerByPath(server, seen,
                    "/api/v4/GetPlayInfo5", "{\"o\":\"0\",\"a\":\"s5\",\"b\":\"Moon\",\"d\":\"1007\",\"e\":\"Ann\",\"ae\":2,\"x\":\"r9\",\"aa\":\"3\"}",
                    "/api/v3/GetOtherChorus", "{\"o\":\"0\"}",
                    "/api/v4/GetRecordComment2", "{\"o\":\"0\",\"d\":[{\"d1\":\"c1\",\"d4\":\"Kim\",\"d5\":\"More\"},"
                            + "{\"d1\":\"c2\",\"d4\":\"Lee\",\"d5\":\"Again\"}]}");
            Activity activity = player.setup().get();
            untilRecordLoaded(activity, "5009");
            // Leaving the comment tab for the chorus tab and coming back makes the screen ask
            // GetRecordComment2 for the comments the detail did not include.
            activity.findViewById(R.id.chorusChipView).performClick();
            activity.findViewById(R.id.commentTipView).performClick();
            ListView list = activity.findViewById(R.id.online_player_listView);
            ListAdapter rows = ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
            // The poll checks both the count and row 1's text, so it does not pass on a list that
            // has the right size but is not yet filled.
            ScreenTestSupport.until(() -> rows.getCount() == 2
                    && "Again".contentEquals(((TextView) rows.getView(1, null, list).findViewById(R.id.contentView)).getText()));
            okhttp3.HttpUrl asked = ServerStandIn.first(seen, "/api/v4/GetRecordComment2").getRequestUrl();
            assertEquals("5009", asked.queryParameter("record_id"));
            // The first page is asked for with last_id 0 and page 1.
            assertEquals("0", asked.queryParameter("last_id"));
            assertEquals("1", asked.queryParameter("page"));
            View row = rows.getView(1, null, list);
            assertEquals("Lee", ((TextView) row.findViewById(R.id.userNameView)).getText().toString());
            assertEquals("Again", ((TextView) row.findViewById(R.id.contentView)).getText().toString());
        } finally {
            closePlayer(player, "1008", "5009", server);
        }
    }

    @Test
    public void playerAsksForEachFurtherChorusPageAndShowsAFailedOne() throws Exception {
        MockWebServer server = ServerStandIn.start();
        List<RecordedRequest> seen = new CopyOnWriteArrayList<>();
        ActivityController<OnlinePlayerActivity> player = signedInPlayer("1008", "5010");
        // This builds one full page of ten chorus items, k0 to k9, so each page that loads adds
        // ten rows.
        StringBuilder page = new StringBuilder("{\"o\":\"0\",\"d\":[");
        for (int i = 0; i < 10; i++) {
            page.append(i == 0 ? "" : ",").append("{\"d1\":\"k").append(i).append("\",\"d4\":\"Kim\"}");
        }
        String full = page.append("]}").toString();
        try {
            // The page=3 query answers o 1 and the bare path answers the full page, so pages 1 and
            // 2 load ten rows each and page 3 fails.
            ServerStandIn.answerByPath(server, seen,
                    "/api/v4/GetPlayInfo5", "{\"o\":\"0\",\"a\":\"s5\",\"b\":\"Moon\",\"d\":\"1007\",\"e\":\"Ann\",\"ae\":2,\"x\":\"r9\",\"aa\":\"3\"}",
                    "/api/v3/GetOtherChorus?rec_id=5010&chorus_id=r9&cur_user_id=1008&page=3", "{\"o\":\"1\"}",
                    "/api/v3/GetOtherChorus", full);
            OnlinePlayerActivity activity = player.setup().get();
            untilRecordLoaded(activity, "5010");
            activity.findViewById(R.id.chorusChipView).performClick();
            ListView list = activity.findViewById(R.id.online_player_listView);
            // each further page asks for the one after the pages loaded
            for (int pages = 1; pages <= 2; pages++) {
                // rows is a fresh local on each pass so the lambda can capture it: 10 after page
                // 1, 20 after page 2.
                int rows = pages * 10;
                ScreenTestSupport.until(() -> list.getAdapter() != null
                        && ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == rows);
                // the page load that reaching the list's end starts
                ReflectionHelpers.callInstanceMethod(activity, "loadMoreChorus");
            }
            TextView more = activity.findViewById(R.id.moreTxt);
            // The failed third page shows moreTxt, so the test waits for it before reading the
            // requests.
            ScreenTestSupport.until(() -> more.getVisibility() == View.VISIBLE);
            List<String> pagesAsked = new java.util.ArrayList<>();
            for (RecordedRequest r : seen) {
                if (r.getPath().startsWith("/api/v3/GetOtherChorus")) {
                    pagesAsked.add(r.getRequestUrl().queryParameter("page"));
                }
            }
            // Exactly three requests, in order 1, 2, 3: no page is asked for twice and none is
            // skipped.
            assertEquals(List.of("1", "2", "3"), pagesAsked);
            assertEquals(activity.getString(R.string.get_other_chorus_fail), more.getText().toString());
        } finally {
            closePlayer(player, "1008", "5010", server);
        }
    }

    @Test
    public void playerFetchesTheRecordsRepliedImagesForItsCover() throws Exception {
        MockWebServer server = ServerStandIn.start();
        List<RecordedRequest> seen = new CopyOnWriteArrayList<>();
        ActivityController<OnlinePlayerActivity> player = signedInPlayer("1008", "5011");
        try {
            String base = server.url("/").toString();
            // The reply's b and c prefixes both point at this server, and both /img/ and /vip/
            // answer jpeg bytes.
            ServerStandIn.answerByPath(server, seen,
                    "/api/v4/GetPlayInfo5", "{\"o\":\"0\",\"a\":\"s5\",\"b\":\"Moon\",\"d\":\"1007\",\"e\":\"Ann\"}",
                    "/api/v4/GetRecordImgList", "{\"o\":\"0\",\"b\":\"" + base + "img/\",\"c\":\"" + base + "vip/\","
                            + "\"a\":[{\"a1\":\"1.jpg\",\"a2\":\"one\",\"a3\":\"1\"},{\"a1\":\"2.jpg\",\"a2\":\"two\",\"a3\":\"2\"}]}",
                    "/img/", "jpeg", "/vip/", "jpeg");
            // Only setup is needed; the image list and the cover are fetched as part of loading
            // the record.
            player.setup();
            // the singer's images of the record: the first is fetched for the cover from the reply's normal path
            ScreenTestSupport.until(() -> ServerStandIn.first(seen, "/img/1.jpg") != null);
            okhttp3.HttpUrl asked = ServerStandIn.first(seen, "/api/v4/GetRecordImgList").getRequestUrl();
            // user_id is the singer 1007 from the detail, not the signed-in 1008.
            assertEquals("1007", asked.queryParameter("user_id"));
            assertEquals("5011", asked.queryParameter("record_id"));
            assertNotNull(ServerStandIn.first(seen, "/img/1.jpg"));
        } finally {
            closePlayer(player, "1008", "5011", server);
        }
    }

    @Test
    public void playerPlaysTheRepliedAddressAndLogsHowFarTheRecordWasHeard() throws Exception {
        MockWebServer server = ServerStandIn.start();
        List<RecordedRequest> seen = new CopyOnWriteArrayList<>();
        ActivityController<OnlinePlayerActivity> player = signedInPlayer("1008", "5012");
        // the launcher's privacy consent, which gives the device the id that the play log carries
        boolean agreed = app.util2.PrefsHelper.isRemoteFlagSet();
        com.app.hero.ui.context.HeroApplication.getInstance().servicesEnabled = true;
        app.util2.PrefsHelper.applyRemoteFlag(true);
        String song = server.url("/song/5012.mp3").toString();
        // The song is 60000 ms long, so it is still playing when six seconds have passed.
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(song),
                new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(60000, 0));
        try {
            // GetMp3Url answers with this server's song address, and UploadPlayLog3 answers a bare
            // 0.
            ServerStandIn.answerByPath(server, seen,
                    "/api/v4/GetPlayInfo5", "{\"o\":\"0\",\"a\":\"s5\",\"b\":\"Moon\",\"d\":\"1007\",\"e\":\"Ann\"}",
                    "/api/v3/GetMp3Url", "{\"o\":0,\"a\":\"" + song + "\"}", "/api/v3/UploadPlayLog3", "0");
            Activity activity = player.setup().get();
            untilRecordLoaded(activity, "5012");
            app.overlay.PlayerManager manager = app.overlay.PlayerManager.getInstance();
            // isPlaying turns true only after the address request has returned and the shadow
            // player has started.
            ScreenTestSupport.until(manager::isPlaying);
            assertEquals("recordId=5012", ServerStandIn.sent(ServerStandIn.first(seen, "/api/v3/GetMp3Url")));
            // six seconds heard, then the next song (the same one, alone in the list) is asked for
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(6));
            ScreenTestSupport.until(() -> ReflectionHelpers.<Integer>getField(manager, "currentPosition") > 0);
            // The next button ends this play, and the play log is uploaded for it.
            activity.findViewById(R.id.ll_nextImgBtn).performClick();
            ScreenTestSupport.until(() -> ServerStandIn.first(seen, "/api/v3/UploadPlayLog3") != null);
            java.nio.ByteBuffer log = body(seen, "/api/v3/UploadPlayLog3");
            // Log body: the length is at 4 and the record id's bytes are at 8 to 11. The listener
            // 1008 is at 16, four bytes after the id ends at 12.
            assertEquals("5012", new String(log.array(), 8, log.getInt(4)));
            assertEquals(1008, log.getInt(16));
        } finally {
            app.util2.PrefsHelper.applyRemoteFlag(agreed);
            ReflectionHelpers.setStaticField(app.util2.DeviceInfo.class, "deviceId", null);
            ReflectionHelpers.setStaticField(app.util2.DeviceInfo.class, "cachedDeviceId", null);
            closePlayer(player, "1008", "5012", server);
        }
    }

    @Test
    public void playerSharesTheRecordToQqAndCountsTheShare() throws Exception {
        MockWebServer server = ServerStandIn.start();
        List<RecordedRequest> seen = new CopyOnWriteArrayList<>();
        ActivityController<OnlinePlayerActivity> player = signedInPlayer("1008", "5010");
        allowAllFilesAccess();
        // the QQ client that the app's start makes once the user has agreed to its terms
        app.share.TencentShareHelper.init();
        try {
            ServerStandIn.answerByPath(server, seen,
                    "/api/v4/GetPlayInfo5", "{\"o\":\"0\",\"a\":\"s5\",\"b\":\"Moon\",\"d\":\"1007\",\"e\":\"Ann\"}",
                    "/servlet/v3/AllowOtherShare", "{\"o\":0}", "/api/v3/AddShareNum", "{\"o\":0}");
            Activity activity = player.setup().get();
            untilRecordLoaded(activity, "5010");
            tapMenuEntry(activity, "分享");
            // The share menu's dialog holds the channel grid that is tapped next.
            android.widget.GridView channels = ShadowDialog.getLatestDialog().findViewById(R.id.shareGridView);
            // the channels of an online record: space, WeChat, Moments, QQ, Qzone, LINE
            channels.performItemClick(null, 3, 3);
            ScreenTestSupport.until(() -> ServerStandIn.first(seen, "/api/v3/AddShareNum") != null);
            // The QQ share asks AllowOtherShare with type 2, and AddShareNum is sent once the
            // share has gone out.
            assertEquals("2", ServerStandIn.first(seen, "/servlet/v3/AllowOtherShare").getRequestUrl().queryParameter("type"));
            assertEquals("recordId=5010", ServerStandIn.sent(ServerStandIn.first(seen, "/api/v3/AddShareNum")));
        } finally {
            // shareSucceeded is static, so it is reset; otherwise the next test would see this
            // share as done.
            app.download.ShareController.shareSucceeded = false;
            // The QQ client that init made is dropped for the same reason.
            ReflectionHelpers.setStaticField(app.share.TencentShareHelper.class, "tencent", null);
            closePlayer(player, "1008", "5010", server);
        }
    }

    @Test
    public void playerSendsAPetFromItsPanelPricedAndCountedByTheReply() throws Exception {
        MockWebServer server = ServerStandIn.start();
        List<RecordedRequest> seen = new CopyOnWriteArrayList<>();
        ActivityController<OnlinePlayerActivity> player = signedInPlayer("1008", "5014");
        // the launcher's privacy consent, which gives the device the id that a gift carries
        boolean agreed = app.util2.PrefsHelper.isRemoteFlagSet();
        com.app.hero.ui.context.HeroApplication.getInstance().servicesEnabled = true;
        app.util2.PrefsHelper.applyRemoteFlag(true);
        // Three pets, each with a count c and a price p, and levels at 0 and 100 points. The
        // second pet, c 5 and p 50, is the one checked below.
        String pets = "{\"t\":[{\"t\":1,\"c\":3,\"p\":30},{\"t\":2,\"c\":5,\"p\":50},{\"t\":3,\"c\":9,\"p\":90}],\"l\":[{\"c\":0,\"l\":1},{\"c\":100,\"l\":2}]}";
        try {
            // petc 30 with the next level starting at 100 is what the panel shows as 30/100.
            ServerStandIn.answerByPath(server, seen, "/api/v4/GetPlayInfo5", "{\"o\":\"0\",\"a\":\"s5\",\"b\":\"Moon\",\"d\":\"1007\",\"e\":\"Ann\",\"petc\":30,\"petl\":1}",
                    "/api/v4/GetPetLogic", pets, "/api/v4/AddZan3", "{\"o\":0}");
            Activity activity = player.setup().get();
            untilRecordLoaded(activity, "5014");
            activity.findViewById(R.id.support_layout).performClick();
            // The poll waits until the dialog holding the grid is showing, because the panel is
            // opened only after GetPetLogic answers.
            ScreenTestSupport.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.myGideView) != null);
            android.widget.GridView grid = ShadowDialog.getLatestDialog().findViewById(R.id.myGideView);
            // the second pet: its count and its price, as replied; the reply is kept where the panel reads it next time
            View second = grid.getAdapter().getView(2, null, grid);
            // The count is shown with an X prefix, and the price is shown as the plain replied
            // number.
            assertEquals("X5", ((TextView) second.findViewById(R.id.petNumView)).getText().toString());
            assertEquals("50", ((TextView) second.findViewById(R.id.priceView)).getText().toString());
            // The reply is cached verbatim at the pet info path; closePlayer deletes that file.
            assertEquals(pets, app.util2.DataCacheUtil.Companion.readCache(app.util2.CacheKeys.AccountInfo.getPetInfoPath()));
            // the record's pet points of the reply, toward the points of its next level
            assertEquals("30/100", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialogView)).getText().toString());
            grid.performItemClick(null, 2, 2);
            // Sending a pet asks for confirmation first, and btn_pos confirms it.
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
            ScreenTestSupport.until(() -> toastShown(activity.getString(R.string.send_pet_succ)));
            java.nio.ByteBuffer gift = body(seen, "/api/v4/AddZan3");
            assertEquals("5014", new String(gift.array(), 4, gift.getInt(0)));
            // A gift uses the like's layout: the record id after its length, and the giver 1008 at
            // limit - 9.
            assertEquals(1008, gift.getInt(gift.limit() - 9));
        } finally {
            app.util2.PrefsHelper.applyRemoteFlag(agreed);
            ReflectionHelpers.setStaticField(app.util2.DeviceInfo.class, "deviceId", null);
            ReflectionHelpers.setStaticField(app.util2.DeviceInfo.class, "cachedDeviceId", null);
            closePlayer(player, "1008", "5014", server);
        }
    }
}
