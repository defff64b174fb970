/*
 * Robolectric tests for the gift, mailbox, star-song, talent-scout vote, achievement and add-song
 * screens. A typical test first saves account "1001" through AccountDbManager. It then starts a
 * MockWebServer through ServerStandIn and either queues replies in order or maps request paths to
 * reply bodies. Next it builds the activity and waits with ScreenTestSupport.until, because the
 * screens load off the main thread. Finally it checks request paths or bodies and the rows the
 * adapters build. The finally blocks stop the server, clear the current user and reset the
 * MessageManager counts for "1001", so the shared singletons and cache start clean for the next
 * test.
 */
package com.app.hero.ui.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;
import app.download2.AccountDbManager;
import app.util2.CacheKeys;
import app.util2.DataCacheUtil;
import com.app.hero.ui.service.GetGiveGiftListService;

import com.app.hero.ui.R;
import com.app.hero.ui.ScreenTestSupport;
import com.app.hero.ui.ServerStandIn;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import okhttp3.mockwebserver.RecordedRequest;
import org.robolectric.shadows.ShadowToast;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MarketScreensTest {

    /**
     * Casts the found view to TextView. An id that is missing from the layout gives a
     * NullPointerException, and an id that belongs to another view type gives a
     * ClassCastException, so either one fails the test.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Clicking topLeftLayout must call finish(). isFinishing() only reports that finish() was
     * called, so later tests still read the screen's views after this check, as the received-gifts
     * test does.
     */
    private static void assertTitledAndBackCloses(Activity activity, String title) {
        assertEquals(title, text(activity, R.id.titleTV));
        activity.findViewById(R.id.topLeftLayout).performClick();
        assertTrue(activity.isFinishing());
    }

    /** Screens drop a start within 600 ms of the last one (any instance); tests start many at once. */
    private static void allowNextStart() {
        ScreenTestSupport.allowNextStart();
    }

    /**
     * Clears the start throttle first, because the screens under test were started only moments
     * before. getNextStartedActivity() takes the next recorded start from the shadow's queue, so
     * it is null when the click started nothing.
     */
    private static void assertOpens(Activity activity, int viewId, Class<?> next) {
        allowNextStart();
        activity.findViewById(viewId).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(next.getName(), started.getComponent().getClassName());
    }

    /**
     * The gift grid puts two gifts in one row. The reply's two gifts, Rose and Lily, therefore
     * make a count of 1, with Rose in the first column and Lily in the second.
     */
    @Test
    public void giftScreenListsTheRepliedGiftsAndItsServiceKeepsTheNextListForTheScreen() throws Exception {
        // Makes "1001" the signed-in user. The path checks below expect user_id=1001, which comes
        // from this account and not from the intent's "2002".
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        MockWebServer server = ServerStandIn.start();
        try {
            // Queued replies are served in order. This first body answers the screen's own
            // gift-list request, and the second one, queued below, answers the list service's
            // request.
            server.enqueue(new MockResponse().setBody("{\"o\":\"0\",\"a\":[{\"a1\":\"11\",\"a2\":\"Rose\",\"a4\":10,\"a6\":1},"
                    + "{\"a1\":\"12\",\"a2\":\"Lily\",\"a4\":30,\"a6\":0}]}"));
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), GiftActivity.class)
                    .putExtra("INTENT_USER_ID", "2002").putExtra("INTENT_USER_NAME", "Ann");
            Activity activity = Robolectric.buildActivity(GiftActivity.class, intent).setup().get();
            assertEquals(activity.getString(R.string.send_gift), text(activity, R.id.titleTV));
            assertEquals(activity.getString(R.string.send_ta_diamond), text(activity, R.id.topRightTV));
            ListView grid = activity.findViewById(R.id.lvGift);
            // The adapter is only set after the reply has been parsed off the main thread, so
            // reading the grid before this wait would find no adapter.
            ScreenTestSupport.until(() -> grid.getAdapter() != null);
            // takeRequest returns null after 5 seconds when nothing arrived, and getPath then
            // throws, which fails the test instead of hanging it.
            String path = server.takeRequest(5, TimeUnit.SECONDS).getPath();
            assertTrue(path, path.startsWith("/api/v4/GetGiftList?") && path.contains("&user_id=1001&source=2&"));
            assertEquals(1, grid.getAdapter().getCount());
            View row = grid.getAdapter().getView(0, null, grid);
            assertEquals("Rose", ((TextView) row.findViewById(R.id.tvName1)).getText().toString());
            assertEquals("10", ((TextView) row.findViewById(R.id.tvPrice1)).getText().toString());
            assertEquals("Lily", ((TextView) row.findViewById(R.id.tvName2)).getText().toString());
            assertEquals("30", ((TextView) row.findViewById(R.id.tvPrice2)).getText().toString());

            // the screen starts its list service, which asks again and keeps the reply for the next opening
            Intent refresh = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            assertEquals(GetGiveGiftListService.class.getName(), refresh.getComponent().getClassName());
            // This reply is queued before the service runs, so the service's own request is the
            // one that receives Tulip and Daisy.
            server.enqueue(new MockResponse().setBody("{\"o\":\"0\",\"a\":[{\"a1\":\"13\",\"a2\":\"Tulip\",\"a4\":5},"
                    + "{\"a1\":\"14\",\"a2\":\"Daisy\",\"a4\":7}]}"));
            // Runs onCreate and then onStartCommand with flags 0 and start id 1, in the same way
            // the system would start the service once.
            Robolectric.buildService(GetGiveGiftListService.class, refresh).create().startCommand(0, 1);
            assertTrue(server.takeRequest(5, TimeUnit.SECONDS).getPath().contains("&source=2&"));
            // Waits until the cached text stored under the gift-list key holds the service's
            // reply. String.valueOf turns a missing entry into "null", so the wait simply goes on
            // until the write lands.
            ScreenTestSupport.until(() -> String.valueOf(DataCacheUtil.INSTANCE.readText(CacheKeys.AccountInfo.getGiftListKey())).contains("Daisy"));
            // The first GiftActivity was started moments ago, and without this the throttle would
            // drop the second start.
            allowNextStart();
            Activity again = Robolectric.buildActivity(GiftActivity.class, intent).setup().get();
            ListView kept = again.findViewById(R.id.lvGift);
            ScreenTestSupport.until(() -> kept.getAdapter() != null);
            // The reopened screen shows Tulip from the service's reply instead of Rose. The total
            // of 2 requests, the screen's first ask and the service's, shows that the reopened
            // screen had not asked the server by then.
            assertEquals("Tulip", ((TextView) kept.getAdapter().getView(0, null, kept).findViewById(R.id.tvName1)).getText().toString());
            assertEquals(2, server.getRequestCount());
        } finally {
            ServerStandIn.stop(server);
            // Clears the signed-in user, which lives in a shared manager, so later tests that
            // never save an account run without "1001".
            AccountDbManager.getInstance().setCurrentUserId(null);
        }
    }

    /**
     * These three screens have no server set up here. Only their titles and their top-left close
     * are checked, and the detail screen is given the "recordId" extra it is opened with elsewhere
     * in this class.
     */
    @Test
    public void giftMailAndSongListsAreTitledAndCloseFromTheTopBar() {
        Activity mail = Robolectric.buildActivity(MyMailBoxActivity.class).setup().get();
        assertTitledAndBackCloses(mail, mail.getString(R.string.mail_thanks));
        Activity stars = Robolectric.buildActivity(StarSongActivity.class).setup().get();
        assertTitledAndBackCloses(stars, stars.getString(R.string.star_song));
        Intent detail = new Intent(RuntimeEnvironment.getApplication(), StarSongDetailActivity.class)
                .putExtra("recordId", "r9");
        // The detail title is compared with the literal text, not with a string resource.
        assertTitledAndBackCloses(Robolectric.buildActivity(StarSongDetailActivity.class, detail).setup().get(), "详情");
    }

    /**
     * answerByPath serves each listed path with the body that follows it, and the requests it
     * receives end up in seen. ServerStandIn.first then picks the first of them that matches a
     * path prefix.
     */
    @Test
    public void mailboxListsTheRepliedMailsWithTheirRewards() throws Exception {
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        MockWebServer server = ServerStandIn.start();
        List<RecordedRequest> seen = new CopyOnWriteArrayList<>();
        ServerStandIn.answerByPath(server, seen, "/api/v4/GetMailBoxList", "{\"o\":\"0\",\"a\":[{\"a1\":\"m1\",\"a3\":\"Thanks for the song\",\"a4\":2,"
                + "\"a5\":\"today\",\"a8\":1,\"a9\":20,\"a11\":\"Ann\"},{\"a1\":\"m2\",\"a3\":\"Keep singing\",\"a4\":1,\"a11\":\"Bob\"}]}",
                "/api/v4/ReceiveMailBoxReward", "{\"o\":\"0\",\"a\":[{\"a1\":1,\"a2\":20}],\"b\":7,\"c\":30}");
        try {
            Activity mail = Robolectric.buildActivity(MyMailBoxActivity.class).setup().get();
            ListView list = mail.findViewById(R.id.lvContent);
            ScreenTestSupport.until(() -> list.getAdapter() != null);
            assertTrue(ServerStandIn.first(seen, "/api/v4/GetMailBoxList?") != null);
            // The mailbox list has a header or footer, so ListView wraps the rows' adapter in a
            // HeaderViewListAdapter. The unwrapped adapter counts only the two mails.
            ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
            assertEquals(2, rows.getCount());
            View row = rows.getView(0, null, list);
            assertEquals("Ann", ((TextView) row.findViewById(R.id.nickNameTV)).getText().toString());
            assertEquals("Thanks for the song", ((TextView) row.findViewById(R.id.contentTV)).getText().toString());
            // The first mail's "a9" of 20 is shown on its claim button as "+20".
            assertEquals("+20", ((TextView) row.findViewById(R.id.getBtn)).getText().toString());
            row = rows.getView(1, null, list);
            // The second mail carries "a4" 1, while the first carries 2, and its type label is the
            // mail_encourage string.
            assertEquals(mail.getString(R.string.mail_encourage), ((TextView) row.findViewById(R.id.mailTypeTV)).getText().toString());
            // claiming the first mail's coins asks for that mail, and keeps the coin balance that the claim's reply gives
            rows.getView(0, null, list).findViewById(R.id.getBtn).performClick();
            // The claim's reply carries "c":30, and the screen stores that number as the message
            // count of user 1001. The wait ends once it arrives.
            ScreenTestSupport.until(() -> app.message2.MessageManager.getInstance().getCount("1001") == 30);
            String claim = ServerStandIn.first(seen, "/api/v4/ReceiveMailBoxReward").getPath();
            // The claim names the first mail, m1, and the signed-in user.
            assertTrue(claim, claim.contains("&user_id=1001&mailbox_id=m1&type="));
            assertEquals(30, app.message2.MessageManager.getInstance().getCount("1001"));
        } finally {
            // MessageManager keeps the count across tests, so it is set back to 0 here.
            app.message2.MessageManager.getInstance().setMsgCount("1001", 0);
            ServerStandIn.stop(server);
            AccountDbManager.getInstance().setCurrentUserId(null);
        }
    }

    @Test
    public void starSongsListTheRepliedSongsAndFootprints() throws Exception {
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        MockWebServer server = ServerStandIn.start();
        // Answers by path prefix. The song list and the first footprint page get their bodies, and
        // any other request gets a bare {"o":0}.
        server.setDispatcher(new okhttp3.mockwebserver.Dispatcher() {
            @Override
            public MockResponse dispatch(okhttp3.mockwebserver.RecordedRequest request) {
                if (request.getPath().startsWith("/api/v4/GetUserStarRecordList?")) {
                    return new MockResponse().setBody("{\"o\":0,\"np\":\"0\",\"a\":[{\"a2\":\"r1\",\"a3\":\"Moon\",\"a9\":3600},"
                            + "{\"a2\":\"r2\",\"a3\":\"Sun\",\"a4\":\"sun.jpg\",\"a6\":4,\"a8\":6,\"a9\":0}]}");
                }
                // Only page 1 of user 1001's footprints matches this prefix, so a request for
                // another user or another page gets the bare default reply.
                if (request.getPath().startsWith("/servlet/v3/GetRecentStarRecordList?userId=1001&page=1")) {
                    return new MockResponse().setBody("{\"o\":0,\"n\":\"0\",\"a\":[{\"a1\":\"7\",\"a3\":\"Amy\"},{\"a1\":\"8\",\"a3\":\"Bob\"}]}");
                }
                return new MockResponse().setBody("{\"o\":0}");
            }
        });
        try {
            Activity stars = Robolectric.buildActivity(StarSongActivity.class).setup().get();
            ListView list = stars.findViewById(R.id.gvStarSong);
            ScreenTestSupport.until(() -> list.getAdapter() != null);
            // The list is unwrapped only when ListView has put a HeaderViewListAdapter around it,
            // the same way rowsOf does further down.
            ListAdapter rows = list.getAdapter() instanceof HeaderViewListAdapter
                    ? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() : list.getAdapter();
            // the two star songs (the last page: no "more" row), the footprint title, the two footprints
            assertEquals(5, rows.getCount());
            // Row 1 is the second song, Sun, and it is kept as a Preferences item whose record id
            // is r2.
            assertEquals("r2", ((app.model3.Preferences) rows.getItem(1)).getRecordId());
            View sun = rows.getView(1, null, list);
            assertEquals("Sun", ((TextView) sun.findViewById(R.id.tvSongName)).getText().toString());
            // its votes, coins and cover; a star time left counts down, none left ends the star
            assertEquals("4x", ((TextView) sun.findViewById(R.id.tvPraiseNum)).getText().toString());
            assertEquals("6x", ((TextView) sun.findViewById(R.id.tvCoinNum)).getText().toString());
            assertEquals("sun.jpg", ((app.model3.Preferences) rows.getItem(1)).getWallpaper());
            // Sun's "a9" is 0, so its state text is star_is_over.
            assertEquals(stars.getString(R.string.star_is_over), ((TextView) sun.findViewById(R.id.tvState)).getText().toString());
            // Moon's "a9" is 3600. Its timeout counts down from there, so it must still be above
            // 3500 after the few seconds the test has taken.
            assertTrue(((app.model3.Preferences) rows.getItem(0)).getTimeout() > 3500);
            // Row 2 is the footprint title, which is a plain String, and row 4 is the second
            // footprint, which is a PlaylistItem.
            assertEquals("星打足迹", rows.getItem(2));
            assertTrue(rows.getItem(4) instanceof app.model3.PlaylistItem);
        } finally {
            ServerStandIn.stop(server);
            AccountDbManager.getInstance().setCurrentUserId(null);
        }
    }

    @Test
    public void starSongsThatFailToLoadShowTheScreensErrorText() throws Exception {
        MockWebServer server = ServerStandIn.start();
        try {
            // Two failing replies are queued so that a second request made while loading also gets
            // a 500 and not a hang.
            server.enqueue(new MockResponse().setResponseCode(500));
            server.enqueue(new MockResponse().setResponseCode(500));
            Activity stars = Robolectric.buildActivity(StarSongActivity.class).setup().get();
            // the screen's own error text and spinner, not copies in the list's header
            android.view.ViewGroup screen = (android.view.ViewGroup) stars.findViewById(R.id.gvStarSong).getParent();
            TextView error = null;
            View spinner = null;
            // Only the direct children of the list's parent are searched. If either view is
            // missing, its variable stays null and the checks below throw.
            for (int i = 0; i < screen.getChildCount(); i++) {
                if (screen.getChildAt(i).getId() == R.id.tvError) error = (TextView) screen.getChildAt(i);
                if (screen.getChildAt(i).getId() == R.id.progress) spinner = screen.getChildAt(i);
            }
            // Copied into an effectively final local so that the lambda can read it.
            TextView shown = error;
            ScreenTestSupport.until(() -> shown.getText().length() > 0);
            assertEquals(stars.getString(R.string.get_data_fail), shown.getText().toString());
            // The spinner is hidden once loading has failed, and not left running beside the error
            // text.
            assertEquals(View.GONE, spinner.getVisibility());
        } finally {
            ServerStandIn.stop(server);
        }
    }

    @Test
    public void receivedGiftsListTheGiftsAndTheCountTextOfTheReply() throws Exception {
        MockWebServer server = ServerStandIn.start();
        try {
            server.enqueue(new MockResponse().setBody("{\"o\":\"0\",\"c\":2,\"cStr\":\"2 gifts in all\",\"a\":["
                    + "{\"a2\":\"Amy\",\"a4\":\"Rose\",\"a12\":3,\"a7\":\"today\"},{\"a2\":\"Bob\",\"a4\":\"Lily\",\"a12\":1}]}"));
            // The user id comes from the "userId" extra. This test saves no account, and the
            // request path below carries user_id=1001 from the intent.
            Intent gifts = new Intent(RuntimeEnvironment.getApplication(), MyGiftActivity.class).putExtra("userId", "1001");
            Activity activity = Robolectric.buildActivity(MyGiftActivity.class, gifts).setup().get();
            assertTitledAndBackCloses(activity, "收到的礼物");
            ListView list = activity.findViewById(R.id.lvGetGift);
            ScreenTestSupport.until(() -> list.getAdapter() != null);
            assertTrue(server.takeRequest(5, TimeUnit.SECONDS).getPath().startsWith("/api/v4/GetUserGift?user_id=1001&"));
            // The screen shows the reply's "cStr" text as it is, not a count it builds from "c".
            assertEquals("2 gifts in all", text(activity, R.id.tvGiftNum));
            ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
            assertEquals(2, rows.getCount());
            View row = rows.getView(0, null, list);
            assertEquals("Amy", ((TextView) row.findViewById(R.id.tvUserName)).getText().toString());
            // The first gift's "a7" is shown as its time. Bob's entry has no "a7", and only his
            // name is checked.
            assertEquals("today", ((TextView) row.findViewById(R.id.tvTime)).getText().toString());
            assertEquals("Bob", ((TextView) rows.getView(1, null, list).findViewById(R.id.tvUserName)).getText().toString());
        } finally {
            ServerStandIn.stop(server);
        }
    }

    @Test
    public void starAddSongListsTheRecordsOfTheReply() throws Exception {
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        MockWebServer server = ServerStandIn.start();
        try {
            // The reply lists its records under "c". Row 0 shows Moon's "c4" 12 as the play count,
            // "c5" 90 as the score and "c6" as the share time.
            server.enqueue(new MockResponse().setBody("{\"o\":\"0\",\"a\":1,\"b\":2,\"c\":[{\"c1\":\"r1\",\"c2\":\"Moon\",\"c4\":12,"
                    + "\"c5\":90,\"c6\":\"2026-12-01\"},{\"c1\":\"r2\",\"c2\":\"Sun\",\"c4\":3}]}"));
            Activity add = Robolectric.buildActivity(StarAddSongActivity.class).setup().get();
            ListView list = add.findViewById(R.id.lvContent);
            ScreenTestSupport.until(() -> list.getAdapter() != null);
            assertTrue(server.takeRequest(5, TimeUnit.SECONDS).getPath().startsWith("/api/v4/GetUserRecordList?"));
            ListAdapter rows = list.getAdapter() instanceof HeaderViewListAdapter
                    ? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() : list.getAdapter();
            assertEquals(2, rows.getCount());
            View row = rows.getView(0, null, list);
            assertEquals("Moon", ((TextView) row.findViewById(R.id.recordNameTv)).getText().toString());
            assertEquals("12", ((TextView) row.findViewById(R.id.playTv)).getText().toString());
            assertEquals("90", ((TextView) row.findViewById(R.id.scoreTv)).getText().toString());
            assertEquals("2026-12-01", ((TextView) row.findViewById(R.id.shareTimeTv)).getText().toString());
            assertEquals("Sun", ((TextView) rows.getView(1, null, list).findViewById(R.id.recordNameTv)).getText().toString());
            // Placed last because the close click calls finish() on the screen.
            assertTitledAndBackCloses(add, add.getString(R.string.add_song));
        } finally {
            ServerStandIn.stop(server);
            AccountDbManager.getInstance().setCurrentUserId(null);
        }
    }

    @Test
    public void receivedGiftsShowTheMessageOfAFailureCode() throws Exception {
        MockWebServer server = ServerStandIn.start();
        try {
            // With "o" set to "1", the screen shows the reply's "m" text in errInfo and not a
            // list.
            server.enqueue(new MockResponse().setBody("{\"o\":\"1\",\"m\":\"Gifts are hidden\"}"));
            Intent gifts = new Intent(RuntimeEnvironment.getApplication(), MyGiftActivity.class).putExtra("userId", "1001");
            Activity activity = Robolectric.buildActivity(MyGiftActivity.class, gifts).setup().get();
            // contentEquals compares the label's CharSequence directly, so a label that is still
            // empty simply keeps the wait going.
            ScreenTestSupport.until(() -> "Gifts are hidden".contentEquals(((TextView) activity.findViewById(R.id.errInfo)).getText()));
            assertEquals("Gifts are hidden", text(activity, R.id.errInfo));
        } finally {
            ServerStandIn.stop(server);
        }
    }

    @Test
    public void scoutVoteShowsTheCountsAndSongsOfTheReplyAndOpensTheMailbox() throws Exception {
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        MockWebServer server = ServerStandIn.start();
        try {
            // The reply's "c" of 4 is shown as the votes left. Its two songs fill a single pager
            // page, so the pager count is 1.
            server.enqueue(new MockResponse().setBody("{\"o\":\"0\",\"b\":30,\"c\":4,\"a\":[{\"a1\":\"r1\",\"a2\":\"Moon\"},{\"a1\":\"r2\",\"a2\":\"Sun\"}]}"));
            TalentScoutVoteActivity activity = Robolectric.buildActivity(TalentScoutVoteActivity.class).setup().get();
            ScreenTestSupport.until(() -> ((ViewPager) activity.findViewById(R.id.vPager)).getAdapter() != null);
            assertTrue(server.takeRequest(5, TimeUnit.SECONDS).getPath().startsWith("/api/v4/GetStarRecordList?"));
            assertEquals("4", text(activity, R.id.tvVote));
            assertEquals(1, ((ViewPager) activity.findViewById(R.id.vPager)).getAdapter().getCount());
            // The top-right area of the vote screen opens the mailbox.
            assertOpens(activity, R.id.topRightLayout, MyMailBoxActivity.class);
        } finally {
            ServerStandIn.stop(server);
            AccountDbManager.getInstance().setCurrentUserId(null);
        }
    }

    @Test
    public void achievementsListTheTasksOfTheReply() throws Exception {
        MockWebServer server = ServerStandIn.start();
        try {
            server.enqueue(new MockResponse().setBody("{\"a\":\"4\",\"b\":\"9\",\"c\":[{\"c8\":\"t1\",\"c1\":\"Sing once\",\"c4\":\"Share a song\"},"
                    + "{\"c8\":\"t2\",\"c1\":\"Sing ten times\",\"c4\":\"Ten songs\"}]}"));
            Activity activity = Robolectric.buildActivity(AchieveActivity.class).setup().get();
            ListView list = activity.findViewById(R.id.lvAchieve);
            ScreenTestSupport.until(() -> list.getAdapter() != null);
            // takeRequest() without a timeout blocks until a request comes in, so this test hangs
            // rather than fails if the screen never asks.
            assertTrue(server.takeRequest().getPath().startsWith("/api/v4/GetTaskList?platform="));
            assertEquals(activity.getString(R.string.achieve_title), ((TextView) activity.findViewById(R.id.titleTV)).getText().toString());
            ListAdapter rows = list.getAdapter() instanceof HeaderViewListAdapter
                    ? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() : list.getAdapter();
            assertEquals(2, rows.getCount());
            View row = rows.getView(1, null, list);
            assertEquals("Sing ten times", ((TextView) row.findViewById(R.id.tvTaskName)).getText().toString());
            assertEquals("Ten songs", ((TextView) row.findViewById(R.id.tvTaskExplain)).getText().toString());
        } finally {
            ServerStandIn.stop(server);
        }
    }

    /**
     * Returns the adapter that actually holds the rows, whether or not ListView wrapped it for
     * headers or footers.
     */
    private static ListAdapter rowsOf(ListView list) {
        return list.getAdapter() instanceof HeaderViewListAdapter
                ? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() : list.getAdapter();
    }

    /**
     * The screens show a custom toast view, so the text is read from its tips_msg view. If no
     * toast has been shown yet, this throws.
     */
    private static String toastText() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tips_msg)).getText().toString();
    }

    @Test
    public void mailboxThanksTheSenderOfAnEncouragementAndClaimsEveryReward() throws Exception {
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        // Both values start at 0, so the waits below for 20 and 5 can only be met by the claim-all
        // reply.
        app.message2.MessageManager.getInstance().setMsgCount("1001", 0);
        app.message2.MessageManager.getInstance().setStatus("1001", 0);
        MockWebServer server = ServerStandIn.start();
        List<RecordedRequest> seen = new CopyOnWriteArrayList<>();
        ServerStandIn.answerByPath(server, seen, "/api/v4/GetMailBoxList", "{\"o\":\"0\",\"a\":[{\"a1\":\"m1\",\"a2\":\"2002\","
                + "\"a3\":\"Keep singing\",\"a4\":1,\"a11\":\"Ann\"},{\"a1\":\"m2\",\"a2\":\"2003\",\"a4\":2,\"a9\":5,\"a11\":\"Bob\"}]}",
                "/api/v4/SendThanksMail", "{\"o\":0}",
                "/servlet/ReceiveAllMailBoxReward", "{\"o\":0,\"a\":[{\"a1\":0,\"a2\":5},{\"a1\":1,\"a2\":20}]}");
        try {
            Activity mail = Robolectric.buildActivity(MyMailBoxActivity.class).setup().get();
            ListView list = mail.findViewById(R.id.lvContent);
            ScreenTestSupport.until(() -> list.getAdapter() != null);
            ListAdapter rows = rowsOf(list);
            rows.getView(0, null, list).findViewById(R.id.getBtn).performClick();
            // Each poll builds the row again, so the wait sees the hidden state as soon as the
            // adapter holds it.
            ScreenTestSupport.until(() -> rows.getView(0, null, list).findViewById(R.id.getBtn).getVisibility() == View.INVISIBLE);
            // the thanks goes from the signed-in user to the mail's sender, for that mail; its button goes
            String thanks = ServerStandIn.first(seen, "/api/v4/SendThanksMail").getPath();
            // Mail m1 was sent by "a2" 2002. The thanks therefore goes from 1001 to 2002 and names
            // mail m1.
            assertTrue(thanks, thanks.endsWith("&send_user_id=1001&rec_user_id=2002&id=m1"));
            assertEquals(View.INVISIBLE, rows.getView(0, null, list).findViewById(R.id.getBtn).getVisibility());

            // Claims all rewards. The reply's entries are a1 0 with a2 5 and a1 1 with a2 20, and
            // they end up as status 5 and count 20 for user 1001.
            mail.findViewById(R.id.topRightTV).performClick();
            ScreenTestSupport.until(() -> app.message2.MessageManager.getInstance().getCount("1001") == 20);
            // The claim-all request is a form body holding only the user id, unlike the other
            // calls, which carry their parameters in the path.
            assertEquals("uId=1001", ServerStandIn.sent(ServerStandIn.first(seen, "/servlet/ReceiveAllMailBoxReward")));
            assertEquals(20, app.message2.MessageManager.getInstance().getCount("1001"));
            assertEquals(5, app.message2.MessageManager.getInstance().getStatus("1001"));
        } finally {
            app.message2.MessageManager.getInstance().setMsgCount("1001", 0);
            app.message2.MessageManager.getInstance().setStatus("1001", 0);
            ServerStandIn.stop(server);
            AccountDbManager.getInstance().setCurrentUserId(null);
        }
    }

    /**
     * The achievement list of a server that lists task t1 (5 diamonds, 20 coins, done) and the
     * further tasks given, and refuses every claim as not done yet.
     */
    private static ListView achievementsRefusingTheClaim(MockWebServer server, List<RecordedRequest> seen, String moreTasks) {
        // moreTasks is spliced into the task array right after t1, so it must be empty or start
        // with a comma. The pay-secret reply "s3" is expected as verify_code in the claim, and the
        // claim's refusal is served through ServerStandIn.encrypted.
        ServerStandIn.answerByPath(server, seen, "/api/v4/GetTaskList", "{\"a\":\"4\",\"b\":\"9\",\"c\":[{\"c8\":\"t1\",\"c1\":\"Sing once\","
                + "\"c2\":\"5\",\"c3\":\"20\",\"c7\":\"1\"}" + moreTasks + "]}",
                "/api/v4/GetPaySecret", "{\"o\":\"0\",\"a\":\"s3\"}",
                "/api/v4/ReceiveTaskRewardEncryption", ServerStandIn.encrypted("{\"o\":3,\"error_msg\":\"Task not done yet\"}"));
        // Built only after the answers are mapped, so the screen's first task-list request already
        // finds its reply.
        Activity activity = Robolectric.buildActivity(AchieveActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.lvAchieve);
        ScreenTestSupport.until(() -> list.getAdapter() != null);
        return list;
    }

    @Test
    public void achievementRewardSendsTheTaskAndItsAmountsAndShowsTheRefusalOfTheReply() throws Exception {
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        MockWebServer server = ServerStandIn.start();
        List<RecordedRequest> seen = new CopyOnWriteArrayList<>();
        try {
            // Task t2 is added with "c5" 10 and "c6" 3, which the second row shows as progress
            // "3/10".
            ListView list = achievementsRefusingTheClaim(server, seen, ",{\"c8\":\"t2\",\"c1\":\"Sing ten times\",\"c5\":\"10\",\"c6\":\"3\",\"c9\":\"1\"}");
            View row = rowsOf(list).getView(0, null, list);
            assertEquals("3/10", ((TextView) rowsOf(list).getView(1, null, list).findViewById(R.id.tvProgress)).getText().toString());
            // Each claim button is tagged with TAG_RECEIVE_BTN followed by its task id, so this
            // finds t1's button.
            row.findViewWithTag("TAG_RECEIVE_BTNt1").performClick();
            // Waits for the toast and also for the recorded request, so the body check below never
            // reads a claim that is still missing from seen.
            ScreenTestSupport.until(() -> ShadowToast.getLatestToast() != null
                    && "Task not done yet".equals(toastText())
                    && ServerStandIn.first(seen, "/api/v4/ReceiveTaskRewardEncryption") != null);
            String body = ServerStandIn.sent(ServerStandIn.first(seen, "/api/v4/ReceiveTaskRewardEncryption"));
            // t1's "c2" 5 and "c3" 20 are sent as diamond=5 and coin=20, and the pay-secret reply
            // "s3" closes the body as verify_code.
            assertTrue(body, body.contains("&task_id=t1&diamond=5&coin=20&") && body.endsWith("&user_id=1001&verify_code=s3"));
            // the encrypted reply refuses the claim with its reason
            assertEquals("Task not done yet", toastText());
        } finally {
            ServerStandIn.stop(server);
            AccountDbManager.getInstance().setCurrentUserId(null);
        }
    }

    @Test
    public void achievementRewardTappedTwiceQuicklyIsClaimedOnce() throws Exception {
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        MockWebServer server = ServerStandIn.start();
        List<RecordedRequest> seen = new CopyOnWriteArrayList<>();
        try {
            ListView list = achievementsRefusingTheClaim(server, seen, "");
            View claim = rowsOf(list).getView(0, null, list).findViewWithTag("TAG_RECEIVE_BTNt1");
            // Both taps land before the first claim's reply, which is the case the screen has to
            // guard against.
            claim.performClick();
            claim.performClick();
            ScreenTestSupport.until(() -> ShadowToast.getLatestToast() != null && "Task not done yet".equals(toastText()));
            // Gives a late second claim time to reach the server, and lets the main looper run
            // anything posted, before the requests are counted.
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idle();
            // the second tap comes while the first claim runs, so only one claim goes out
            assertEquals(1, seen.stream().filter(r -> r.getPath().startsWith("/api/v4/ReceiveTaskRewardEncryption")).count());
        } finally {
            ServerStandIn.stop(server);
            AccountDbManager.getInstance().setCurrentUserId(null);
        }
    }

    @Test
    public void starAddSongSearchesTheOwnRecordsForTheTypedWord() throws Exception {
        // The search below expects user_id=1001 in its path, which comes from this account.
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        MockWebServer server = ServerStandIn.start();
        List<RecordedRequest> seen = new CopyOnWriteArrayList<>();
        ServerStandIn.answerByPath(server, seen, "/api/v4/GetUserRecordList", "{\"o\":\"0\",\"c\":[{\"c1\":\"r1\",\"c2\":\"Sun\"}]}",
                "/api/v4/SearchMyRecord", "{\"o\":\"0\",\"c\":[{\"c1\":\"r7\",\"c2\":\"Moon River\",\"c4\":8},{\"c1\":\"r8\",\"c2\":\"Blue Moon\"}]}");
        try {
            Activity add = Robolectric.buildActivity(StarAddSongActivity.class).setup().get();
            ListView list = add.findViewById(R.id.lvContent);
            ScreenTestSupport.until(() -> list.getAdapter() != null);
            android.widget.EditText query = add.findViewById(R.id.queryEdit);
            query.setText("Moon");
            // Sends the search action the same way the keyboard's search key would, which starts
            // the search for the typed word.
            query.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
            ScreenTestSupport.until(() -> rowsOf(list).getCount() == 2);
            String path = ServerStandIn.first(seen, "/api/v4/SearchMyRecord").getPath();
            // The first search asks for page 1 of the typed word for the signed-in user.
            assertTrue(path, path.contains("&user_id=1001&word=Moon&page=1&"));
            assertEquals(2, rowsOf(list).getCount());
            assertEquals("Moon River", ((TextView) rowsOf(list).getView(0, null, list).findViewById(R.id.recordNameTv)).getText().toString());
            assertEquals("Blue Moon", ((TextView) rowsOf(list).getView(1, null, list).findViewById(R.id.recordNameTv)).getText().toString());
        } finally {
            ServerStandIn.stop(server);
            AccountDbManager.getInstance().setCurrentUserId(null);
        }
    }

    /** A short page ends the search for "Moon"; a new word typed over it starts its own list, which offers more after a full page. */
    @Test
    public void starAddSongOffersMoreForANewSearchAfterTheLastOneEnded() throws Exception {
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        MockWebServer server = ServerStandIn.start();
        StringBuilder fullPage = new StringBuilder("{\"o\":\"0\",\"c\":[");
        // Builds AppUtils.textSizeSmall records, a count the tests use as one full page. The
        // closing "]}" is added when the page is served.
        for (int i = 0; i < app.util2.AppUtils.textSizeSmall; i++) {
            fullPage.append(i == 0 ? "" : ",").append("{\"c1\":\"s").append(i).append("\",\"c2\":\"Sun ").append(i).append("\"}");
        }
        server.setDispatcher(new okhttp3.mockwebserver.Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                // Answers the user's own list with one Sun row and any word=Moon search with one
                // row, which makes a short page. Any other request, such as the Sun search, gets
                // the full page.
                return new MockResponse().setBody(path.startsWith("/api/v4/GetUserRecordList") ? "{\"o\":\"0\",\"c\":[{\"c1\":\"r1\",\"c2\":\"Sun\"}]}"
                        : path.contains("word=Moon&") ? "{\"o\":\"0\",\"c\":[{\"c1\":\"r7\",\"c2\":\"Moon River\"}]}" : fullPage + "]}");
            }
        });
        try {
            Activity add = Robolectric.buildActivity(StarAddSongActivity.class).setup().get();
            ListView list = add.findViewById(R.id.lvContent);
            ScreenTestSupport.until(() -> list.getAdapter() != null);
            android.widget.EditText query = add.findViewById(R.id.queryEdit);
            query.setText("Moon");
            query.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
            ScreenTestSupport.until(() -> rowsOf(list).getCount() == 1 && "Moon River".equals(((TextView) rowsOf(list).getView(0, null, list).findViewById(R.id.recordNameTv)).getText().toString()));

            query.setText("Sun");
            query.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
            // The Sun search replaces the single Moon row with a full page. The short Moon page
            // must not keep the new search from offering more.
            ScreenTestSupport.until(() -> rowsOf(list).getCount() == app.util2.AppUtils.textSizeSmall);
            assertEquals(app.util2.AppUtils.textSizeSmall, rowsOf(list).getCount());
            // The footer is the last item of the outer adapter, because the unwrapped adapter
            // holds only the records.
            View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
            assertEquals(View.VISIBLE, footer.findViewById(R.id.moreLayout).getVisibility());
        } finally {
            ServerStandIn.stop(server);
            AccountDbManager.getInstance().setCurrentUserId(null);
        }
    }

    /** The own list's next page answers only after a search has shown its rows; it is not added to them. */
    @Test
    public void starAddSongKeepsALateOwnPageOutOfTheSearchRows() throws Exception {
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        MockWebServer server = ServerStandIn.start();
        StringBuilder fullPage = new StringBuilder("{\"o\":\"0\",\"c\":[");
        for (int i = 0; i < app.util2.AppUtils.textSizeSmall; i++) {
            fullPage.append(i == 0 ? "" : ",").append("{\"c1\":\"s").append(i).append("\",\"c2\":\"Sun ").append(i).append("\"}");
        }
        // Holds back the reply to any page-2 request until the test releases it, so that the own
        // list's next page arrives after the search.
        java.util.concurrent.CountDownLatch pageTwo = new java.util.concurrent.CountDownLatch(1);
        List<RecordedRequest> seen = new CopyOnWriteArrayList<>();
        server.setDispatcher(new okhttp3.mockwebserver.Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                seen.add(request);
                if (request.getPath().contains("&page=2&")) {
                    // Waits at most 10 seconds, so a failing test still gets an answer instead of
                    // a stuck server thread.
                    pageTwo.await(10, TimeUnit.SECONDS);
                }
                return new MockResponse().setBody(request.getPath().startsWith("/api/v4/SearchMyRecord")
                        ? "{\"o\":\"0\",\"c\":[{\"c1\":\"r7\",\"c2\":\"Moon River\"}]}" : fullPage + "]}");
            }
        });
        try {
            StarAddSongActivity add = Robolectric.buildActivity(StarAddSongActivity.class).setup().get();
            ListView list = add.findViewById(R.id.lvContent);
            ScreenTestSupport.until(() -> list.getAdapter() != null);
            // Scrolls to the last row and then reports an idle scroll to the screen's own
            // listener, which is what makes it ask for the next page.
            list.setSelection(list.getCount() - 1);
            ScreenTestSupport.until(() -> list.getLastVisiblePosition() == list.getCount() - 1);
            add.onScrollStateChanged(list, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            ScreenTestSupport.until(() -> seen.stream().anyMatch(r -> r.getPath().contains("&page=2&")));
            android.widget.EditText query = add.findViewById(R.id.queryEdit);
            query.setText("Moon");
            query.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
            ScreenTestSupport.until(() -> rowsOf(list).getCount() == 1);
            // Released only after the search's single row is showing, so page 2 of the own list
            // replies late.
            pageTwo.countDown();
            // Reads the screen's private loadingMore flag through reflection. Once it is false,
            // the late page has been handled and the count below is final.
            ScreenTestSupport.until(() -> !org.robolectric.util.ReflectionHelpers.<Boolean>getField(add, "loadingMore"));
            assertEquals(1, rowsOf(list).getCount());
        } finally {
            // Released again in case the test failed before the countDown above, so the dispatcher
            // thread is not left waiting.
            pageTwo.countDown();
            ServerStandIn.stop(server);
            AccountDbManager.getInstance().setCurrentUserId(null);
        }
    }

    /** A word typed over the searched one but not searched yet does not take over the search's next page. */
    @Test
    public void starAddSongAsksTheNextSearchPageForTheSearchedWord() throws Exception {
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        MockWebServer server = ServerStandIn.start();
        StringBuilder fullPage = new StringBuilder("{\"o\":\"0\",\"c\":[");
        for (int i = 0; i < app.util2.AppUtils.textSizeSmall; i++) {
            fullPage.append(i == 0 ? "" : ",").append("{\"c1\":\"m").append(i).append("\",\"c2\":\"Moon ").append(i).append("\"}");
        }
        List<RecordedRequest> seen = new CopyOnWriteArrayList<>();
        ServerStandIn.answerByPath(server, seen, "/api/v4/GetUserRecordList", "{\"o\":\"0\",\"c\":[{\"c1\":\"r1\",\"c2\":\"Sun\"}]}",
                "/api/v4/SearchMyRecord", fullPage + "]}");
        try {
            StarAddSongActivity add = Robolectric.buildActivity(StarAddSongActivity.class).setup().get();
            ListView list = add.findViewById(R.id.lvContent);
            ScreenTestSupport.until(() -> list.getAdapter() != null);
            android.widget.EditText query = add.findViewById(R.id.queryEdit);
            query.setText("Moon");
            query.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
            ScreenTestSupport.until(() -> rowsOf(list).getCount() == app.util2.AppUtils.textSizeSmall);
            // Types Sun without searching for it. The next page must still belong to the searched
            // word.
            query.setText("Sun");
            list.setSelection(list.getCount() - 1);
            ScreenTestSupport.until(() -> list.getLastVisiblePosition() == list.getCount() - 1);
            add.onScrollStateChanged(list, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            // The second search request is the page-2 fetch that the scroll started.
            ScreenTestSupport.until(() -> seen.stream().filter(r -> r.getPath().startsWith("/api/v4/SearchMyRecord")).count() == 2);
            String path = seen.stream().filter(r -> r.getPath().contains("&page=2&")).findFirst().get().getPath();
            assertTrue(path, path.contains("&word=Moon&page=2&"));
        } finally {
            ServerStandIn.stop(server);
            AccountDbManager.getInstance().setCurrentUserId(null);
        }
    }

    @Test
    public void giftSendCarriesTheSenderReceiverAndGiftAndShowsTheServersRefusal() throws Exception {
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        // Removes the cached gift list, which an earlier test may have written, so the screen
        // shows the list from this server.
        new java.io.File(CacheKeys.AccountInfo.getGiftListKey()).delete();
        MockWebServer server = ServerStandIn.start();
        List<RecordedRequest> seen = new CopyOnWriteArrayList<>();
        ServerStandIn.answerByPath(server, seen, "/api/v4/GetGiftList", "{\"o\":\"0\",\"a\":[{\"a1\":\"11\",\"a2\":\"Rose\",\"a4\":10,\"a6\":1},"
                + "{\"a1\":\"12\",\"a2\":\"Lily\",\"a4\":30,\"a6\":0}]}", "/api/v4/GiveUserGift3", "{\"o\":1,\"m\":\"Gifts are paused\"}");
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), GiftActivity.class)
                    .putExtra("INTENT_USER_ID", "2002").putExtra("INTENT_USER_NAME", "Ann");
            Activity activity = Robolectric.buildActivity(GiftActivity.class, intent).setup().get();
            ListView grid = activity.findViewById(R.id.lvGift);
            ScreenTestSupport.until(() -> grid.getAdapter() != null);
            // The first column of row 0 is Rose, whose "a1" is 11. The dialog that follows is
            // confirmed with its ensure_exit_record_btn.
            grid.getAdapter().getView(0, null, grid).findViewById(R.id.ivGift1).performClick();
            org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.ensure_exit_record_btn).performClick();
            ScreenTestSupport.until(() -> ShadowToast.getLatestToast() != null);
            assertEquals("Gifts are paused", toastText());
            // the binary body: platform, then the sender, the receiver and the gift
            java.nio.ByteBuffer body = java.nio.ByteBuffer.wrap(ServerStandIn.sentBytes(ServerStandIn.first(seen, "/api/v4/GiveUserGift3")))
                    .order(java.nio.ByteOrder.LITTLE_ENDIAN);
            body.getInt();
            assertEquals(1001, body.getInt());
            assertEquals(2002, body.getInt());
            assertEquals(11, body.getInt());
        } finally {
            ServerStandIn.stop(server);
            AccountDbManager.getInstance().setCurrentUserId(null);
        }
    }

    @Test
    public void scoutVoteShowsThePolledVotesAndSendsTheVoteForAListenedSong() throws Exception {
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        MockWebServer server = ServerStandIn.start();
        // Stops the shared player before the test and again in finally, so no playback from
        // another test runs into this one.
        ScreenTestSupport.stopPlayer();
        List<RecordedRequest> seen = new CopyOnWriteArrayList<>();
        // The vote reply answers the vote, and GetUserVote answers with the bare text "7" and not
        // JSON.
        ServerStandIn.answerByPath(server, seen, "/api/v4/GetStarRecordList", "{\"o\":\"0\",\"b\":30,\"c\":4,\"a\":[{\"a1\":\"r1\",\"a2\":\"Moon\"},"
                + "{\"a1\":\"r2\",\"a2\":\"Sun\",\"a14\":\"{\\\"recId\\\":\\\"rec2\\\"}\"}]}", "/api/v4/VoteStarRecord", "{\"o\":0,\"c\":3,\"f\":50,\"d\":[{\"d1\":0,\"d2\":10}]}",
                "/api/v4/GetUserVote", "7");
        try {
            org.robolectric.android.controller.ActivityController<TalentScoutVoteActivity> screen = Robolectric.buildActivity(TalentScoutVoteActivity.class).setup();
            TalentScoutVoteActivity activity = screen.get();
            ScreenTestSupport.until(() -> activity.findViewById(R.id.gvVote) != null);
            // the screen then polls the votes left, and shows them
            ScreenTestSupport.until(() -> "7".equals(text(activity, R.id.tvVote)));
            assertEquals("7", text(activity, R.id.tvVote));
            android.widget.GridView grid = activity.findViewById(R.id.gvVote);
            // Row 1 is Sun, the song that carries a recId in "a14".
            com.app.hero.ui.customview.StarIconImageView star = grid.getAdapter().getView(1, null, grid).findViewById(R.id.starView);
            star.performClick(); // plays the song
            Thread.sleep(600); // the grid takes one tap each 500 ms
            star.setState(3); // as the listen task leaves a song heard long enough
            star.performClick();
            ScreenTestSupport.until(() -> hasRewardPanel(activity));
            // The vote names the signed-in user and the song Sun, r2.
            assertTrue(ServerStandIn.first(seen, "/api/v4/VoteStarRecord").getPath().endsWith("&user_id=1001&id=r2"));
            assertTrue(hasRewardPanel(activity));
            screen.destroy(); // stops the vote poll
        } finally {
            ScreenTestSupport.stopPlayer();
            ServerStandIn.stop(server);
            AccountDbManager.getInstance().setCurrentUserId(null);
        }
    }

    /** Out of votes, the buy prompt asks the server for a vote, and a reply that the coins fall short opens the exchange dialog with the shortfall. */
    @Test
    public void scoutVoteWithNoVotesLeftBuysOneAndShowsTheCoinShortfall() throws Exception {
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        MockWebServer server = ServerStandIn.start();
        ScreenTestSupport.stopPlayer();
        List<RecordedRequest> seen = new CopyOnWriteArrayList<>();
        // The song list leaves 0 votes. The vote reply "o":3 brings up the buy prompt, and the buy
        // reply "o":2 with "a":50 and "b":5 opens the coin-shortfall dialog.
        ServerStandIn.answerByPath(server, seen, "/api/v4/GetStarRecordList", "{\"o\":\"0\",\"b\":30,\"c\":0,\"a\":[{\"a1\":\"r1\",\"a2\":\"Moon\",\"a14\":\"{\\\"recId\\\":\\\"rec1\\\"}\"},"
                + "{\"a1\":\"r2\",\"a2\":\"Sun\"}]}", "/api/v4/VoteStarRecord", "{\"o\":3,\"a\":2}",
                "/api/v4/BuyVote", "{\"o\":2,\"a\":50,\"b\":5}", "/api/v4/GetUserVote", "0");
        // Built before the try block so the finally can always destroy it, which stops the
        // screen's vote polling.
        org.robolectric.android.controller.ActivityController<TalentScoutVoteActivity> screen = Robolectric.buildActivity(TalentScoutVoteActivity.class).setup();
        try {
            TalentScoutVoteActivity activity = screen.get();
            ScreenTestSupport.until(() -> activity.findViewById(R.id.gvVote) != null);
            android.widget.GridView grid = activity.findViewById(R.id.gvVote);
            com.app.hero.ui.customview.StarIconImageView star = grid.getAdapter().getView(0, null, grid).findViewById(R.id.starView);
            star.performClick(); // plays the song
            Thread.sleep(600); // the grid takes one tap each 500 ms
            star.setState(3); // as the listen task leaves a song heard long enough
            star.performClick();
            ScreenTestSupport.until(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                    && org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos) != null);
            // btn_pos confirms the buy prompt, and that sends the BuyVote request.
            org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
            ScreenTestSupport.until(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof app.dialog3.GoldLackDialog);
            assertTrue(ServerStandIn.first(seen, "/api/v4/BuyVote").getPath().endsWith("&user_id=1001"));
            // The shortfall dialog shows the buy reply's "a" 50 as gold and "b" 5 as diamonds.
            assertEquals("50", ((TextView) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.goldNumIV)).getText().toString());
            assertEquals("5", ((TextView) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.diamondNumIV)).getText().toString());
        } finally {
            ScreenTestSupport.stopPlayer();
            screen.destroy();
            ServerStandIn.stop(server);
            AccountDbManager.getInstance().setCurrentUserId(null);
        }
    }

    /**
     * Looks only at the direct children of rootLayout, where the vote success panel is expected to
     * be added.
     */
    private static boolean hasRewardPanel(Activity activity) {
        android.view.ViewGroup root = activity.findViewById(R.id.rootLayout);
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof app.talent.widget.VoteSuccessView) return true;
        }
        return false;
    }

    @Test
    public void starSongsCollectTheIncomeOfAnEndedSongAndThenOfAll() throws Exception {
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        app.message2.MessageManager.getInstance().setMsgCount("1001", 0);
        app.message2.MessageManager.getInstance().setStatus("1001", 0);
        MockWebServer server = ServerStandIn.start();
        List<RecordedRequest> seen = new CopyOnWriteArrayList<>();
        ServerStandIn.answerByPath(server, seen, "/api/v4/GetUserStarRecordList", "{\"o\":0,\"np\":\"0\",\"a\":[{\"a2\":\"r1\",\"a3\":\"Moon\",\"a9\":0},"
                + "{\"a2\":\"r2\",\"a3\":\"Sun\",\"a9\":0}]}", "/servlet/v3/GetRecentStarRecordList", "{\"o\":0,\"n\":\"0\"}",
                "/api/v4/GetStarRecordReward", "{\"o\":0,\"a\":[{\"a1\":1,\"a2\":4}]}", "/servlet/v3/ReciveAllStarReward", "{\"o\":0,\"a\":30}");
        try {
            Activity stars = Robolectric.buildActivity(StarSongActivity.class).setup().get();
            ListView list = stars.findViewById(R.id.gvStarSong);
            ScreenTestSupport.until(() -> list.getAdapter() != null);
            // The footprint reply lists nothing, so the rows are the two ended songs, both with
            // "a9" 0, plus whatever fixed rows the screen adds.
            int before = rowsOf(list).getCount();
            // Claims the income of Sun, r2. The reply's single entry with "a2" 4 ends up as status
            // 4 for user 1001, and the claimed row is removed.
            rowsOf(list).getView(1, null, list).findViewById(R.id.tvIncome).performClick();
            ScreenTestSupport.until(() -> app.message2.MessageManager.getInstance().getStatus("1001") == 4);
            // the ended song's income (4 diamonds) is credited and its row goes
            assertTrue(ServerStandIn.first(seen, "/api/v4/GetStarRecordReward").getPath().endsWith("&user_id=1001&star_record_id=r2"));
            assertEquals(4, app.message2.MessageManager.getInstance().getStatus("1001"));
            assertEquals(before - 1, rowsOf(list).getCount());

            // Collect-all sends a form body that ends with userId=1001, and the reply's "a" of 30
            // becomes the message count of user 1001.
            stars.findViewById(R.id.tvAllIncome).performClick();
            ScreenTestSupport.until(() -> app.message2.MessageManager.getInstance().getCount("1001") == 30);
            assertTrue(ServerStandIn.sent(ServerStandIn.first(seen, "/servlet/v3/ReciveAllStarReward")).endsWith("&userId=1001"));
            assertEquals(30, app.message2.MessageManager.getInstance().getCount("1001"));
        } finally {
            // Both values are reset, because MessageManager keeps them for later tests.
            app.message2.MessageManager.getInstance().setMsgCount("1001", 0);
            app.message2.MessageManager.getInstance().setStatus("1001", 0);
            ServerStandIn.stop(server);
            AccountDbManager.getInstance().setCurrentUserId(null);
        }
    }

    @Test
    public void starSongDetailListsTheCommentsOfTheReply() throws Exception {
        MockWebServer server = ServerStandIn.start();
        List<RecordedRequest> seen = new CopyOnWriteArrayList<>();
        ServerStandIn.answerByPath(server, seen, "/servlet/v3/GetStarRecordCommentList", "{\"o\":\"0\",\"h\":1,\"b\":["
                + "{\"b1\":\"c1\",\"b3\":\"Amy\",\"b4\":\"Lovely voice\",\"b5\":\"today\"},{\"b1\":\"c2\",\"b3\":\"Bob\",\"b4\":\"Encore\"}]}");
        try {
            Intent detail = new Intent(RuntimeEnvironment.getApplication(), StarSongDetailActivity.class).putExtra("recordId", "r9");
            Activity activity = Robolectric.buildActivity(StarSongDetailActivity.class, detail).setup().get();
            ListView list = activity.findViewById(R.id.listView);
            ScreenTestSupport.until(() -> list.getAdapter() != null);
            // The first comment page is asked for by record id r9 and page 1, as an exact path.
            assertEquals("/servlet/v3/GetStarRecordCommentList?recordId=r9&page=1", ServerStandIn.first(seen, "/servlet/v3/GetStarRecordCommentList").getPath());
            ListAdapter rows = rowsOf(list);
            assertEquals(2, rows.getCount());
            View row = rows.getView(0, null, list);
            assertEquals("Amy", ((TextView) row.findViewById(R.id.userNameView)).getText().toString());
            // Comment rows show the "b3" name and the "b4" text of each entry.
            assertEquals("Lovely voice", ((TextView) row.findViewById(R.id.contentView)).getText().toString());
            assertEquals("Bob", ((TextView) rows.getView(1, null, list).findViewById(R.id.userNameView)).getText().toString());
            // the reply says more follow: the list offers the next page
            assertEquals(View.VISIBLE, activity.findViewById(R.id.moreLayout).getVisibility());
        } finally {
            ServerStandIn.stop(server);
        }
    }
}
