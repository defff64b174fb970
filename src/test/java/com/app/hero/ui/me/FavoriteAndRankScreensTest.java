/*
 * Robolectric tests drive the rank, backpack and favourite screens of the me page and check what
 * they show and send. Each networked test starts a MockWebServer through ServerStandIn, then
 * either queues replies in order or answers by request path and records requests into a list. The
 * test then builds the activity, waits with ScreenTestSupport.until for a view state that marks
 * the load as done, and asserts on texts, adapter counts and request bodies. Tests that save
 * account 1001 clear the current user id in their finally block, along with stopping the server.
 */
package com.app.hero.ui.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.ScreenTestSupport;
import com.app.hero.ui.ServerStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/** The rank, backpack and favourites screens of the me page, opened as their openers open them. */
@RunWith(RobolectricTestRunner.class)
public class FavoriteAndRankScreensTest {

    /**
     * Runs before every test, so the activity each test builds is started after this call.
     */
    @Before
    public void allowStart() {
        ScreenTestSupport.allowNextStart();
    }

    /**
     * Reads the shown text of a view by id and assumes that view is a TextView; a view of another
     * type fails the cast.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The rank reply fills the user name from us.d and the instruction from tips, and gives one
     * row per entry in list, so its two entries give two rows.
     */
    @Test
    public void rankScreenShowsTheRankReply() throws Exception {
        // The saved account id 1001 is the value the screen is expected to send as userId.
        app.download2.AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        MockWebServer server = ServerStandIn.start();
        // MockWebServer serves requests on its own threads while the test thread reads this list,
        // so it is a concurrent list.
        java.util.List<okhttp3.mockwebserver.RecordedRequest> seen = new java.util.concurrent.CopyOnWriteArrayList<>();
        ServerStandIn.answerByPath(server, seen, "/GetRoomPointsRank", "{\"o\":0,\"tips\":\"Sing more\",\"us\":{\"d\":\"Mia\"},"
                + "\"list\":[{\"k\":\"Songs\",\"v\":\"12\"},{\"k\":\"Gifts\",\"v\":\"3\"}]}");
        try {
            Activity activity = Robolectric.buildActivity(MyKtvLevelStatisticsActivity.class).setup().get();
            // The background layout turning visible is the signal that the reply has been applied;
            // the asserts below would race the load without this wait.
            ScreenTestSupport.until(() -> activity.findViewById(R.id.bg_layout).getVisibility() == View.VISIBLE);
            assertEquals("userId=1001", ServerStandIn.sent(ServerStandIn.first(seen, "/GetRoomPointsRank")));
            assertEquals("Mia", text(activity, R.id.user_name_tv));
            assertEquals("Sing more", text(activity, R.id.instruction_tv));
            assertEquals("我的排名", text(activity, R.id.titleTV));
            androidx.recyclerview.widget.RecyclerView rows = activity.findViewById(R.id.info_recyclerView);
            assertEquals(2, rows.getAdapter().getItemCount());
        } finally {
            ServerStandIn.stop(server);
            // Clears the saved user so a later test does not start with account 1001 as the
            // current user.
            app.download2.AccountDbManager.getInstance().setCurrentUserId(null);
        }
    }

    @Test
    public void backpackIsTitledAndClosesFromTheTopBar() {
        // Needs no server, because only the title and the top-bar close button are checked.
        Activity activity = Robolectric.buildActivity(MyBackpackActivity.class).setup().get();
        assertEquals(activity.getString(R.string.backpack), text(activity, R.id.titleTV));
        activity.findViewById(R.id.topLeftLayout).performClick();
        assertTrue(activity.isFinishing());
    }

    /**
     * An empty body stands for a reply the screen cannot read; the screen hides its progress and
     * shows the load-failure text.
     */
    @Test
    public void favouriteSongsReportAnEmptyReplyAsAFailedLoad() throws Exception {
        MockWebServer server = ServerStandIn.start();
        try {
            // The reply is queued before the activity is built so that the first request the
            // screen makes receives it.
            server.enqueue(new MockResponse().setBody(""));
            Activity activity = Robolectric.buildActivity(MyFavoriteSongActivity.class).setup().get();
            ScreenTestSupport.until(() -> activity.findViewById(R.id.progress).getVisibility() == View.GONE);
            assertEquals("收藏的歌曲", text(activity, R.id.titleTV));
            assertEquals(activity.getString(R.string.get_data_fail), text(activity, R.id.tvError));
        } finally {
            ServerStandIn.stop(server);
        }
    }

    /**
     * Tests whose favourite-song reply is XML run with the XmlShadow class configured.
     */
    @Test
    @org.robolectric.annotation.Config(shadows = com.app.hero.ui.XmlShadow.class)
    public void favouriteSongsListTheReplyAndDeleteTheSelectedOne() throws Exception {
        app.download2.AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        MockWebServer server = ServerStandIn.start();
        java.util.List<okhttp3.mockwebserver.RecordedRequest> seen = new java.util.concurrent.CopyOnWriteArrayList<>();
        ServerStandIn.answerByPath(server, seen,
                "/api/v3/GetUserFavoriteList", "<root><result error_code=\"0\"/><song sing_id=\"r1\" sing_name=\"Moon\"/>"
                        + "<song sing_id=\"r2\" sing_name=\"Sun\"/></root>",
                "/api/v3/DelFavorite", "{\"o\":0}");
        try {
            Activity activity = Robolectric.buildActivity(MyFavoriteSongActivity.class).setup().get();
            android.widget.ListView list = activity.findViewById(R.id.lvContent);
            // The list adapter counts one row more than the songs in the reply, so the two songs
            // r1 and r2 give a count of 3.
            ScreenTestSupport.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
            // The top-right button comes before the item click; the delete flow in this test
            // relies on that order, with the item chosen only after the button is pressed.
            activity.findViewById(R.id.topRightLayout).performClick();
            list.performItemClick(null, 0, 0);
            activity.findViewById(R.id.delete_btn).performClick();
            // The delete button opens a confirm dialog, and the delete runs only after its ensure
            // button is clicked.
            org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.ensure_exit_record_btn).performClick();
            // After the delete succeeds, r1 is removed, so the count drops from 3 to 2 (one song
            // plus the extra row).
            ScreenTestSupport.until(() -> list.getAdapter().getCount() == 2);

            // The delete request names the user and the chosen song id, so selecting position 0
            // sends ids=r1.
            assertEquals("userId=1001&ids=r1", ServerStandIn.sent(ServerStandIn.first(seen, "/api/v3/DelFavorite")));
            // Song names from sing_name are read back through getArtist, so the item left first is
            // Sun.
            assertEquals("Sun", ((app.talent.model.SongDraft) list.getAdapter().getItem(0)).getArtist());
            assertEquals(activity.getString(R.string.del_succ), ((TextView) org.robolectric.shadows.ShadowToast.getLatestToast()
                    .getView().findViewById(R.id.tips_msg)).getText().toString());
        } finally {
            ServerStandIn.stop(server);
            app.download2.AccountDbManager.getInstance().setCurrentUserId(null);
        }
    }

    /**
     * The search result carries the ids the search removed.
     */
    @Test
    @org.robolectric.annotation.Config(shadows = com.app.hero.ui.XmlShadow.class)
    public void favouriteSongsDropTheSongsThatTheirSearchRemoved() throws Exception {
        app.download2.AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        MockWebServer server = ServerStandIn.start();
        ServerStandIn.answerByPath(server, new java.util.concurrent.CopyOnWriteArrayList<>(), "/api/v3/GetUserFavoriteList",
                "<root><result error_code=\"0\"/><song sing_id=\"r1\" sing_name=\"Moon\"/><song sing_id=\"r2\" sing_name=\"Sun\"/></root>");
        try {
            Activity activity = Robolectric.buildActivity(MyFavoriteSongActivity.class).setup().get();
            android.widget.ListView list = activity.findViewById(R.id.lvContent);
            // Waits until both songs and the extra row are listed (count 3) before searching.
            ScreenTestSupport.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
            android.widget.EditText query = activity.findViewById(R.id.queryEdit);
            query.setText("o");
            // A search action on the query field starts a separate activity rather than filtering
            // in place.
            query.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
            android.content.Intent search = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
            // The intent that the search started is answered as if it had returned RESULT_OK with
            // RESULT_DATA holding r2 and r1.
            org.robolectric.Shadows.shadowOf(activity).receiveResult(search, Activity.RESULT_OK,
                    new android.content.Intent().putStringArrayListExtra("RESULT_DATA", new java.util.ArrayList<>(java.util.List.of("r2", "r1"))));
            // Both ids in the result are dropped from the list, leaving only the extra row, so the
            // count is 1 and the count text reads zero songs.
            assertEquals(1, list.getAdapter().getCount());
            assertEquals("共0首歌曲", text(activity, R.id.clear_tv));
        } finally {
            ServerStandIn.stop(server);
            app.download2.AccountDbManager.getInstance().setCurrentUserId(null);
        }
    }

    /**
     * The album reply has one album under a, and b is 1.
     */
    @Test
    public void favouriteAlbumsListTheReply() throws Exception {
        MockWebServer server = ServerStandIn.start();
        try {
            server.enqueue(new MockResponse().setBody("{\"o\":0,\"b\":1,\"a\":[{\"a\":\"7\",\"b\":\"Road songs\"}]}"));
            Activity activity = Robolectric.buildActivity(MyFavoriteAlbumActivity.class).setup().get();
            android.widget.ListView list = activity.findViewById(R.id.lvContent);
            ScreenTestSupport.until(() -> list.getAdapter() != null);
            assertEquals(View.VISIBLE, activity.findViewById(R.id.listViewLayout).getVisibility());
            assertEquals("收藏的专辑", text(activity, R.id.titleTV));
            // The album adapter also counts one extra row, so one album gives a count of 2, and 2
            // minus 1 is 1.
            assertEquals(1, list.getAdapter().getCount() - 1);
        } finally {
            ServerStandIn.stop(server);
        }
    }

    /**
     * The first reply sets the total from b to 5 and has n set to 1, so a scroll that comes to
     * rest asks for another page.
     */
    @Test
    public void favouriteAlbumsKeepTheirCountWhenTheNextPageFailsAndASearchWordIsCleared() throws Exception {
        MockWebServer server = ServerStandIn.start();
        try {
            server.enqueue(new MockResponse().setBody("{\"o\":0,\"b\":5,\"n\":1,\"a\":[{\"a1\":\"7\",\"a2\":\"Road songs\"}]}"));
            // The second queued reply is empty and answers that next-page request, so the page
            // load fails.
            server.enqueue(new MockResponse().setBody(""));
            MyFavoriteAlbumActivity activity = Robolectric.buildActivity(MyFavoriteAlbumActivity.class).setup().get();
            android.widget.ListView list = activity.findViewById(R.id.lvContent);
            ScreenTestSupport.until(() -> list.getAdapter() != null);
            activity.onScrollStateChanged(list, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            // The private flag noMoreAlbums is read by reflection and becomes true once the failed
            // page has been handled.
            ScreenTestSupport.until(() -> org.robolectric.util.ReflectionHelpers.<Boolean>getField(activity, "noMoreAlbums"));
            android.widget.EditText query = activity.findViewById(R.id.queryEdit);
            // Typing a word and then clearing it returns the screen to the full list without a
            // search.
            query.setText("Sea");
            query.setText("");
            // The count text still shows the b value of 5 from the first reply, not a count taken
            // from the failed page or the word.
            assertEquals("共5张专辑", text(activity, R.id.album_count_tv));
        } finally {
            ServerStandIn.stop(server);
        }
    }

    @Test
    public void favouriteAlbumSearchListsTheRepliedAlbumsOfTheWord() throws Exception {
        app.download2.AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        MockWebServer server = ServerStandIn.start();
        // The controller is kept outside the try block so the finally block can pause, stop and
        // destroy the activity.
        org.robolectric.android.controller.ActivityController<MyFavoriteAlbumActivity> controller = Robolectric.buildActivity(MyFavoriteAlbumActivity.class);
        try {
            java.util.List<okhttp3.mockwebserver.RecordedRequest> seen = new java.util.concurrent.CopyOnWriteArrayList<>();
            // The full list reply gives two albums, and the search reply gives only album 8.
            ServerStandIn.answerByPath(server, seen, "/servlet/v3/GetFavoriteAlbumList", "{\"o\":0,\"b\":0,\"a\":[{\"a1\":\"7\",\"a2\":\"Road songs\"},{\"a1\":\"8\",\"a2\":\"Sea songs\"}]}",
                    "/servlet/v3/SearchFavoriteAlbumByWord", "{\"o\":0,\"b\":0,\"a\":[{\"a1\":\"8\",\"a2\":\"Sea songs\"}]}");
            Activity activity = controller.setup().get();
            android.widget.ListView list = activity.findViewById(R.id.lvContent);
            // The full list shows two albums plus the extra row, a count of 3, before the search
            // starts.
            ScreenTestSupport.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
            android.widget.EditText query = activity.findViewById(R.id.queryEdit);
            query.setText("Sea");
            query.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
            // The search replaces the list, so the count drops to 2 (one album plus the extra
            // row).
            ScreenTestSupport.until(() -> list.getAdapter().getCount() == 2);
            // The search request carries the user id, page 1 and the typed word.
            assertEquals("userId=1001&page=1&word=Sea", ServerStandIn.sent(ServerStandIn.first(seen, "/servlet/v3/SearchFavoriteAlbumByWord")));
            assertEquals(1, list.getAdapter().getCount() - 1);
            assertEquals("Sea songs", ((app.emoji.bean.LocalSong) list.getAdapter().getItem(0)).getArtist());
        } finally {
            // The activity is taken through pause, stop and destroy before the server is stopped.
            controller.pause().stop().destroy();
            ServerStandIn.stop(server);
            app.download2.AccountDbManager.getInstance().setCurrentUserId(null);
        }
    }

    @Test
    @org.robolectric.annotation.Config(shadows = com.app.hero.ui.XmlShadow.class)
    public void favouriteSongsOpenedFromTheHubCountTheSongsOfTheReply() throws Exception {
        app.download2.AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        MockWebServer server = ServerStandIn.start();
        ServerStandIn.answerByPath(server, new java.util.concurrent.CopyOnWriteArrayList<>(), "/api/v3/GetUserFavoriteList",
                "<root><result error_code=\"0\"/><song sing_id=\"r1\" sing_name=\"Moon\"/><song sing_id=\"r2\" sing_name=\"Sun\"/></root>");
        try {
            Activity hub = Robolectric.buildActivity(MyFavoriteActivity.class).setup().get();
            // Called again here because the click below starts a second activity after the hub.
            ScreenTestSupport.allowNextStart();
            hub.findViewById(R.id.favorite_song_layout).performClick();
            // The song screen is built from the intent the hub started, so it receives the same
            // extras as when the hub opens it.
            Activity songs = Robolectric.buildActivity(MyFavoriteSongActivity.class,
                    org.robolectric.Shadows.shadowOf(hub).getNextStartedActivity()).setup().get();
            ScreenTestSupport.until(() -> ((android.widget.ListView) songs.findViewById(R.id.lvContent)).getAdapter() != null);
            // Opened this way, the count text shows the two songs in the reply, 2, unlike the zero
            // shown after the search removed both songs.
            assertEquals("共2首歌曲", text(songs, R.id.clear_tv));
        } finally {
            ServerStandIn.stop(server);
            app.download2.AccountDbManager.getInstance().setCurrentUserId(null);
        }
    }

    @Test
    public void favouritesHubOpensEachOfItsLists() {
        Activity hub = Robolectric.buildActivity(MyFavoriteActivity.class).setup().get();
        assertEquals("收藏", text(hub, R.id.titleTV));
        // The rows and the screens they should open are paired by index.
        int[] rows = {R.id.favorite_song_layout, R.id.favorite_album_layout, R.id.favorite_kRoom_layout, R.id.my_music_layout};
        Class<?>[] screens = {MyFavoriteSongActivity.class, MyFavoriteAlbumActivity.class,
                com.app.hero.ui.live.LiveRoomFavouriteActivity.class, com.app.hero.ui.onlineplayer.OnlineSongListActivity.class};
        for (int i = 0; i < rows.length; i++) {
            // Called before each click, because each click starts a new activity.
            ScreenTestSupport.allowNextStart();
            hub.findViewById(rows[i]).performClick();
            // Compares the class name of the component in the started intent with the screen
            // expected at the same index.
            assertEquals(screens[i].getName(), org.robolectric.Shadows.shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
