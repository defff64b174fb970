/*
 * Exercises the talent screens under Robolectric. Each fragment is hosted in a plain
 * FragmentActivity by show and answered by a MockWebServer with canned JSON. Network tests queue
 * or route replies first, then show the page, then wait with ScreenTestSupport.until, because
 * loading finishes asynchronously. Row texts are read through texts after a forced layout pass.
 * Cache files the pages use are deleted around the tests, and each server is stopped in finally.
 */
package app.talent.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.app.hero.ui.R;
import com.app.hero.ui.ScreenTestSupport;
import com.app.hero.ui.ServerStandIn;
import com.app.hero.ui.context.ActivityStackManager;
import com.app.hero.ui.talentsquare.NewTalentRecommendFragment;
import com.app.hero.ui.talentsquare.TalentSelectionAndPetMoreBangActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.talent.model.SongDetail;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class TalentPagesTest {

    /** Hosts a page as the home screen does; the app's screens put themselves on its stack. */
    private static FragmentActivity show(Fragment fragment) {
        // setup drives the activity to the resumed state, so the committed fragment creates its
        // view at once.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ActivityStackManager.getInstance().pushActivity(activity);
        // commitNow adds the fragment synchronously, so callers can use requireView as soon as
        // show returns.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return activity;
    }

    @Test
    public void songCollectionWithASongSerializes() throws Exception {
        // ObjectOutputStream throws NotSerializableException if the collection or a Song in it
        // cannot be serialized, so getting through without an exception is the check.
        app.talent.model.SongCollection collection = new app.talent.model.SongCollection();
        collection.setSongs(new ArrayList<>(Arrays.asList(new app.talent.model.Song())));
        new java.io.ObjectOutputStream(new java.io.ByteArrayOutputStream()).writeObject(collection);
    }

    @Test
    public void homePageSetsUpItsSongGrid() {
        TalentHomeFragment page = TalentHomeFragment.newInstance(null);
        show(page);
        RecyclerView grid = page.requireView().findViewById(R.id.recyclerview1);
        assertNotNull(grid.getAdapter());
    }

    @Test
    public void dayStarPageShowsTheSongsOfTheReply() throws Exception {
        MockWebServer server = ServerStandIn.start();
        try {
            // Canned day-star reply with two entries: the test expects the e209 values as song
            // names, the e208 values as singer names and the e204 values as play counts in the
            // rows.
            server.enqueue(new MockResponse().setBody("{\"o\":\"0\",\"e1\":\"Day star\",\"e4\":0,\"e5\":9,\"n\":1,\"e2\":["
                    + "{\"e208\":\"Amy\",\"e209\":\"Moon\",\"e204\":12},{\"e208\":\"Bob\",\"e209\":\"Sun\",\"e204\":5}]}"));
            SongDetail tab = new SongDetail();
            // A duration of -1 on the tab is expected to show up as bType=-1 in the request
            // checked below.
            tab.setDuration(-1);
            TalentHomeFragment page = TalentHomeFragment.newInstance(tab);
            show(page);
            RecyclerView grid = page.requireView().findViewById(R.id.recyclerview1);
            // Waits until the adapter holds more than one item, which the two-song reply should
            // produce, before any rows are read.
            ScreenTestSupport.until(() -> grid.getAdapter().getItemCount() > 1);
            // takeRequest waits up to five seconds and returns null on timeout, which would then
            // fail here with a NullPointerException on getPath.
            String path = server.takeRequest(5, TimeUnit.SECONDS).getPath();
            // Only the start and end of the path are pinned, so the query parameters in between
            // are left free. The path also serves as the failure message.
            assertTrue(path, path.startsWith("/servlet/GetSquareBangDetailList?") && path.endsWith("&page=1&bType=-1"));

            assertEquals(Arrays.asList("Moon", "Sun"), texts(grid, R.id.songNameTv));
            assertEquals(Arrays.asList("Amy", "Bob"), texts(grid, R.id.singerNameTv));
            assertEquals(Arrays.asList("12", "5"), texts(grid, R.id.playVolume));
        } finally {
            ServerStandIn.stop(server);
        }
    }

    /** The texts that a grid's rows show in one view, top to bottom. */
    /** The list page's reply: its rank and two singers, each an id and a name. */
    private static String singers(int rank, int firstId, String firstName, int secondId, String secondName) {
        // Format template for one singer: %d takes the id and %s the nickname, and the empty
        // strings fill the remaining fields.
        String singer = "{\"userId\":%d,\"nickName\":\"%s\",\"headImgUrl\":\"\",\"titleImg\":\"\",\"cJumpUrl\":\"\"}";
        // The rank value is what the list page is expected to send back when it asks for the next
        // page; the load-more test checks this with rank=7.
        return "{\"o\":\"0\",\"np\":1,\"rank\":" + rank + ",\"dataList\":["
                + String.format(singer, firstId, firstName) + "," + String.format(singer, secondId, secondName) + "]}";
    }

    /** Shows the list page, which asks for its first page, and waits till that page is in. */
    private static TalentListFragment showFirstListPage(MockWebServer server) throws InterruptedException {
        TalentListFragment page = new TalentListFragment();
        show(page);
        // The first request is expected at page 0 with rank 0, because no reply has set a rank
        // yet.
        assertEquals("/servlet/v5/GetIndexBigShot?page=0&rank=0", server.takeRequest(5, TimeUnit.SECONDS).getPath());
        View progress = page.requireView().findViewById(R.id.progressLayout);
        // The progress layout turning GONE is taken as the sign that the first page has been
        // applied.
        ScreenTestSupport.until(() -> progress.getVisibility() == View.GONE);
        return page;
    }

    private static List<String> texts(RecyclerView grid, int id) {
        // Measuring and laying out at a fixed 1080 by 1920 makes the RecyclerView create and bind
        // its visible rows, which it does not do without a layout pass.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        List<String> texts = new ArrayList<>();
        // Only attached children are read, so rows beyond the 1920-pixel height would be missed,
        // and children without the view id are skipped.
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView text = grid.getChildAt(i).findViewById(id);
            if (text != null) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }

    @Test
    public void rankPageShowsTheBoardsOfTheReply() throws Exception {
        MockWebServer server = ServerStandIn.start();
        try {
            // The week board has four songs and the month board two, so the pager page counts
            // asserted below differ.
            String songs = "[{\"e201\":\"Moon\"},{\"e201\":\"Sun\"},{\"e201\":\"Sea\"},{\"e201\":\"Sky\"}]";
            server.enqueue(new MockResponse().setBody("{\"o\":\"0\",\"a\":["
                    + "{\"a1\":\"Week board\",\"a3\":-3,\"a4\":\"w\",\"a2\":" + songs + "},"
                    + "{\"a1\":\"Month board\",\"a3\":-4,\"a4\":\"m\",\"a2\":[{\"e201\":\"Rain\"},{\"e201\":\"Snow\"}]}]}"));
            TalentRankFragment page = new TalentRankFragment();
            show(page);
            View progress = page.requireView().findViewById(R.id.progressLayout);
            // Waiting on both the request count and the hidden progress layout makes sure the
            // reply was asked for and applied before the views are read.
            ScreenTestSupport.until(() -> server.getRequestCount() == 1 && progress.getVisibility() == View.GONE);
            assertEquals("/servlet/v5/GetPetBang", server.takeRequest(5, TimeUnit.SECONDS).getPath());

            assertEquals("Week board", ((TextView) page.requireView().findViewById(R.id.weekName)).getText().toString());
            assertEquals("Month board", ((TextView) page.requireView().findViewById(R.id.monthName)).getText().toString());
            assertEquals(2, ((ViewPager) page.requireView().findViewById(R.id.weekViewPager)).getAdapter().getCount());
            assertEquals(1, ((ViewPager) page.requireView().findViewById(R.id.monthViewPager)).getAdapter().getCount());
            // The reply holds only week and month boards, and the test expects the month layout
            // shown and the total layout hidden.
            assertEquals(View.VISIBLE, page.requireView().findViewById(R.id.monthLayout).getVisibility());
            assertEquals(View.GONE, page.requireView().findViewById(R.id.totalLayout).getVisibility());
        } finally {
            ServerStandIn.stop(server);
        }
    }

    @Test
    public void listPageShowsTheSingersOfTheReply() throws Exception {
        MockWebServer server = ServerStandIn.start();
        try {
            server.enqueue(new MockResponse().setBody(singers(7, 11, "Amy", 12, "Bob")));
            TalentListFragment page = showFirstListPage(server);

            RecyclerView grid = page.requireView().findViewById(R.id.recyclerview);
            assertEquals(Arrays.asList("Amy", "Bob"), texts(grid, R.id.nameTv));
        } finally {
            ServerStandIn.stop(server);
        }
    }

    @Test
    public void listPageLoadMoreAsksForThePageAfterTheFirst() throws Exception {
        MockWebServer server = ServerStandIn.start();
        // The first page's cache file is removed before the test and again after it, so the list
        // starts from the server's reply.
        String firstPageCache = app.util2.DataCacheUtil.INSTANCE.resolvePath("talent_big_show");
        app.util2.DataCacheUtil.INSTANCE.deleteFile(firstPageCache);
        try {
            server.enqueue(new MockResponse().setBody(singers(7, 11, "Amy", 12, "Bob")));
            // The second queued reply answers the load-more request, since MockWebServer serves
            // queued replies in order.
            server.enqueue(new MockResponse().setBody(singers(8, 13, "Cid", 14, "Dan")));
            TalentListFragment page = showFirstListPage(server);

            page.loadMore();
            // The next request is expected at page 1 and carries rank=7, the rank from the first
            // reply.
            assertEquals("/servlet/v5/GetIndexBigShot?page=1&rank=7", server.takeRequest(5, TimeUnit.SECONDS).getPath());
            RecyclerView grid = page.requireView().findViewById(R.id.recyclerview);
            // The adapter count must pass four before the rows are read, so that both pages'
            // singers are bound.
            ScreenTestSupport.until(() -> grid.getAdapter().getItemCount() > 4);
            assertEquals(Arrays.asList("Amy", "Bob", "Cid", "Dan"), texts(grid, R.id.nameTv));
        } finally {
            ServerStandIn.stop(server);
            app.util2.DataCacheUtil.INSTANCE.deleteFile(firstPageCache);
        }
    }

    @Test
    public void recommendPageShowsTheTabsOfTheSquareReplyAndKeepsTheAdverts() throws Exception {
        MockWebServer server = ServerStandIn.start();
        // CopyOnWriteArrayList lets requests be added to the list while the test's waits read it.
        List<okhttp3.mockwebserver.RecordedRequest> seen = new java.util.concurrent.CopyOnWriteArrayList<>();
        String adverts = "{\"o\":0,\"l\":[{\"title\":\"Ad 1\"},{\"title\":\"Ad 2\"}]}";
        // Routes each path to its own reply. The square reply lists three tabs, and the test
        // expects tabs only for Hot and Ranks, not for Other with an e2 of 3.
        ServerStandIn.answerByPath(server, seen, "/servlet/GetSquareInfo6", "{\"n\":5,\"e\":[{\"e1\":\"Hot\",\"e2\":-1},"
                + "{\"e1\":\"Ranks\",\"e2\":-2},{\"e1\":\"Other\",\"e2\":3}]}", "/api/v3/GetAdvertisingList", adverts);
        app.util2.DataCacheUtil.INSTANCE.deleteFile(app.util2.DataCacheUtil.INSTANCE.resolvePath("/talent/main_bang_v3"));
        try {
            NewTalentRecommendFragment page = new NewTalentRecommendFragment();
            show(page);
            com.google.android.material.tabs.TabLayout tabs = page.requireView().findViewById(R.id.tabLayout);
            // Waits for both the two tabs and the advert request, since the two loads finish
            // independently.
            ScreenTestSupport.until(() -> tabs.getTabCount() == 2 && ServerStandIn.first(seen, "/api/v3/GetAdvertisingList") != null);
            assertEquals("Hot", ((TextView) tabs.getTabAt(0).getCustomView().findViewById(R.id.tab_item_textview)).getText().toString());
            assertEquals("Ranks", ((TextView) tabs.getTabAt(1).getCustomView().findViewById(R.id.tab_item_textview)).getText().toString());
            assertTrue(ServerStandIn.first(seen, "/servlet/GetSquareInfo6").getPath().startsWith("/servlet/GetSquareInfo6?channel_id="));
            // The advert request is expected to send exactly type=0.
            assertEquals("type=0", ServerStandIn.sent(ServerStandIn.first(seen, "/api/v3/GetAdvertisingList")));
            // The advert reply may be written to its cache path after the request completes, so
            // the test waits for the file text before asserting it.
            ScreenTestSupport.until(() -> adverts.equals(app.util2.DataCacheUtil.INSTANCE.readText(app.util2.CacheKeys.AccountInfo.getTalentAdvertPath())));
            assertEquals(adverts, app.util2.DataCacheUtil.INSTANCE.readText(app.util2.CacheKeys.AccountInfo.getTalentAdvertPath()));
        } finally {
            ServerStandIn.stop(server);
            app.util2.DataCacheUtil.INSTANCE.deleteFile(app.util2.DataCacheUtil.INSTANCE.resolvePath("/talent/main_bang_v3"));
            app.util2.DataCacheUtil.INSTANCE.deleteFile(app.util2.CacheKeys.AccountInfo.getTalentAdvertPath());
        }
    }

    @Test
    public void recommendPageMoreButtonOpensTheMoreRanks() {
        ScreenTestSupport.allowNextStart();
        NewTalentRecommendFragment page = new NewTalentRecommendFragment();
        FragmentActivity activity = show(page);

        page.requireView().findViewById(R.id.ivMore).performClick();

        // getNextStartedActivity returns the intent the shadow recorded, so its target class name
        // can be checked without the activity being launched.
        assertEquals(TalentSelectionAndPetMoreBangActivity.class.getName(),
                Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
