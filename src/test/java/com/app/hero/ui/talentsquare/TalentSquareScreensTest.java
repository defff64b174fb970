/*
 * Exercises the talent square screens one at a time under Robolectric, most of them against a
 * fresh MockWebServer that replays canned JSON or XML replies. Each test builds a screen with the
 * intent extras it needs, usually waits for its list or grid to fill, and then checks three
 * things: the request the screen sent, the texts bound into the rows, and the screen or dialog
 * that a tap opens. Replies are queued in order with enqueue, or answered by path through a
 * dispatcher or ServerStandIn.answerByPath when requests may come in any order. Tests that save or
 * set an account clear the current user id in finally, and the invitation tests also delete the
 * chat between the two ids, because AccountDbManager and ChatManager are reached through
 * getInstance.
 */
package com.app.hero.ui.talentsquare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.ScreenTestSupport;
import com.app.hero.ui.ServerStandIn;
import com.app.hero.ui.XmlShadow;
import com.app.hero.ui.onlineplayer.OnlinePlayerActivity;
import com.app.hero.ui.talentspace.UserSpaceInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import app.download2.AccountDbManager;
import app.talent.model.SongDetail;
import java.util.concurrent.TimeUnit;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Every test in the class runs with XmlShadow installed as a Robolectric shadow.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = XmlShadow.class)
public class TalentSquareScreensTest {

    @Test
    public void allBangListsTheBoardsItWasHanded() {
        // No server is used here. The one board goes to the screen through putExtra's Serializable
        // overload, since ArrayList is Serializable, under TALENT_SQUARE_HEAD_INFO.
        ArrayList<SongDetail> boards = new ArrayList<>();
        SongDetail board = new SongDetail();
        board.setTitle("Weekly");
        boards.add(board);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TalentAllBangActivity.class)
                .putExtra("TALENT_SQUARE_HEAD_INFO", boards);
        TalentAllBangActivity activity = Robolectric.buildActivity(TalentAllBangActivity.class, intent).setup().get();

        ListView list = activity.findViewById(R.id.lv_all);
        assertEquals(1, list.getAdapter().getCount());
        // A fresh row view is built for position 0, and it must carry the board's title in
        // tv_bangName.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Weekly", ((TextView) row.findViewById(R.id.tv_bangName)).getText().toString());
    }

    /**
     * Builds a new row view for a data position from the adapter wrapped inside the list's
     * HeaderViewListAdapter and returns the text of view id. Because the wrapped adapter is used,
     * position counts data rows only. The cast throws ClassCastException if the list's adapter is
     * not wrapped.
     */
    private static String rowText(ListView list, int position, int id) {
        ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        return ((TextView) rows.getView(position, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void detailBangListsTheSongsOfTheReply() throws Exception {
        MockWebServer server = ServerStandIn.start();
        try {
            // Two entries: the first has e208, e209 and e204 set; the second has no e204. The
            // asserts below follow these values into the row views.
            String reply = "{\"o\":\"0\",\"e1\":\"Weekly\",\"e4\":0,\"e5\":9,\"n\":0,\"e2\":["
                    + "{\"e208\":\"Amy\",\"e209\":\"Moon\",\"e204\":12},{\"e208\":\"Bob\",\"e209\":\"Sun\"}]}";
            server.enqueue(new MockResponse().setBody(reply)); // the page, and the refresh that runs beside it
            server.enqueue(new MockResponse().setBody(reply));
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), TalentSquareDetailBangActivity.class)
                    .putExtra("BANG_ID", 3).putExtra("BANG_NAME", "Weekly-" + System.nanoTime());
            TalentSquareDetailBangActivity activity = Robolectric.buildActivity(TalentSquareDetailBangActivity.class, intent).setup().get();
            ListView list = activity.findViewById(R.id.listView);
            ScreenTestSupport.until(() -> list.getAdapter() != null);
            // takeRequest waits up to five seconds and returns the first request the screen sent,
            // or null if none arrives. That request must be the detail list servlet with a query
            // that ends in page 1 and bType 3.
            RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
            assertTrue(request.getPath(), request.getPath().startsWith("/servlet/GetSquareBangDetailList?"));
            assertTrue(request.getPath().endsWith("&page=1&bType=3"));
            // Two data rows from the two e2 entries. In row 0, e208 goes to recordNameTv, e209 to
            // tv_songName and e204 to tv_playnum, so e204 12 is shown as "12".
            assertEquals(2, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
            assertEquals("Amy", rowText(list, 0, R.id.recordNameTv));
            assertEquals("Moon", rowText(list, 0, R.id.tv_songName));
            assertEquals("12", rowText(list, 0, R.id.tv_playnum));
            assertEquals("Sun", rowText(list, 1, R.id.tv_songName));
        } finally {
            ServerStandIn.stop(server);
        }
    }

    @Test
    public void detailBangAsksOnceForTheNextPageWhileItIsPending() throws Exception {
        MockWebServer server = ServerStandIn.start();
        try {
            // A one-entry reply, with n set to 1 where the test above uses 0.
            String reply = "{\"o\":\"0\",\"e1\":\"Weekly\",\"e4\":0,\"e5\":9,\"n\":1,\"e2\":[{\"e208\":\"Amy\",\"e209\":\"Moon\"}]}";
            // Four identical replies are queued so that every extra page request the scroll sets
            // off still gets an answer and is recorded, which lets the count below catch
            // duplicates.
            for (int i = 0; i < 4; i++) {
                server.enqueue(new MockResponse().setBody(reply));
            }
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), TalentSquareDetailBangActivity.class)
                    .putExtra("BANG_ID", 3).putExtra("BANG_NAME", "Weekly-" + System.nanoTime());
            TalentSquareDetailBangActivity activity = Robolectric.buildActivity(TalentSquareDetailBangActivity.class, intent).setup().get();
            ListView list = activity.findViewById(R.id.listView);
            // Waits until position 1 is the last one visible, meaning the single row and the
            // position after it are both on screen before the scroll is simulated.
            ScreenTestSupport.until(() -> list.getAdapter() != null && list.getLastVisiblePosition() == 1);
            // The screen's scroll listener is called directly with a touch scroll followed by
            // idle, the same sequence a finished finger scroll gives, instead of scrolling the
            // view itself.
            activity.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
            activity.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            // rows is read once. A count above 1 then shows that the second page's entry was added
            // to that same adapter.
            ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
            ScreenTestSupport.until(() -> rows.getCount() > 1);
            int nextPages = 0;
            // Drains every recorded request until takeRequest gives null after a one-second
            // timeout. Only paths ending in page 2 with bType 3 are counted.
            for (RecordedRequest r; (r = server.takeRequest(1, TimeUnit.SECONDS)) != null; ) {
                nextPages += r.getPath().endsWith("&page=2&bType=3") ? 1 : 0;
            }
            // Exactly one page-2 request is allowed: the scroll must not ask again while that page
            // is still pending.
            assertEquals(1, nextPages);
        } finally {
            ServerStandIn.stop(server);
        }
    }

    @Test
    public void moreBoardsListTheBoardsOfTheReply() throws Exception {
        MockWebServer server = ServerStandIn.start();
        try {
            // One reply listing two boards. This screen is built with no intent and no extras.
            server.enqueue(new MockResponse().setBody("{\"o\":\"0\",\"a\":[{\"a1\":3,\"a2\":\"Weekly\"},{\"a1\":4,\"a2\":\"Monthly\"}]}"));
            TalentSelectionAndPetMoreBangActivity activity =
                    Robolectric.buildActivity(TalentSelectionAndPetMoreBangActivity.class).setup().get();
            assertEquals(activity.getString(R.string.talent_bottom_more_recomment),
                    ((TextView) activity.findViewById(R.id.titleTV)).getText().toString());
            ListView list = activity.findViewById(R.id.lvContent);
            ScreenTestSupport.until(() -> list.getAdapter() != null);
            // The path is compared whole, so the board list request must carry no query string.
            assertEquals("/servlet/GetSquareMoreBangList", server.takeRequest(5, TimeUnit.SECONDS).getPath());
            assertEquals(2, list.getAdapter().getCount());
            // Position 1 builds the second board's row, which shows its a2 text.
            View row = list.getAdapter().getView(1, null, list);
            assertEquals("Monthly", ((TextView) row.findViewById(R.id.tv_bangName)).getText().toString());
        } finally {
            ServerStandIn.stop(server);
        }
    }

    @Test
    public void moreBoardsShowTheFailureCodeOfTheReply() throws Exception {
        MockWebServer server = ServerStandIn.start();
        try {
            // A reply whose o is "1" instead of the "0" the list tests use.
            server.enqueue(new MockResponse().setBody("{\"o\":\"1\"}"));
            TalentSelectionAndPetMoreBangActivity activity =
                    Robolectric.buildActivity(TalentSelectionAndPetMoreBangActivity.class).setup().get();
            TextView error = activity.findViewById(R.id.tvError);
            // The wait ends as soon as tvError holds any text, and that text must then equal
            // get_data_fail.
            ScreenTestSupport.until(() -> error.getText().length() > 0);
            assertEquals(activity.getString(R.string.get_data_fail), error.getText().toString());
        } finally {
            ServerStandIn.stop(server);
        }
    }

    @Test
    public void moreBangListsTheRanksOfTheReplyAndOpensTheTappedSinger() throws Exception {
        MockWebServer server = ServerStandIn.start();
        try {
            // Two XML items. Each one's title, subtitle, top_song and date attributes are traced
            // into the asserts below.
            server.enqueue(new MockResponse().setBody("<result error_code=\"0\">"
                    + "<item title=\"u7\" subtitle=\"Amy\" top_song=\"12\" date=\"Moon\"/>"
                    + "<item title=\"u8\" subtitle=\"Bob\" top_song=\"3\" date=\"Sun\"/></result>"));
            // The screen loads from the url extra, which points at the local server here. It also
            // gets bang_type 1, a per-run title and DETAILED_TYPE 1.
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), TalentMoreBangActivity.class)
                    .putExtra("url", server.url("/servlet/rank").toString()).putExtra("bang_type", 1)
                    .putExtra("title", "rank-" + System.nanoTime()).putExtra("DETAILED_TYPE", 1);
            TalentMoreBangActivity activity = Robolectric.buildActivity(TalentMoreBangActivity.class, intent).setup().get();
            ListView list = activity.findViewById(android.R.id.list);
            ScreenTestSupport.until(() -> list.getAdapter() != null);

            // Here the request is checked through ServerStandIn.sent, which must end with page 1
            // and page size 24.
            assertTrue(ServerStandIn.sent(server.takeRequest(5, TimeUnit.SECONDS)).endsWith("&page=1&page_size=24"));
            assertEquals(activity.getString(R.string.change_area_str),
                    ((TextView) activity.findViewById(R.id.topRightTV)).getText().toString());
            assertEquals(2, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
            // Rank numbers count from 1 by row: row 0 shows "1" even though no attribute of the
            // first item holds a 1.
            assertEquals("1", rowText(list, 0, R.id.rankNumble));
            // The row title comes from the subtitle attribute, and line3 shows the date attribute
            // after a leading space, so date "Sun" becomes " Sun".
            assertEquals("Amy", rowText(list, 0, R.id.title));
            assertEquals(" Sun", rowText(list, 1, R.id.line3));
            ScreenTestSupport.allowNextStart();
            // Position 1 lands on the second item, so no header row sits before the data. The
            // started intent must carry that item's title attribute, u8, as the user id.
            list.performItemClick(list, 1, 1);
            Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
            assertEquals("u8", next.getStringExtra(UserSpaceInfoActivity.EXTRA_USER_ID));
        } finally {
            ServerStandIn.stop(server);
        }
    }

    @Test
    public void moreBangWithNoRanksShowsTheFailureTextInsteadOfTheList() throws Exception {
        MockWebServer server = ServerStandIn.start();
        try {
            // An empty result element yields no rows at all.
            server.enqueue(new MockResponse().setBody("<result error_code=\"0\"/>"));
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), TalentMoreBangActivity.class)
                    .putExtra("url", server.url("/servlet/rank").toString()).putExtra("bang_type", 1)
                    .putExtra("title", "rank-" + System.nanoTime());
            TalentMoreBangActivity activity = Robolectric.buildActivity(TalentMoreBangActivity.class, intent).setup().get();
            View empty = activity.findViewById(R.id.no_song);
            // The screen is awaited until no_song becomes visible, because no list ever fills.
            ScreenTestSupport.until(() -> empty.getVisibility() == View.VISIBLE);

            // With nothing to list, the list layout and the top-right action are both GONE, and
            // the error text reads get_data_fail.
            assertEquals(View.GONE, activity.findViewById(R.id.listViewLayout).getVisibility());
            assertEquals(View.GONE, activity.findViewById(R.id.topRightLayout).getVisibility());
            assertEquals(activity.getString(R.string.get_data_fail),
                    ((TextView) activity.findViewById(R.id.errorMsgTxt)).getText().toString());
        } finally {
            ServerStandIn.stop(server);
        }
    }

    @Test
    public void songBangListsTheUsersSongsAndPlaysTheTappedOne() throws Exception {
        MockWebServer server = ServerStandIn.start();
        try {
            // Two song elements follow the result element. Only the first one has score and
            // update_time.
            server.enqueue(new MockResponse().setBody("<root><result error_code=\"0\"/>"
                    + "<song sing_id=\"r1\" sing_name=\"Moon\" user_name=\"Amy\" score=\"88\" update_time=\"12-01\" type=\"1\"/>"
                    + "<song sing_id=\"r2\" sing_name=\"Sun\" user_name=\"Bob\" type=\"2\"/></root>"));
            TalentSongBangActivity activity = openOwnSongBang();
            ListView list = activity.findViewById(android.R.id.list);

            RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
            // The path is compared whole, and the parameters are read through ServerStandIn.sent:
            // user 501 from the extra, page 1 and page size 24.
            assertEquals("/api/v3/GetMyRecordList", request.getPath());
            assertEquals("user_id=501&page=1&page_size=24", ServerStandIn.sent(request));
            assertEquals(activity.getString(R.string.song_name_str),
                    ((TextView) activity.findViewById(R.id.titleTV)).getText().toString());
            assertEquals(2, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
            assertEquals("Moon", rowText(list, 0, R.id.title));
            assertEquals("Bob", rowText(list, 1, R.id.singer));
            // A score of 88 shows as "88" followed by the score string, and update_time is copied
            // into the time view unchanged.
            assertEquals("88" + activity.getString(R.string.score), rowText(list, 0, R.id.score));
            assertEquals("12-01", rowText(list, 0, R.id.time));
            // A long press on position 1, the second song, opens a menu dialog. Child 1 of its
            // lLayout_content then opens a confirm dialog whose message must be del_prompt. The
            // dialog is left unconfirmed.
            list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
            ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.lLayout_content)).getChildAt(1).performClick();
            assertEquals(activity.getString(R.string.del_prompt),
                    ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_msg)).getText().toString());
            ScreenTestSupport.allowNextStart();
            // A plain tap on that same position must start OnlinePlayerActivity.
            list.performItemClick(list, 1, 1);
            assertEquals(OnlinePlayerActivity.class.getName(),
                    Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        } finally {
            ServerStandIn.stop(server);
            // openOwnSongBang set the current user to 501. Clearing it here keeps that user from
            // reaching later tests.
            AccountDbManager.getInstance().setCurrentUserId(null);
        }
    }

    @Test
    public void songBangIgnoresALongPressOnTheFooterRow() throws Exception {
        MockWebServer server = ServerStandIn.start();
        try {
            server.enqueue(new MockResponse().setBody("<root><result error_code=\"0\"/>"
                    + "<song sing_id=\"r1\" sing_name=\"Moon\" user_name=\"Amy\" type=\"1\"/></root>"));
            TalentSongBangActivity activity = openOwnSongBang();
            ListView list = activity.findViewById(android.R.id.list);

            // With one song, position 1 is the footer below it. The listener must still return
            // true, which consumes the press, when it is handed that position.
            assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1));
        } finally {
            ServerStandIn.stop(server);
            AccountDbManager.getInstance().setCurrentUserId(null);
        }
    }

    /** Opens user 501's own song list as that user and waits for its rows. */
    private static TalentSongBangActivity openOwnSongBang() {
        // The current user is set to 501, the same id as the user_id extra. Callers clear it in
        // their finally blocks.
        AccountDbManager.getInstance().setCurrentUserId("501");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TalentSongBangActivity.class)
                .putExtra("type", 1).putExtra("user_id", "501");
        TalentSongBangActivity activity = Robolectric.buildActivity(TalentSongBangActivity.class, intent).setup().get();
        ListView list = activity.findViewById(android.R.id.list);
        ScreenTestSupport.until(() -> list.getAdapter() != null);
        return activity;
    }

    @Test
    public void anotherUsersEmptyFavouritesSayNoData() throws Exception {
        MockWebServer server = ServerStandIn.start();
        try {
            // A successful result with no song elements.
            server.enqueue(new MockResponse().setBody("<root><result error_code=\"0\"/></root>"));
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), TalentSongBangActivity.class)
                    .putExtra("type", 2).putExtra("user_id", "502");
            TalentSongBangActivity activity = Robolectric.buildActivity(TalentSongBangActivity.class, intent).setup().get();
            View progress = activity.findViewById(R.id.progressLayout);
            // The progress layout turning GONE marks the end of the load. The wait uses it because
            // no rows ever appear.
            ScreenTestSupport.until(() -> progress.getVisibility() == View.GONE);

            // The favourites request must start with user 502 and page 1.
            assertTrue(server.takeRequest(5, TimeUnit.SECONDS).getPath().startsWith("/api/v3/GetUserFavoriteList?user_id=502&page=1"));
            assertEquals(activity.getString(R.string.favorite_name_str),
                    ((TextView) activity.findViewById(R.id.titleTV)).getText().toString());
            // An empty but successful reply gives no_data. The fans test below, which starts no
            // server, shows get_data_fail instead.
            assertEquals(activity.getString(R.string.no_data),
                    ((TextView) activity.findViewById(R.id.searchResultTip)).getText().toString());
        } finally {
            ServerStandIn.stop(server);
        }
    }

    @Test
    public void channelGridPlaysTheSongsOfTheTappedChannel() throws Exception {
        MockWebServer server = ServerStandIn.start();
        try {
            // The replies are served in order: first the channel list, then the songs of whichever
            // channel gets tapped.
            server.enqueue(new MockResponse().setBody("{\"o\":\"0\",\"a\":[{\"a1\":\"Pop\",\"a3\":\"5\"},{\"a1\":\"Rock\",\"a3\":\"6\"}]}"));
            server.enqueue(new MockResponse().setBody("{\"o\":\"0\",\"a\":[{\"a6\":\"9001\"},{\"a6\":\"9002\"}]}"));
            TalentSquareChannelActivity activity = Robolectric.buildActivity(TalentSquareChannelActivity.class).setup().get();
            GridView grid = activity.findViewById(R.id.gvChannelEnter);
            ScreenTestSupport.until(() -> grid.getAdapter() != null);
            // The channel request's query starts with a platform parameter.
            assertTrue(server.takeRequest(5, TimeUnit.SECONDS).getPath().startsWith("/api/v4/GetChannelList?platform="));
            assertEquals(activity.getString(R.string.square_channel),
                    ((TextView) activity.findViewById(R.id.titleTV)).getText().toString());
            assertEquals(2, grid.getAdapter().getCount());

            ScreenTestSupport.allowNextStart();
            // Position 1 picks the second channel, whose a3 is "6", so the song request must
            // contain type=6.
            grid.performItemClick(grid.getChildAt(1), 1, 1);
            // peekNextStartedActivity checks for the intent without taking it, so
            // getNextStartedActivity below still returns it.
            ScreenTestSupport.until(() -> Shadows.shadowOf(activity).peekNextStartedActivity() != null);
            assertTrue(server.takeRequest(5, TimeUnit.SECONDS).getPath().contains("&type=6&"));
            Intent player = Shadows.shadowOf(activity).getNextStartedActivity();
            assertEquals(OnlinePlayerActivity.class.getName(), player.getComponent().getClassName());
            // The player gets the first song's a6, 9001, as rec_id.
            assertEquals("9001", player.getStringExtra("rec_id"));
        } finally {
            ServerStandIn.stop(server);
        }
    }

    /**
     * Unlike rowText, reads the row straight from the list's own adapter, so position includes any
     * header rows. The callers rely on position 0 being the first record.
     */
    private static String petRowText(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void petRankListsTheWeeksRecordsAndPlaysTheTappedOne() throws Exception {
        MockWebServer server = ServerStandIn.start();
        try {
            // Each record's nickName, songName, index, recordId and userId feed the row and tap
            // checks below.
            server.enqueue(new MockResponse().setBody("{\"o\":\"0\",\"a\":["
                    + "{\"recordId\":11,\"nickName\":\"Amy\",\"songName\":\"Moon\",\"index\":1,\"userId\":501},"
                    + "{\"recordId\":12,\"nickName\":\"Bob\",\"songName\":\"Sun\",\"index\":2,\"userId\":502}]}"));
            TalentPetRankActivity activity = Robolectric.buildActivity(TalentPetRankActivity.class).setup().get();
            ListView week = activity.findViewById(R.id.weekPetListView);
            ScreenTestSupport.until(() -> week.getAdapter() != null);

            // The week list is asked for with recordPetRankType 1.
            assertTrue(server.takeRequest(5, TimeUnit.SECONDS).getPath().startsWith(
                    "/record/recordPetRank!getSingPetRankList.action?recordPetRankType=1&"));
            assertEquals(activity.getString(R.string.talent_square_pet_rank_bang),
                    ((TextView) activity.findViewById(R.id.titleTV)).getText().toString());
            assertEquals(2, ((HeaderViewListAdapter) week.getAdapter()).getWrappedAdapter().getCount());
            assertEquals("Amy", petRowText(week, 0, R.id.recordNameTv));
            assertEquals("Sun", petRowText(week, 1, R.id.tv_songName));
            // The second record's index of 2 appears as its rank number.
            assertEquals("2", petRowText(week, 1, R.id.tv_rankNum));
            ScreenTestSupport.allowNextStart();
            // Position 1 is the second record, and its numeric recordId 12 is passed on as the
            // string rec_id "12".
            week.performItemClick(week, 1, 1);
            assertEquals("12", Shadows.shadowOf(activity).getNextStartedActivity().getStringExtra("rec_id"));
        } finally {
            ServerStandIn.stop(server);
        }
    }

    @Test
    public void petRankUserTabLoadsItsOwnListAndOpensTheSingersSpace() throws Exception {
        MockWebServer server = ServerStandIn.start();
        try {
            // The first reply fills the week list when the screen opens. The second reply answers
            // the user tab that the tap below opens.
            server.enqueue(new MockResponse().setBody("{\"o\":\"0\",\"a\":[{\"recordId\":11,\"nickName\":\"Amy\"}]}"));
            server.enqueue(new MockResponse().setBody("{\"o\":\"0\",\"a\":["
                    + "{\"nickName\":\"Cat\",\"userId\":601,\"petNum\":7},{\"nickName\":\"Dan\",\"userId\":602,\"petNum\":5}]}"));
            TalentPetRankActivity activity = Robolectric.buildActivity(TalentPetRankActivity.class).setup().get();
            ListView week = activity.findViewById(R.id.weekPetListView);
            ScreenTestSupport.until(() -> week.getAdapter() != null);
            activity.findViewById(R.id.iv_userBang).performClick();
            ListView users = activity.findViewById(R.id.userBangListView);
            ScreenTestSupport.until(() -> users.getAdapter() != null);

            // The first recorded request belongs to the week list and is dropped unread. The
            // second must ask for recordPetRankType 4.
            server.takeRequest(5, TimeUnit.SECONDS);
            assertTrue(server.takeRequest(5, TimeUnit.SECONDS).getPath().contains("recordPetRankType=4&"));
            // Switching tabs hides the week list and shows the user list in its place.
            assertEquals(View.GONE, week.getVisibility());
            assertEquals(View.VISIBLE, users.getVisibility());
            assertEquals("Dan", petRowText(users, 1, R.id.recordNameTv));
            // The first user's petNum of 7 appears in songPetCoutTv.
            assertEquals("7", petRowText(users, 0, R.id.songPetCoutTv));
            ScreenTestSupport.allowNextStart();
            // Position 1 is the second user. Its numeric userId 602 goes out as the string user id
            // extra.
            users.performItemClick(users, 1, 1);
            assertEquals("602", Shadows.shadowOf(activity).getNextStartedActivity().getStringExtra(UserSpaceInfoActivity.EXTRA_USER_ID));
        } finally {
            ServerStandIn.stop(server);
        }
    }

    @Test
    public void findFriendListsTheSuggestedUsersAndThenTheFoundOnes() throws Exception {
        // Account 1001 is stored first, and the suggestion request below must carry 1001 as
        // userId.
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        MockWebServer server = ServerStandIn.start();
        // The dispatcher answers by path prefix instead of queue order: suggestions for user 1001,
        // the nickname search, and a bare reply for any other path. Requests can therefore arrive
        // in any order and any number.
        server.setDispatcher(new okhttp3.mockwebserver.Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().startsWith("/api/v3/GetMemberRandom2?userId=1001&")) {
                    return new MockResponse().setBody("{\"o\":0,\"b\":[{\"b1\":\"2001\",\"b2\":\"Amy\",\"b4\":\"hi\"},{\"b1\":\"2002\",\"b2\":\"Bob\"}]}");
                }
                if (request.getPath().startsWith("/api/v4/GetMemberByNickName2?")) {
                    return new MockResponse().setBody("{\"o\":0,\"b\":[{\"b1\":\"2003\",\"b3\":\"Cid\",\"b4\":\"yo\"}]}");
                }
                return new MockResponse().setBody("{\"o\":0}");
            }
        });
        try {
            TalentFindFriendActivity activity = Robolectric.buildActivity(TalentFindFriendActivity.class).setup().get();
            ListView list = activity.getListView();
            // getCount may include header or footer rows, so waiting for at least 2 ensures both
            // suggestions have arrived. The adapter is unwrapped only when the list has wrapped
            // it.
            ScreenTestSupport.until(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 2);
            ListAdapter rows = list.getAdapter() instanceof HeaderViewListAdapter
                    ? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() : list.getAdapter();
            assertEquals(2, rows.getCount());
            // A suggestion's b2 becomes its title and its b4 goes to the singer view.
            assertEquals("Amy", ((TextView) rows.getView(0, null, list).findViewById(R.id.title)).getText().toString());
            assertEquals("hi", ((TextView) rows.getView(0, null, list).findViewById(R.id.singer)).getText().toString());

            android.widget.EditText query = activity.findViewById(R.id.queryEdit);
            query.setText("cid");
            // Calling onEditorAction with IME_ACTION_SEARCH stands in for the keyboard's search
            // key. The text is sent exactly as typed.
            query.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
            // The wait reads the same rows adapter captured before the search, so the found user
            // must replace the suggestions inside that adapter.
            ScreenTestSupport.until(() -> rows.getCount() == 1);
            // Found users take their title from b3, not from b2 as the suggestions do.
            assertEquals("Cid", ((TextView) rows.getView(0, null, list).findViewById(R.id.title)).getText().toString());
            // Requests made before the search, such as the suggestion load, are skipped until the
            // nickname request turns up.
            RecordedRequest search = server.takeRequest(5, TimeUnit.SECONDS);
            while (!search.getPath().startsWith("/api/v4/GetMemberByNickName2?")) {
                search = server.takeRequest(5, TimeUnit.SECONDS);
            }
            assertTrue(search.getPath(), search.getPath().contains("&name=cid"));
        } finally {
            ServerStandIn.stop(server);
            AccountDbManager.getInstance().setCurrentUserId(null);
        }
    }

    /** As the relation invitation opens it: a suggested user is invited after the server's card prompt, and the row is then dimmed. */
    @Test
    public void findFriendForAnInvitationInvitesAfterTheServersPrompt() throws Exception {
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        MockWebServer server = ServerStandIn.start();
        java.util.List<RecordedRequest> seen = new java.util.concurrent.CopyOnWriteArrayList<>();
        // Replies by path: the suggestions in plain JSON, and the relation check and the invite
        // passed through ServerStandIn.encrypted.
        ServerStandIn.answerByPath(server, seen, "/api/v3/GetMemberRandom2", "{\"o\":0,\"b\":[{\"b1\":\"2001\",\"b2\":\"Amy\"},{\"b1\":\"2002\",\"b2\":\"Bob\"}]}",
                "/JudgeRelation", ServerStandIn.encrypted("{\"o\":0,\"a\":\"Use one card to invite Bob?\"}"),
                "/InviteRelation", ServerStandIn.encrypted("{\"o\":0,\"inviteId\":\"89\",\"messageId\":\"m2\",\"inviteDate\":\"2026-12-02\"}"));
        try {
            // The extras open the screen in invitation mode with a card count of 2 and
            // intimacyType 1.
            TalentFindFriendActivity activity = Robolectric.buildActivity(TalentFindFriendActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                    TalentFindFriendActivity.class).putExtra("isInviationUser", true).putExtra("haveCardCount", 2).putExtra("intimacyType", 1)).setup().get();
            ListView list = activity.getListView();
            ScreenTestSupport.until(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 2);
            ListAdapter rows = list.getAdapter() instanceof HeaderViewListAdapter
                    ? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() : list.getAdapter();
            // Taps the invite button on row 1, the second suggestion, whose b1 is 2002.
            rows.getView(1, null, list).findViewById(R.id.invitationBtn).performClick();
            // The card dialog is recognised by its carNumTxt view, because the latest dialog may
            // first be a different one, such as the wait dialog an invite shows.
            ScreenTestSupport.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.carNumTxt) != null);
            android.app.Dialog card = ShadowDialog.getLatestDialog();
            // The dialog title is the a text from the JudgeRelation reply. carNumTxt starts with
            // the haveCardCount of 2.
            assertEquals("Use one card to invite Bob?", ((TextView) card.findViewById(R.id.titleTxt)).getText().toString());
            assertEquals("2张", ((TextView) card.findViewById(R.id.carNumTxt)).getText().toString());
            // rightBtn accepts the prompt, and the wait then lasts until a toast appears.
            card.findViewById(R.id.rightBtn).performClick();
            ScreenTestSupport.until(() -> org.robolectric.shadows.ShadowToast.getLatestToast() != null);
            assertEquals("邀请发送成功", ((TextView) org.robolectric.shadows.ShadowToast.getLatestToast().getView().findViewById(R.id.tips_msg)).getText().toString());
            // Both requests carry the same parameters: own id 1001 from the saved account, the
            // other id 2002 from the row, type 1 matching intimacyType, and startType 2.
            assertEquals("userIdOwn=1001&userIdOthers=2002&type=1&startType=2", ServerStandIn.sent(ServerStandIn.first(seen, "/JudgeRelation")));
            assertEquals("userIdOwn=1001&userIdOthers=2002&type=1&startType=2", ServerStandIn.sent(ServerStandIn.first(seen, "/InviteRelation")));
            // A newly built view for row 1 is drawn at half alpha, so the invited state is kept
            // outside the old row view.
            assertEquals(0.5f, rows.getView(1, null, list).findViewById(R.id.invitationBtnLayout).getAlpha(), 0f);
        } finally {
            // Deletes the chat between 1001 and 2002, even when an assert fails, so a later test
            // starts without it.
            app.chat.ChatManager.getInstance().deleteChat("1001", "2002", 2);
            ServerStandIn.stop(server);
            AccountDbManager.getInstance().setCurrentUserId(null);
        }
    }

    /**
     * Opens the find-friend screen as the relation invitation does and invites Bob (row 1) after
     * the server's card prompt, as the user does; hands back the screen's list.
     */
    private static ListView findFriendWithBobInvited(MockWebServer server, java.util.List<RecordedRequest> seen) {
        // Uses the same replies and extras as the invitation test above, and every step must
        // complete before the list is returned.
        ServerStandIn.answerByPath(server, seen, "/api/v3/GetMemberRandom2", "{\"o\":0,\"b\":[{\"b1\":\"2001\",\"b2\":\"Amy\"},{\"b1\":\"2002\",\"b2\":\"Bob\"}]}",
                "/JudgeRelation", ServerStandIn.encrypted("{\"o\":0,\"a\":\"Use one card to invite Bob?\"}"),
                "/InviteRelation", ServerStandIn.encrypted("{\"o\":0,\"inviteId\":\"89\",\"messageId\":\"m2\",\"inviteDate\":\"2026-12-02\"}"));
        TalentFindFriendActivity activity = Robolectric.buildActivity(TalentFindFriendActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                TalentFindFriendActivity.class).putExtra("isInviationUser", true).putExtra("haveCardCount", 2).putExtra("intimacyType", 1)).setup().get();
        ListView list = activity.getListView();
        ScreenTestSupport.until(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 2);
        ListAdapter rows = list.getAdapter() instanceof HeaderViewListAdapter
                ? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() : list.getAdapter();
        rows.getView(1, null, list).findViewById(R.id.invitationBtn).performClick();
        ScreenTestSupport.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.carNumTxt) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.rightBtn).performClick();
        ScreenTestSupport.until(() -> org.robolectric.shadows.ShadowToast.getLatestToast() != null);
        // The toast is asserted here so that callers only go on once the invite has finished.
        assertEquals("邀请发送成功", ((TextView) org.robolectric.shadows.ShadowToast.getLatestToast().getView().findViewById(R.id.tips_msg)).getText().toString());
        return list;
    }

    /** A row view that showed a friend still to invite, reused while scrolling for one already invited: a tap on its dimmed invite invites nobody. */
    @Test
    public void findFriendRowReusedForAnInvitedFriendInvitesNobody() throws Exception {
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        MockWebServer server = ServerStandIn.start();
        java.util.List<RecordedRequest> seen = new java.util.concurrent.CopyOnWriteArrayList<>();
        try {
            ListView list = findFriendWithBobInvited(server, seen);
            ListAdapter rows = list.getAdapter() instanceof HeaderViewListAdapter
                    ? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() : list.getAdapter();
            // Row 0 builds a view for the first suggestion, who has not been invited yet. Passing
            // that view as convertView for position 1 rebinds it to the invited user.
            View row = rows.getView(0, null, list);
            assertEquals("Bob", ((TextView) rows.getView(1, row, list).findViewById(R.id.title)).getText().toString());
            // The latest dialog from before the tap is kept, to compare against after the tap.
            android.app.Dialog shown = ShadowDialog.getLatestDialog();
            row.findViewById(R.id.invitationBtn).performClick();
            // idle runs all pending work on the main looper, so any dialog the tap had posted
            // would already be showing at the check.
            Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            // no invite starts: the wait dialog that an invite puts up before asking the server stays away
            org.junit.Assert.assertSame(shown, ShadowDialog.getLatestDialog());
        } finally {
            app.chat.ChatManager.getInstance().deleteChat("1001", "2002", 2);
            ServerStandIn.stop(server);
            AccountDbManager.getInstance().setCurrentUserId(null);
        }
    }

    /** A row view that showed an invited friend, reused while scrolling for one still to invite, shows that friend's invite undimmed. */
    @Test
    public void findFriendRowReusedForAFriendStillToInviteShowsTheInviteUndimmed() throws Exception {
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        MockWebServer server = ServerStandIn.start();
        java.util.List<RecordedRequest> seen = new java.util.concurrent.CopyOnWriteArrayList<>();
        try {
            ListView list = findFriendWithBobInvited(server, seen);
            ListAdapter rows = list.getAdapter() instanceof HeaderViewListAdapter
                    ? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() : list.getAdapter();
            // A view built for the invited row 1 is rebound to row 0. Its invite layout must
            // return to alpha 1 instead of keeping the 0.5 of the invited row.
            View row = rows.getView(1, null, list);
            assertEquals("Amy", ((TextView) rows.getView(0, row, list).findViewById(R.id.title)).getText().toString());
            assertEquals(1f, row.findViewById(R.id.invitationBtnLayout).getAlpha(), 0f);
        } finally {
            app.chat.ChatManager.getInstance().deleteChat("1001", "2002", 2);
            ServerStandIn.stop(server);
            AccountDbManager.getInstance().setCurrentUserId(null);
        }
    }

    @Test
    public void findFriendTitleBarClosesTheScreen() {
        TalentFindFriendActivity activity = Robolectric.buildActivity(TalentFindFriendActivity.class).setup().get();

        assertEquals(activity.getString(R.string.find_friend_btn_str),
                ((TextView) activity.findViewById(R.id.titleTV)).getText().toString());
        // A tap on topLeftLayout must finish the activity, which isFinishing then reports.
        activity.findViewById(R.id.topLeftLayout).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fansListIsTitledAndSaysWhenNoListCame() {
        // type 2 gives the fans title. No MockWebServer is started in this test, and the screen
        // must end on get_data_fail.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TalentAttentionAndFansActivity.class)
                .putExtra("type", 2).putExtra("user_id", "501");
        TalentAttentionAndFansActivity activity =
                Robolectric.buildActivity(TalentAttentionAndFansActivity.class, intent).setup().get();
        View progress = activity.findViewById(R.id.progressLayout);
        // The progress layout turning GONE marks the end of the attempt to load.
        ScreenTestSupport.until(() -> progress.getVisibility() == View.GONE);

        assertEquals(activity.getString(R.string.fans_name_str), ((TextView) activity.findViewById(R.id.titleTV)).getText().toString());
        assertEquals(activity.getString(R.string.get_data_fail),
                ((TextView) activity.findViewById(R.id.searchResultTip)).getText().toString());
    }

    @Test
    public void ownFansListRemovesALongPressedFanAtTheServersWord() throws Exception {
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        MockWebServer server = ServerStandIn.start();
        try {
            java.util.List<RecordedRequest> seen = new java.util.concurrent.CopyOnWriteArrayList<>();
            // Two replies are registered: an empty success for DelFans2, and under "/" two fans
            // with i2 and i3 set.
            ServerStandIn.answerByPath(server, seen, "/api/v4/DelFans2", "{\"o\":0}",
                    "/", "{\"o\":0,\"n\":0,\"i\":[{\"i2\":\"amy\",\"i3\":\"7\"},{\"i2\":\"bob\",\"i3\":\"8\"}]}");
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), TalentAttentionAndFansActivity.class)
                    .putExtra("type", 2).putExtra("user_id", "1001");
            TalentAttentionAndFansActivity activity =
                    Robolectric.buildActivity(TalentAttentionAndFansActivity.class, intent).setup().get();
            ListView list = activity.getListView();
            // A count above 2 means both fans have arrived, plus the header or footer that the
            // cast below expects to be wrapping them.
            ScreenTestSupport.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
            ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
            assertEquals("amy", ((TextView) rows.getView(0, null, list).findViewById(R.id.title)).getText().toString());
            // A long press on position 0 targets the first fan, whose i3 is 7. The menu's child 1,
            // and then btn_pos on the confirm dialog, ask for the removal.
            list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
            ((android.widget.LinearLayout) ShadowDialog.getLatestDialog().findViewById(R.id.lLayout_content)).getChildAt(1).performClick();
            ScreenTestSupport.until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos) != null);
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
            // The wrapped rows drop to one only after the removal. The DelFans2 request must carry
            // the own id 1001 and the removed fan's i3 of 7.
            ScreenTestSupport.until(() -> rows.getCount() == 1);
            assertEquals("userId=1001&targetId=7", ServerStandIn.sent(ServerStandIn.first(seen, "/api/v4/DelFans2")));
            // The fan who remains, the former row 1, now shows at position 0.
            assertEquals("bob", ((TextView) rows.getView(0, null, list).findViewById(R.id.title)).getText().toString());
        } finally {
            ServerStandIn.stop(server);
            AccountDbManager.getInstance().setCurrentUserId(null);
        }
    }
}
