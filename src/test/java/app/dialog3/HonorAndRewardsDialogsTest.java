/*
 * Drives four dialogs under Robolectric on a built activity: upgrade rewards, honor progress, gold
 * exchange and poster starring. The three network tests save account 1001 through AccountDbManager
 * and answer requests from an OkHttp MockWebServer. In finally they clear the current user, null
 * MessageManager's static instance by reflection and stop the server, so none of that state
 * reaches the next test. Callbacks write into one-element arrays because Java lambdas capture only
 * effectively final locals. The gold and star tests wait on those values through
 * ScreenTestSupport.until before reading the recorded requests.
 */
package app.dialog3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.TimeUnit;

import com.app.hero.ui.ScreenTestSupport;
import com.app.hero.ui.ServerStandIn;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import app.download2.AccountDbManager;

import android.app.Activity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.app.hero.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import app.data.model.Category;
import app.model3.LevelReward;
import app.model3.TrackInfo;

@RunWith(RobolectricTestRunner.class)
public class HonorAndRewardsDialogsTest {
    /**
     * JUnit creates a new test instance per method, so each test gets a fresh activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void upgradeRewardsShowTheCodeAndOneCellPerRewardAndTheButtonCloses() {
        TrackInfo info = new TrackInfo();
        info.setCode("LV9");
        ArrayList<LevelReward> ranges = new ArrayList<>();
        // Two ranges, with start 1 and 0 and end 50 each, make two reward cells.
        for (int kind : new int[] {1, 0}) {
            LevelReward r = new LevelReward();
            r.setStart(kind);
            r.setEnd(50);
            ranges.add(r);
        }
        info.setRanges(ranges);
        UpgradeRewardsDialog dialog = new UpgradeRewardsDialog(activity);
        dialog.setUpgradeInfo(info);
        dialog.show();

        assertEquals("Upgrade code: LV9", ((TextView) dialog.findViewById(R.id.tipsText)).getText().toString());
        // Two rewards show the second cell and hide the third.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.rewards2Layout).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.rewards3Layout).getVisibility());
        dialog.findViewById(R.id.getRewardsBtn).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void honorShowsTheEarnedStarsAndFillsTheBarsUpToThePartOne() {
        Category honor = new Category();
        honor.setName("Singer");
        honor.setUnit("Sing 10 songs");
        honor.setCount(2);
        honor.setPrice(0.4);
        ArrayList<Category> levels = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            Category level = new Category();
            level.setUnit("level " + (i + 1));
            levels.add(level);
        }
        honor.setChildren(levels);
        HonorDialog dialog = new HonorDialog(activity);
        dialog.setHonorInfo(honor);
        dialog.show();

        // tv_tip2 shows the honor's unit text, not its name.
        assertEquals("Sing 10 songs", ((TextView) dialog.findViewById(R.id.tv_tip2)).getText().toString());
        // With count 2 the second earned star shows, and the third star shows its unearned variant
        // iv_honor3_n instead.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.iv_honor2).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.iv_honor3).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.iv_honor3_n).getVisibility());
        // Worked through: with count 2 and price 0.4, the first bar is full at 100, the second
        // holds 0.4 × 100 = 40 and the third stays at 0.
        assertEquals(100, ((ProgressBar) dialog.findViewById(R.id.progressbar1)).getProgress());
        assertEquals(40, ((ProgressBar) dialog.findViewById(R.id.progressbar2)).getProgress());
        assertEquals(0, ((ProgressBar) dialog.findViewById(R.id.progressbar3)).getProgress());
    }

    @Test
    public void goldExchangeSendsTheAmountsAndClosesAndReloadsOnSuccess() throws Exception {
        // Account 1001 becomes the current user, whose id is sent in the exchange body.
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        int[] reloads = {0};
        MockWebServer server = ServerStandIn.start();
        try {
            // One queued reply answers the exchange request, after which the dialog calls the
            // reload callback.
            server.enqueue(new MockResponse().setBody("{\"o\":\"0\"}"));
            GoldLackDialog dialog = new GoldLackDialog(activity, () -> reloads[0]++);
            // Gold 30 and diamonds 5 are shown in the dialog and sent as the exchange amounts.
            dialog.setGoldCount(30);
            dialog.setDiamondCount(5);
            dialog.show();
            assertEquals("30", ((TextView) dialog.findViewById(R.id.goldNumIV)).getText().toString());
            assertEquals("5", ((TextView) dialog.findViewById(R.id.diamondNumIV)).getText().toString());
            dialog.findViewById(R.id.chBtn).performClick();
            // The test waits until the reload callback has run once before reading the request.
            ScreenTestSupport.until(() -> reloads[0] == 1);
            RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
            assertEquals("/api/v4/ExchangeCoin2", request.getPath());
            // The body is read as little-endian: 20 bytes, whose first 8 are not checked, then the
            // user id 1001 at offset 8, gold 30 at 12 and diamonds 5 at 16.
            ByteBuffer body = ByteBuffer.wrap(ServerStandIn.sentBytes(request)).order(ByteOrder.LITTLE_ENDIAN);
            assertEquals(20, body.capacity());
            assertEquals(1001, body.getInt(8));
            assertEquals(30, body.getInt(12));
            assertEquals(5, body.getInt(16));
            assertFalse(dialog.isShowing());
        } finally {
            // Cleanup runs even when an assertion fails, so a failed test leaves no current user
            // or MessageManager instance behind.
            AccountDbManager.getInstance().setCurrentUserId(null);
            org.robolectric.util.ReflectionHelpers.setStaticField(app.message2.MessageManager.class, "instance", null);
            ServerStandIn.stop(server);
        }
    }

    @Test
    public void starPostersShowTheRepliedPostersAndStarTheChosenOnesForTheSong() throws Exception {
        com.app.hero.ui.context.HeroApplication.getInstance().servicesEnabled = true;
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        MockWebServer server = ServerStandIn.start();
        // Replies are chosen by path, since the dialog sends several requests. GetPosterList gets
        // two posters, GetPaySecret gets the secret s3, and every other path gets one fixed short
        // body.
        server.setDispatcher(new okhttp3.mockwebserver.Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                if (path.startsWith("/api/v4/GetPosterList?")) {
                    // The reply's top-level 40 and 70 show in the diamond and coin views; Rose's 5
                    // and 2 show as its price and usable count.
                    return new MockResponse().setBody("{\"o\":0,\"b\":\"40\",\"c\":\"70\",\"a\":[{\"a1\":\"p1\",\"a2\":5,\"a3\":2,\"a4\":\"Rose\",\"a6\":1,\"a7\":\"120\"},"
                            + "{\"a1\":\"p2\",\"a2\":3,\"a3\":0,\"a4\":\"Lily\",\"a6\":0,\"a7\":\"60\"}]}");
                }
                return new MockResponse().setBody(path.startsWith("/api/v4/GetPaySecret") ? "{\"a\":\"s3\"}" : "{\"o\":0}");
            }
        });
        try {
            boolean[] retried = new boolean[1];
            StarPosterDialog dialog = new StarPosterDialog(activity, () -> retried[0] = true);
            // The song name is shown inside 《》, and the record id r9 is what the star request
            // sends.
            dialog.setSongInfo("Moon", "r9");
            dialog.show();
            android.widget.GridView grid = dialog.findViewById(R.id.gvPoster);
            // The grid has an adapter only once the poster list reply is handled.
            ScreenTestSupport.until(() -> grid.getAdapter() != null);
            assertEquals("40", ((TextView) dialog.findViewById(R.id.diamond_tv)).getText().toString());
            assertEquals("70", ((TextView) dialog.findViewById(R.id.coin_tv)).getText().toString());
            assertEquals("《Moon》", ((TextView) dialog.findViewById(R.id.song_name_tv)).getText().toString());
            assertEquals(2, grid.getAdapter().getCount());
            View rose = grid.getAdapter().getView(0, null, grid);
            assertEquals("5", ((TextView) rose.findViewById(R.id.ivPrice)).getText().toString());
            assertEquals("2", ((TextView) rose.findViewById(R.id.can_use_poster_num_tv)).getText().toString());

            // Adding Lily once sets the cost to its price of 3 and the times view to 1.
            grid.getAdapter().getView(1, null, grid).findViewById(R.id.add_poster_layout).performClick();
            assertEquals("3", ((TextView) dialog.findViewById(R.id.cost_coin_tv)).getText().toString());
            assertEquals("1", ((TextView) dialog.findViewById(R.id.star_song_time_tv)).getText().toString());
            dialog.findViewById(R.id.start_star_song_btn).performClick();
            // The callback passed to the constructor runs after the star request, so the test
            // waits for it.
            ScreenTestSupport.until(() -> retried[0]);
            RecordedRequest star = server.takeRequest(5, TimeUnit.SECONDS);
            // Requests queue in arrival order, so earlier ones such as the poster list and the pay
            // secret are skipped until AddStarRecord3.
            while (!star.getPath().equals("/servlet/v3/AddStarRecord3")) {
                star = server.takeRequest(5, TimeUnit.SECONDS);
            }
            // The form body carries user 1001 and record r9. It sends each chosen poster as its
            // name and count joined by a dash, here Lily-1, and the secret s3 as verifyCode.
            assertEquals("userId=1001&recordId=r9&posterIds=Lily-1&verifyCode=s3", ServerStandIn.sent(star));
            assertFalse(dialog.isShowing());
        } finally {
            ServerStandIn.stop(server);
            AccountDbManager.getInstance().setCurrentUserId(null);
            org.robolectric.util.ReflectionHelpers.setStaticField(app.message2.MessageManager.class, "instance", null);
        }
    }

    /** Starring a song that has no record id, with no current record to take one from, fails with a message instead of closing the app. */
    @Test
    public void starPostersWithNoRecordToStarFailWithAMessage() throws Exception {
        com.app.hero.ui.context.HeroApplication.getInstance().servicesEnabled = true;
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        // No current record, together with the null record id below, leaves the star request
        // without any record id.
        app.download2.RecordStore.getInstance().setCurrentRecord(null);
        MockWebServer server = ServerStandIn.start();
        server.setDispatcher(new okhttp3.mockwebserver.Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setBody(request.getPath().startsWith("/api/v4/GetPosterList?")
                        ? "{\"o\":0,\"b\":\"40\",\"c\":\"70\",\"a\":[{\"a1\":\"p2\",\"a2\":3,\"a3\":0,\"a4\":\"Lily\",\"a6\":0,\"a7\":\"60\"}]}"
                        : "{\"o\":0}");
            }
        });
        try {
            StarPosterDialog dialog = new StarPosterDialog(activity, () -> { });
            dialog.setSongInfo("Moon", null);
            dialog.show();
            android.widget.GridView grid = dialog.findViewById(R.id.gvPoster);
            ScreenTestSupport.until(() -> grid.getAdapter() != null);
            // Lily is added so that the start button has a poster to star.
            grid.getAdapter().getView(0, null, grid).findViewById(R.id.add_poster_layout).performClick();
            dialog.findViewById(R.id.start_star_song_btn).performClick();
            // The failure text is read from tips_msg in the latest toast's custom view; reaching
            // this line shows that the tap did not crash.
            assertEquals("星打失败", ((TextView) org.robolectric.shadows.ShadowToast.getLatestToast().getView().findViewById(R.id.tips_msg)).getText().toString());
        } finally {
            ServerStandIn.stop(server);
            AccountDbManager.getInstance().setCurrentUserId(null);
            org.robolectric.util.ReflectionHelpers.setStaticField(app.message2.MessageManager.class, "instance", null);
        }
    }
}
