/*
 * Robolectric tests for the screens around the live room: quick messages, the car market and
 * garage, auctions, the background and user choosers, the gift screen and its send dialog, room
 * info and search, favourites and footprints, the main room, and the screens that need the room's
 * engine. Network tests start a MockWebServer through ServerStandIn and feed it queued replies or
 * answer by path. They wait with ScreenTestSupport.until for the screen to fill, then check both
 * the request that went out and the rows that are shown. Shared state is put back in finally
 * blocks by the tests that set it: the signed-in account, LiveRoomManager's room and queue, the
 * OkeLive instance, the MessageManager flag and the gift list cache file. The private helpers read
 * titles, dialog texts and wheel rows, count loading dialogs, and build servers that answer by
 * path.
 */
package com.app.hero.ui.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.app.hero.ui.R;
import com.app.hero.ui.ScreenTestSupport;
import com.app.hero.ui.ServerStandIn;
import com.app.hero.ui.context.ActivityStackManager;
import com.app.hero.ui.context.HeroApplication;

import java.util.concurrent.TimeUnit;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.RecordedRequest;
import java.util.List;
import okhttp3.mockwebserver.SocketPolicy;
import com.app.hero.ui.page.live.ContainerActivity;
import com.app.hero.ui.page.live.LiveActivity;
import com.app.hero.ui.page.live.priority.PriorityActivity;
import com.app.hero.ui.page.live.utils.OkeLiveSdk;
import com.app.hero.ui.page.live.utils.UniversalResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import com.google.android.material.tabs.TabLayout;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;

import app.download2.AccountDbManager;
import app.gift2.BannerConfig;
import app.gift2.LinkItem;
import app.gift2.MediaRef;
import app.gift2.RoomDetail;
import app.gift2.SongInfo;
import app.gift2.SongInfo2;
import app.live2.LiveRoomManager;
import app.util2.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class LiveScreensTest {

    /**
     * JUnit calls this before every test method in the class.
     */
    @Before
    public void allowTheNextStart() {
        ScreenTestSupport.allowNextStart();
    }

    /**
     * An explicit intent for the given screen class, built on the application context so no
     * running activity is needed to create it.
     */
    private static Intent intent(Class<?> c) {
        return new Intent(RuntimeEnvironment.getApplication(), c);
    }

    /**
     * Reads the text of the screen's titleTV; on a screen without that view, getText is called on
     * null and the test ends in a NullPointerException.
     */
    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.titleTV)).getText().toString();
    }

    @Test
    public void quickMessageIsSavedAndReturnedInTheList() {
        AddLiveQuickMessageActivity activity = Robolectric.buildActivity(AddLiveQuickMessageActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.input_edit)).setText("Sing it again");
        // The counter shows 37 once the 13 characters of "Sing it again" are typed.
        assertEquals("37", ((TextView) activity.findViewById(R.id.words_limit_tv)).getText().toString());
        // Sending sets the result and finishes the screen; the checks below read both through the
        // shadow.
        activity.findViewById(R.id.send_Btn).performClick();

        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // The cast is unchecked; the loop ORs each match, so the typed message may sit anywhere in
        // the list among other saved messages.
        ArrayList<MediaRef> list = (ArrayList<MediaRef>) shadow.getResultIntent()
                .getSerializableExtra("CUSTOM_QUICK_MESSAGE_LIST");
        boolean found = false;
        for (MediaRef ref : list) {
            found |= "Sing it again".equals(ref.getTag());
        }
        assertTrue(found);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void titledScreensNameThemselves() {
        assertEquals("K歌房足迹", title(Robolectric.buildActivity(LiveFootprintActivity.class).setup().get()));
    }

    @Test
    public void carMarketListsTheOwnCarsOfTheReply() throws Exception {
        // Started before the screen is built, so the screen's first request finds it; stopped in
        // finally even when an assertion fails.
        MockWebServer server = ServerStandIn.start();
        try {
            // The only queued reply is a wallet object under "a" and two own cars under "b";
            // MockWebServer serves queued replies in order, so the first request gets it.
            server.enqueue(new MockResponse().setBody("{\"o\":\"0\",\"a\":{\"diamond\":5,\"userPoint\":7},"
                    + "\"b\":[{\"carName\":\"Red\",\"remainTime\":\"3 days\"},{\"carName\":\"Blue\",\"remainTime\":\"1 day\"}]}"));
            Activity activity = Robolectric.buildActivity(CarMarketActivity.class,
                    intent(CarMarketActivity.class).putExtra("INTENT_CAR_USER_ID", "2002")).setup().get();
            assertEquals(activity.getString(R.string.live_room_vip_car), title(activity));
            ListView list = activity.findViewById(R.id.lvContent);
            // ListView wraps its adapter in a HeaderViewListAdapter once it has header or footer
            // views; the wait ends only when that wrapper holds the screen's own adapter.
            ScreenTestSupport.until(() -> list.getAdapter() instanceof HeaderViewListAdapter
                    && ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() != null);
            // takeRequest waits up to five seconds; carUserId comes from the INTENT_CAR_USER_ID
            // extra, and more query parameters follow the "&".
            assertTrue(server.takeRequest(5, TimeUnit.SECONDS).getPath().startsWith("/main/car!getCarList.action?carUserId=2002&"));
            ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
            ArrayList<String> cars = new ArrayList<>();
            for (int i = 0; i < rows.getCount(); i++) {
                // The wrapped adapter mixes item types, and only SongInfo items are own-car rows;
                // passing null as convertView makes each call inflate a fresh row.
                if (rows.getItem(i) instanceof SongInfo) {
                    View row = rows.getView(i, null, list);
                    cars.add(((TextView) row.findViewById(R.id.tv_carName)).getText() + " "
                            + ((TextView) row.findViewById(R.id.tv_carTime)).getText());
                }
            }
            // The rows keep the order of the reply's "b" array: Red with "3 days", then Blue with
            // "1 day".
            assertEquals(java.util.Arrays.asList("Red 3 days", "Blue 1 day"), cars);
        } finally {
            ServerStandIn.stop(server);
        }
    }

    /** In one's own garage the car in use is the one the reply marks; tapping another asks the server to use it and moves the mark. */
    @Test
    public void ownGarageMovesTheCarInUseOnTheServersYes() throws Exception {
        // Stores account 1001 as the current user, matching the INTENT_CAR_USER_ID below so that
        // this is the user's own garage; signOut in finally undoes it.
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        MockWebServer server = ServerStandIn.start();
        try {
            // Filled from MockWebServer's dispatch thread while the test reads it, hence the
            // copy-on-write list.
            List<RecordedRequest> seen = new java.util.concurrent.CopyOnWriteArrayList<>();
            // Each path prefix is paired with its reply. The car list marks Blue (Id 502) as in
            // use and Red (Id 501) as not, and the use request is accepted with o 0.
            ServerStandIn.answerByPath(server, seen, "/main/car!getCarList.action", "{\"o\":\"0\",\"a\":{\"diamond\":5,\"userPoint\":7},\"b\":["
                    + "{\"carName\":\"Red\",\"carId\":\"31\",\"Id\":\"501\",\"isUsing\":\"0\",\"carUserId\":\"1001\"},"
                    + "{\"carName\":\"Blue\",\"carId\":\"32\",\"Id\":\"502\",\"isUsing\":\"1\",\"carUserId\":\"1001\"}]}",
                    "/main/car!setCarUsing.action", "{\"o\":0}");
            Activity activity = Robolectric.buildActivity(CarMarketActivity.class,
                    intent(CarMarketActivity.class).putExtra("INTENT_CAR_USER_ID", "1001")).setup().get();
            ListView list = activity.findViewById(R.id.lvContent);
            ScreenTestSupport.until(() -> list.getAdapter() instanceof HeaderViewListAdapter
                    && ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() != null);
            ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
            ArrayList<SongInfo> cars = new ArrayList<>();
            View red = null;
            for (int i = 0; i < rows.getCount(); i++) {
                if (rows.getItem(i) instanceof SongInfo) {
                    View row = rows.getView(i, null, list);
                    // Keeps the view of the first car row, Red, for the tap below.
                    red = red == null ? row : red;
                    cars.add((SongInfo) rows.getItem(i));
                }
            }
            // Before any tap, the in-use mark follows the reply's isUsing: "0" for Red and "1" for
            // Blue.
            assertTrue(!cars.get(0).getFavorite() && cars.get(1).getFavorite());

            // The tap asks the server to use Red; the wait ends once Red's own item is marked.
            red.findViewById(R.id.ll_main).performClick();
            ScreenTestSupport.until(() -> cars.get(0).getFavorite());
            RecordedRequest use = ServerStandIn.first(seen, "/main/car!setCarUsing.action");
            // Red's carId 31 and its row Id 501 go out as carId and userCarId in the form body,
            // and more fields follow the last "&".
            assertTrue(ServerStandIn.sent(use).startsWith("userId=1001&carId=31&userCarId=501&isUsing=0&"));
            // The mark has moved, leaving exactly one car in use.
            assertTrue(cars.get(0).getFavorite() && !cars.get(1).getFavorite());
            assertEquals(1, loadingCount(false)); // the loading dialog shown for the request is gone
            assertEquals(0, loadingCount(true));
        } finally {
            ServerStandIn.stop(server);
            ScreenTestSupport.signOut();
        }
    }

    /** A market car of the reply opens its buy dialog; buying asks the server, and a refusal shows the server's words (nothing is bought). */
    @Test
    public void marketCarPurchaseShowsTheServersRefusal() throws Exception {
        // Signed in as 1001 so that the purchase request carries that userId.
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        MockWebServer server = ServerStandIn.start();
        try {
            // No own cars under "b" and two market cars under "c": Gold with carId 41 and Silver
            // with carId 42.
            String market = "{\"o\":\"0\",\"a\":{\"diamond\":5,\"userPoint\":700},\"b\":[],\"c\":["
                    + "{\"carId\":\"41\",\"carName\":\"Gold\",\"needPoint\":300,\"dayOfTenancy\":\"30\"},"
                    + "{\"carId\":\"42\",\"carName\":\"Silver\",\"needPoint\":200,\"dayOfTenancy\":\"15\"}]}";
            List<RecordedRequest> buys = new java.util.concurrent.CopyOnWriteArrayList<>();
            server.setDispatcher(new Dispatcher() { // the purchase is refused; every other request gets the market
                @Override
                public MockResponse dispatch(RecordedRequest request) {
                    // Any path other than the purchase gets the market reply, so every list load
                    // sees the same cars.
                    if (!request.getPath().startsWith("/main/car!buyCar.action")) return new MockResponse().setBody(market);
                    // Purchase requests are recorded for the path check and refused with o 1 and
                    // the error text "Sold out".
                    buys.add(request);
                    return new MockResponse().setBody("{\"o\":1,\"error\":\"Sold out\"}");
                }
            });
            Activity activity = Robolectric.buildActivity(CarMarketActivity.class,
                    intent(CarMarketActivity.class).putExtra("INTENT_CAR_USER_ID", "1001")).setup().get();
            ListView list = activity.findViewById(R.id.lvContent);
            ScreenTestSupport.until(() -> list.getAdapter() instanceof HeaderViewListAdapter
                    && ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() != null);
            ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
            View pair = null;
            for (int i = 0; i < rows.getCount(); i++) {
                // Market rows hold an ArrayList of cars, one pair per row; the loop keeps the view
                // of the last such row, whose first slot shows Gold.
                pair = rows.getItem(i) instanceof ArrayList ? rows.getView(i, null, list) : pair;
            }
            assertEquals("Gold", ((TextView) pair.findViewById(R.id.tv_carName1)).getText().toString());

            pair.findViewById(R.id.ll_car1).performClick();
            // The tap on Gold's slot has opened the buy dialog, the latest dialog shown.
            android.app.Dialog buy = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            assertEquals("Gold", ((TextView) buy.findViewById(R.id.tv_carName)).getText().toString());
            // ll_buy sends the purchase request.
            buy.findViewById(R.id.ll_buy).performClick();
            // Three things must all hold: the purchase was recorded, a dialog newer than the buy
            // dialog is shown, and its texts include the server's words.
            ScreenTestSupport.until(() -> !buys.isEmpty() && org.robolectric.shadows.ShadowDialog.getLatestDialog() != buy
                    && viewTexts(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Sold out"));

            // Gold's carId 41 is bought with flag=1, and further parameters follow the last "&".
            assertTrue(buys.get(0).getPath().startsWith("/main/car!buyCar.action?userId=1001&carId=41&flag=1&"));
            android.app.Dialog refusal = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            assertTrue(viewTexts(refusal.getWindow().getDecorView()).contains("Sold out"));
            assertEquals(1, loadingCount(false)); // the loading dialog shown for the purchase is gone
            assertEquals(0, loadingCount(true));
        } finally {
            ServerStandIn.stop(server);
            ScreenTestSupport.signOut();
        }
    }

    /** How many loading dialogs were shown, or with onScreen how many still show. */
    private static long loadingCount(boolean onScreen) {
        // getShownDialogs lists every dialog Robolectric has seen shown, dismissed ones included,
        // so without onScreen the count covers dialogs that have already closed.
        return org.robolectric.shadows.ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof app.ui.dialog.LoadingProgressDialog && (!onScreen || d.isShowing())).count();
    }

    /**
     * Flattens a view tree into one string for contains checks. A TextView, including subclasses
     * such as Button and EditText, yields its own text. A group yields each child's string
     * followed by '|'. Example: a group holding TextViews "Gold" and "Buy" gives "Gold|Buy|".
     */
    private static String viewTexts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder texts = new StringBuilder();
        // A view that is neither a TextView nor a group falls through and yields an empty string.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.append(viewTexts(((ViewGroup) view).getChildAt(i))).append('|');
            }
        }
        return texts.toString();
    }

    @Test
    public void saleStarListsTheSingersOfTheReply() throws Exception {
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        MockWebServer server = ServerStandIn.start();
        try {
            // Two users whose price and assets are JSON numbers; the rows show them as text.
            server.enqueue(new MockResponse().setBody("{\"o\":\"0\",\"users\":[{\"userName\":\"Amy\",\"price\":50,\"assets\":900},"
                    + "{\"userName\":\"Bob\",\"price\":20,\"assets\":300}]}"));
            Activity activity = Robolectric.buildActivity(LiveRoomSaleStarActivity.class).setup().get();
            assertEquals(activity.getString(R.string.live_room_sale_star_select), title(activity));
            ListView list = activity.findViewById(R.id.lvContent);
            ScreenTestSupport.until(() -> list.getAdapter() != null);
            // The only request; its form body holds nothing but the signed-in user's id.
            RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
            assertEquals("/servlet/MyAuction", request.getPath());
            assertEquals("userId=1001", ServerStandIn.sent(request));
            // Two rows, one for each user, in the reply's order.
            assertEquals(2, list.getAdapter().getCount());
            View row = list.getAdapter().getView(0, null, list);
            assertEquals("Amy", ((TextView) row.findViewById(R.id.tv_auction_name)).getText().toString());
            assertEquals("50", ((TextView) row.findViewById(R.id.tv_auction_price)).getText().toString());
            assertEquals("900", ((TextView) row.findViewById(R.id.tv_auction_assets)).getText().toString());
        } finally {
            ServerStandIn.stop(server);
            // Clears the current user that saveAccountBasic set above.
            AccountDbManager.getInstance().setCurrentUserId(null);
        }
    }

    @Test
    public void carMarketShowsTheFailureOfABrokenConnection() throws Exception {
        MockWebServer server = ServerStandIn.start();
        try {
            // DISCONNECT_AT_START closes the socket as soon as the client connects, so the
            // screen's request fails without any reply.
            server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START));
            // Built with no INTENT_CAR_USER_ID extra.
            Activity activity = Robolectric.buildActivity(CarMarketActivity.class).setup().get();
            TextView error = activity.findViewById(R.id.tvError);
            // Waits until the error view has any text, then checks that it is the get-data failure
            // string.
            ScreenTestSupport.until(() -> error.getText().length() > 0);
            assertEquals(activity.getString(R.string.get_data_fail), error.getText().toString());
        } finally {
            ServerStandIn.stop(server);
        }
    }

    @Test
    public void backgroundGridListsTheGivenImagesAfterTheBlankOne() {
        // Two images given by relative url, a.jpg and b.jpg, with the front url passed as a
        // separate extra.
        ArrayList<LinkItem> images = new ArrayList<>();
        for (String url : new String[] {"a.jpg", "b.jpg"}) {
            LinkItem item = new LinkItem();
            item.url = url;
            images.add(item);
        }
        ChooseBackgroundImageActivity activity = Robolectric.buildActivity(ChooseBackgroundImageActivity.class,
                intent(ChooseBackgroundImageActivity.class).putExtra("backgroundFrontUrl", "http://bg.example/")
                        .putExtra("backgroundList", images)).setup().get();
        // Three cells: the blank item first, then the two images.
        assertEquals(3, ((GridView) activity.findViewById(R.id.background_gridview)).getAdapter().getCount());
    }

    /** The blank item asks for a reset of the background; tapping an image still to be downloaded leaves that choice as it is. */
    @Test
    public void blankBackgroundStaysAResetWhileAnotherImageDownloads() throws Exception {
        MockWebServer server = ServerStandIn.start();
        try {
            LinkItem image = new LinkItem();
            image.url = "a.jpg";
            // A single image, a.jpg, whose front url is the local server's root.
            ArrayList<LinkItem> images = new ArrayList<>(java.util.Collections.singletonList(image));
            ActivityController<ChooseBackgroundImageActivity> screen = Robolectric.buildActivity(ChooseBackgroundImageActivity.class,
                    intent(ChooseBackgroundImageActivity.class).putExtra("backgroundType", 0)
                            .putExtra("backgroundFrontUrl", server.url("/").toString()).putExtra("backgroundList", images)).setup();
            GridView grid = screen.get().findViewById(R.id.background_gridview);
            // Position 0 is the blank item, which chooses a reset of the background.
            grid.performItemClick(null, 0, 0);
            // Position 1 is a.jpg, which has not been downloaded yet; the reset chosen before must
            // survive this tap.
            grid.performItemClick(null, 1, 1);
            // The top-right button confirms the choice and sets the result read below.
            screen.get().findViewById(R.id.topRightLayout).performClick();
            assertTrue(shadowOf(screen.get()).getResultIntent().getBooleanExtra("reset", false));
            // The screen is destroyed through the controller without a finish call.
            screen.destroy();
        } finally {
            ServerStandIn.stop(server);
        }
    }

    @Test
    public void chooserTitlesFollowTheMode() {
        // KEY_TYPE 2 selects the chorus-users title.
        LiveChorusChooseActivity chorus = Robolectric.buildActivity(LiveChorusChooseActivity.class,
                intent(LiveChorusChooseActivity.class).putExtra("KEY_TYPE", 2)).setup().get();
        assertEquals(chorus.getString(R.string.live_chorus_users), title(chorus));

        // Built with no extras; the tip about the most link-mic users is shown.
        LiveLinkMicrophoneChooseActivity mic = Robolectric.buildActivity(LiveLinkMicrophoneChooseActivity.class)
                .setup().get();
        assertEquals(mic.getString(R.string.live_link_microphone_sel_users), title(mic));
        assertEquals(View.VISIBLE, mic.findViewById(R.id.tv_max_lm_num_tip).getVisibility());
    }

    /** The room friends screen opens the gift screen for a user as its user card does; its title names the user, its tabs and grid hold the gifts of the gift list reply. */
    @Test
    public void giftScreenListsTheGiftsOfTheGiftListReply() throws Exception {
        // The gift list cache file is deleted before and after the test, so no list left on disk
        // by another run can stand in for the reply.
        java.io.File cache = new java.io.File(app.util2.CacheKeys.giftListCacheKey());
        cache.delete();
        MockWebServer server = ServerStandIn.start();
        List<RecordedRequest> seen = new java.util.concurrent.CopyOnWriteArrayList<>();
        // Two gifts, g1 Rose and g2 Crown, and one tab "Hot" listing "g1|g2"; answerByPath records
        // each request in seen.
        ServerStandIn.answerByPath(server, seen, "/api/v4/GetGiftList2", "{\"o\":0,\"a\":[{\"a1\":\"g1\",\"a2\":\"Rose\",\"a4\":10},"
                + "{\"a1\":\"g2\",\"a2\":\"Crown\",\"a4\":99}],\"e\":[{\"e1\":\"Hot\",\"e2\":\"g1|g2\",\"e3\":1}]}");
        RoomDetail room = new RoomDetail();
        // sourceKey 2002 is the room id that the gift list request sends as room_id.
        room.sourceKey = "2002";
        // The friends screen is built with the room, so it opens the gift screen as its user card
        // does.
        LiveKFriendActivity friends = Robolectric.buildActivity(LiveKFriendActivity.class,
                intent(LiveKFriendActivity.class).putExtra("INTENT_ROOM_INFO", room)).setup().get();
        // Asks for the gift screen of user 42 named Mia; getNextStartedActivity below hands over
        // the intent that this started.
        friends.onRecord("42", "Mia", 0);
        ActivityController<LiveGiftTypeActivity> screen = Robolectric.buildActivity(LiveGiftTypeActivity.class,
                shadowOf(friends).getNextStartedActivity()).setup();
        try {
            ViewPager pages = screen.get().findViewById(R.id.livegiftvp);
            // The pager's adapter appears once the gift list reply has been applied.
            ScreenTestSupport.until(() -> pages.getAdapter() != null);

            // The user text ends with a space and the name passed to onRecord.
            assertTrue(((TextView) screen.get().findViewById(R.id.userTv)).getText().toString().endsWith(" Mia"));
            assertTrue(ServerStandIn.first(seen, "/api/v4/GetGiftList2").getPath().contains("&room_id=2002"));
            assertEquals(2, pages.getAdapter().getCount()); // the reply's tab and the frequently sent gifts
            GridView hot = (GridView) pages.getChildAt(0); // the first page, laid out by the pager
            assertEquals(2, hot.getAdapter().getCount());
            // Crown sits at index 1 because it is second in the tab's "g1|g2" list.
            assertEquals("Crown", ((TextView) hot.getAdapter().getView(1, null, hot).findViewById(R.id.tvName)).getText().toString());
            assertEquals(2, ((androidx.recyclerview.widget.RecyclerView) screen.get().findViewById(R.id.gifttaballRecyclerView)).getAdapter().getItemCount());
        } finally {
            // The controller takes the gift screen through pause, stop and destroy; the friends
            // screen is left as it is.
            screen.pause().stop().destroy();
            ServerStandIn.stop(server);
            cache.delete();
        }
    }

    /**
     * Signed in, the gift screen asks for the user's lucky stars and free gifts: the lucky-star gift shows the stars and
     * progress of the star reply, and a gift's send dialog the free gifts of the count reply.
     */
    @Test
    public void giftScreenShowsTheLuckyStarsAndFreeGiftsOfTheReplies() throws Exception {
        java.io.File cache = new java.io.File(app.util2.CacheKeys.giftListCacheKey());
        cache.delete();
        // Signed in as 1001, so the star and free-gift requests are made for that user.
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        MockWebServer server = ServerStandIn.start();
        List<RecordedRequest> seen = new java.util.concurrent.CopyOnWriteArrayList<>();
        // Star (g2) is the lucky-star gift and has 10 under a15; the star reply has a1 3 and a2 4;
        // the count reply carries c_2 7.
        ServerStandIn.answerByPath(server, seen, "/api/v4/GetGiftList2", "{\"o\":0,\"a\":[{\"a1\":\"g1\",\"a2\":\"Rose\",\"a4\":10},"
                + "{\"a1\":\"g2\",\"a2\":\"Star\",\"a11\":1,\"a13\":\"lucky\",\"a15\":10}],\"e\":[{\"e1\":\"Hot\",\"e2\":\"g1|g2\",\"e3\":1}]}",
                "/servlet/v5/GetEnjoyInfo", "{\"a1\":3,\"a2\":4}", "/GetFreeGiftCount", "{\"o\":0,\"a\":1,\"b\":2,\"c\":3,\"c_2\":7}");
        RoomDetail room = new RoomDetail();
        room.sourceKey = "2002";
        LiveKFriendActivity friends = Robolectric.buildActivity(LiveKFriendActivity.class,
                intent(LiveKFriendActivity.class).putExtra("INTENT_ROOM_INFO", room)).setup().get();
        friends.onRecord("42", "Mia", 0);
        ActivityController<LiveGiftTypeActivity> screen = Robolectric.buildActivity(LiveGiftTypeActivity.class,
                shadowOf(friends).getNextStartedActivity()).setup();
        try {
            ViewPager pages = screen.get().findViewById(R.id.livegiftvp);
            // The wait also covers MessageManager's flag for user 1001 reaching 7, the c_2 of the
            // count reply, so that reply is known to be applied before the checks.
            ScreenTestSupport.until(() -> pages.getAdapter() != null && app.message2.MessageManager.getInstance().getFlag("1001") == 7);
            // Both requests are GETs with only userId in the query.
            assertEquals("/servlet/v5/GetEnjoyInfo?userId=1001", ServerStandIn.first(seen, "/servlet/v5/GetEnjoyInfo").getPath());
            assertEquals("/GetFreeGiftCount?userId=1001", ServerStandIn.first(seen, "/GetFreeGiftCount").getPath());
            GridView hot = (GridView) pages.getChildAt(0);
            View star = hot.getAdapter().getView(1, null, hot);
            // Worked values: a1 3 of the star reply shows as "x3", and a2 4 over the star gift's
            // a15 10 shows as "4/10".
            assertEquals("x3", ((TextView) star.findViewById(R.id.honorCountView)).getText().toString());
            assertEquals("4/10", ((TextView) star.findViewById(R.id.honorProgressView)).getText().toString());
            // Tapping Rose's cell opens its send dialog; the idle lets the dialog be shown before
            // it is read.
            hot.getAdapter().getView(0, null, hot).findViewById(R.id.llGift).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            android.app.Dialog send = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            // The free-gift count 7 is the c_2 of the count reply.
            assertEquals("7", ((TextView) send.findViewById(R.id.welfareCountTv)).getText().toString());
        } finally {
            screen.pause().stop().destroy();
            // Puts the flag back to 0, so a later wait on it cannot pass early.
            app.message2.MessageManager.getInstance().setFlag("1001", 0);
            ServerStandIn.stop(server);
            cache.delete();
            AccountDbManager.getInstance().setCurrentUserId(null);
        }
    }

    /**
     * Joins the text of each child row of the wheel with single spaces, with no space before the
     * first row. Example: rows "3", "5" and "10" give "3 5 10".
     */
    private static String wheelRows(ViewGroup wheel) {
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < wheel.getChildCount(); i++) {
            rows.append(i == 0 ? "" : " ").append(((TextView) wheel.getChildAt(i).findViewById(R.id.textView)).getText());
        }
        return rows.toString();
    }

    /** The send dialog's count wheel shows the counts around its current one; a tapped count, confirmed, is the count that the gift is sent with. */
    @Test
    public void giftCountWheelShowsItsCountsAndATappedOneIsTheCountSent() throws Exception {
        java.io.File cache = new java.io.File(app.util2.CacheKeys.giftListCacheKey());
        cache.delete();
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        MockWebServer server = ServerStandIn.start();
        List<RecordedRequest> seen = new java.util.concurrent.CopyOnWriteArrayList<>();
        // A single gift with id "7" in the single tab; the send request is refused with o 1 and
        // the words "Gifts are paused".
        ServerStandIn.answerByPath(server, seen, "/api/v4/GetGiftList2", "{\"o\":0,\"a\":[{\"a1\":\"7\",\"a2\":\"Rose\",\"a4\":10}],"
                + "\"e\":[{\"e1\":\"Hot\",\"e2\":\"7\",\"e3\":1}]}", "/api/v4/GiveUserGift3", "{\"o\":1,\"m\":\"Gifts are paused\"}");
        RoomDetail room = new RoomDetail();
        room.sourceKey = "2002";
        LiveKFriendActivity friends = Robolectric.buildActivity(LiveKFriendActivity.class,
                intent(LiveKFriendActivity.class).putExtra("INTENT_ROOM_INFO", room)).setup().get();
        friends.onRecord("42", "Mia", 0);
        ActivityController<LiveGiftTypeActivity> screen = Robolectric.buildActivity(LiveGiftTypeActivity.class,
                shadowOf(friends).getNextStartedActivity()).setup();
        try {
            ViewPager pages = screen.get().findViewById(R.id.livegiftvp);
            ScreenTestSupport.until(() -> pages.getAdapter() != null);
            GridView hot = (GridView) pages.getChildAt(0);
            hot.getAdapter().getView(0, null, hot).findViewById(R.id.llGift).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            android.app.Dialog send = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            // clickNumView opens the count picker, which becomes the latest dialog.
            send.findViewById(R.id.clickNumView).performClick();
            android.app.Dialog picker = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            ViewGroup wheel = picker.findViewById(R.id.wheelView);
            // The wheel shows three rows around its current count.
            assertEquals("3 5 10", wheelRows(wheel));
            // Tapping the third row, 10, makes it current, and the rows move one step on to "5 10
            // 18".
            wheel.getChildAt(2).performClick();
            assertEquals("5 10 18", wheelRows(wheel));
            // rightBtn confirms 10 as the count, and giveTv then sends the gift with it.
            picker.findViewById(R.id.rightBtn).performClick();
            send.findViewById(R.id.giveTv).performClick();
            // The refusal toast shows that the send request has been answered.
            ScreenTestSupport.until(() -> org.robolectric.shadows.ShadowToast.getLatestToast() != null);
            // the binary body: platform, sender, receiver, gift and gift type, then the count
            java.nio.ByteBuffer body = java.nio.ByteBuffer.wrap(ServerStandIn.sentBytes(ServerStandIn.first(seen, "/api/v4/GiveUserGift3")))
                    .order(java.nio.ByteOrder.LITTLE_ENDIAN);
            // Skips the first 20 bytes; the next four, read little-endian, are the count, here the
            // 10 chosen on the wheel.
            body.position(20);
            assertEquals(10, body.getInt());
        } finally {
            screen.pause().stop().destroy();
            ServerStandIn.stop(server);
            cache.delete();
            AccountDbManager.getInstance().setCurrentUserId(null);
        }
    }

    @Test
    public void kFriendSongButtonOpensTheSongScreenOfAPlainRoom() {
        LiveKFriendActivity activity = Robolectric.buildActivity(LiveKFriendActivity.class,
                intent(LiveKFriendActivity.class).putExtra("INTENT_ROOM_INFO", new RoomDetail())).setup().get();
        // The top-right button starts the song screen and passes IS_LIVE_ROOM as true.
        activity.findViewById(R.id.topRightLayout).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LiveRoomKsongActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("IS_LIVE_ROOM", false));
    }

    @Test
    public void photoViewerOpensTheGalleryAtTheTappedPhoto() {
        // Three photos with distinct urls, 0.jpg to 2.jpg.
        ArrayList<BannerConfig> photos = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            BannerConfig photo = new BannerConfig();
            photo.url = "http://img.example/" + i + ".jpg";
            photos.add(photo);
        }
        LivePrivateChatPhotoActivity activity = Robolectric.buildActivity(LivePrivateChatPhotoActivity.class,
                intent(LivePrivateChatPhotoActivity.class).putExtra("images", photos).putExtra("position", 1))
                .setup().get();
        // Two seconds of looper time let the gallery's delayed setup run before the pager is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ViewPager pager = activity.findViewById(R.id.gallery01);
        assertEquals(3, pager.getAdapter().getCount());
        // The pager opens on the "position" extra, 1, not on the first photo.
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void roomSearchCloseButtonLeaves() {
        LiveRoomFindActivity activity = Robolectric.buildActivity(LiveRoomFindActivity.class).setup().get();
        // The close button finishes the screen.
        activity.findViewById(R.id.close_room_layout).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void roomInfoShowsTheFamilyRoomNameAndId() {
        // A room with the family name, group id 1234 and columns 2, passed in as INTENT_DATA.
        RoomDetail room = new RoomDetail();
        room.columns = 2;
        room.valueText = "Night Singers";
        room.groupId = 1234;
        LiveRoomInfoActivity activity = Robolectric.buildActivity(LiveRoomInfoActivity.class,
                intent(LiveRoomInfoActivity.class).putExtra("INTENT_DATA", room)).setup().get();
        assertEquals("Night Singers", ((TextView) activity.findViewById(R.id.tvRoomName)).getText().toString());
        // The id view puts "ID:" before the room's groupId.
        assertEquals("ID:1234", ((TextView) activity.findViewById(R.id.tvRoomId)).getText().toString());
        assertEquals(View.VISIBLE, ((Button) activity.findViewById(R.id.enterFamilyBtn)).getVisibility());
    }

    /** Opened without a room, the screen still starts and shows no enter-family button. */
    @Test
    public void roomInfoWithoutARoomOpensWithoutTheFamilyButton() {
        LiveRoomInfoActivity activity = Robolectric.buildActivity(LiveRoomInfoActivity.class,
                intent(LiveRoomInfoActivity.class)).setup().get();
        // With no INTENT_DATA, the enter-family button is gone.
        assertEquals(View.GONE, ((Button) activity.findViewById(R.id.enterFamilyBtn)).getVisibility());
    }

    /** A tapped manager's card opens on the name the grid knows and fills from the room member reply. */
    @Test
    public void tappingAManagerShowsTheirCardFromTheMemberReply() throws Exception {
        RoomDetail room = new RoomDetail();
        room.groupId = 1234;
        LiveRoomInfoActivity activity = Robolectric.buildActivity(LiveRoomInfoActivity.class,
                intent(LiveRoomInfoActivity.class).putExtra("INTENT_DATA", room)).setup().get();
        // The server starts after the screen is built and holds one queued reply, which the member
        // request takes.
        MockWebServer server = ServerStandIn.start();
        try {
            server.enqueue(new MockResponse().setBody("{\"o\":\"0\",\"b\":\"Mia Lane\",\"kgId\":\"K77\",\"c\":\"1\"}"));
            // Opens the card for user 77 with the name "Mia" that the grid already knows.
            activity.onMemberClick("77", "Mia");
            shadowOf(Looper.getMainLooper()).idle();
            // The card is a fragment in the screen's support manager; the first UserInfoDialog
            // found there is used.
            app.dialog2.UserInfoDialog card = (app.dialog2.UserInfoDialog) activity.getSupportFragmentManager().getFragments()
                    .stream().filter(f -> f instanceof app.dialog2.UserInfoDialog).findFirst().get();
            TextView name = card.requireView().findViewById(R.id.userNameTxt);
            // The wait ends when the reply's "b" replaces the known name.
            ScreenTestSupport.until(() -> "Mia Lane".contentEquals(name.getText()));

            // cur_user_id may hold any value; user_id is the tapped user and room_id the room's
            // groupId 1234.
            assertTrue(server.takeRequest(5, TimeUnit.SECONDS).getPath().matches("/api/v4/GetRoomMemberInfo\\?cur_user_id=.*&user_id=77&room_id=1234"));
            assertEquals("Mia Lane", name.getText().toString());
            // The reply's kgId shows in the id view.
            assertEquals("K77", ((TextView) card.requireView().findViewById(R.id.userIDTxt)).getText().toString());
        } finally {
            ServerStandIn.stop(server);
        }
    }

    @Test
    public void roomSearchKeepsAWholeNameAndSearchesOnTheKeyboardKey() {
        LiveRoomFindActivity activity = Robolectric.buildActivity(LiveRoomFindActivity.class).setup().get();
        EditText query = activity.findViewById(R.id.queryEdit);

        // A name with a space stays whole in the field.
        query.setText("Night songs");

        assertEquals("Night songs", query.getText().toString());
        // The keyboard shows a search key for the field.
        assertEquals(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH, query.getImeOptions());
    }

    /** A submitted keyword posts the family room search and lists each room of the reply by its name and head count. */
    @Test
    public void roomSearchListsTheFamilyRoomsOfTheReply() throws Exception {
        LiveRoomFindActivity activity = Robolectric.buildActivity(LiveRoomFindActivity.class).setup().get();
        MockWebServer server = ServerStandIn.start();
        try {
            java.util.List<RecordedRequest> seen = new java.util.concurrent.CopyOnWriteArrayList<>();
            // Two rooms: 501 Night Singers with "d" 12, and 502 Night Owls with "d" 3.
            ServerStandIn.answerByPath(server, seen, "/servlet/SearchFamilyRoom", "{\"o\":\"0\",\"r\":["
                    + "{\"a\":\"501\",\"b\":\"Night Singers\",\"c\":\"c1.jpg\",\"d\":\"12\",\"f\":\"1\"},"
                    + "{\"a\":\"502\",\"b\":\"Night Owls\",\"c\":\"c2.jpg\",\"d\":\"3\",\"f\":\"0\"}]}");
            ((EditText) activity.findViewById(R.id.queryEdit)).setText("Night");
            // A tap on the field's left drawable submits the keyword.
            activity.onDrawableClick(com.app.hero.ui.customview.DrawableClickListener.DrawableClickEvent.LEFT);
            se.emilsjolander.stickylistheaders.StickyListHeadersListView list = activity.findViewById(R.id.listview);
            // The wait needs both two rows and a SongDetail, the item type of the reply's rooms,
            // at position 0.
            ScreenTestSupport.until(() -> list.getAdapter().getCount() == 2
                    && list.getAdapter().getItem(0) instanceof app.emoji.bean.SongDetail);

            // The keyword goes in a form body with page 1 and a page size of 20.
            assertEquals("word=Night&page=1&pagesize=20",
                    ServerStandIn.sent(ServerStandIn.first(seen, "/servlet/SearchFamilyRoom")));
            for (int i = 0; i < 2; i++) {
                // The sticky-header list's wrapped ListView serves as the row's parent.
                View row = list.getAdapter().getView(i, null, list.getWrappedList());
                assertEquals(i == 0 ? "Night Singers" : "Night Owls", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
                // The head count fills the person format: "12" for row 0 and "3" for row 1.
                assertEquals(String.format(activity.getString(R.string.person), i == 0 ? "12" : "3"),
                        ((TextView) row.findViewById(R.id.tv_curNum)).getText().toString());
            }
        } finally {
            ServerStandIn.stop(server);
        }
    }

    @Test
    public void liveRoomStoresTheDayOfAnOnlineRewardSignIn() {
        // as after the user agreed to the terms; before that, preferences are inert
        HeroApplication.getInstance().servicesEnabled = true;
        ActivityController<LiveMainActivity> room = Robolectric.buildActivity(LiveMainActivity.class,
                intent(LiveMainActivity.class).putExtra("INTENT_DATA", "1001")).setup();
        // The "signInKRoom" broadcast reaches the room's receiver once the looper idles.
        room.get().sendBroadcast(new Intent("signInKRoom"));
        shadowOf(Looper.getMainLooper()).idle();

        // The stored value is today's date as yyyyMMdd under the online-reward key.
        assertEquals(new SimpleDateFormat("yyyyMMdd").format(new Date()),
                PrefsHelper.getStringPref(room.get().getString(R.string.SP_KEY_ONLINE_REWARD_ICON_LAYOUT), null));

        // leaving resets the song views to "no song" and takes the room off the activity stack
        room.get().finish();
        assertEquals(room.get().getString(R.string.live_room_no_song),
                ((TextView) room.get().findViewById(R.id.tvSongName)).getText().toString());
        room.pause().stop().destroy();
        // After destroy, the activity stack no longer holds a live main activity.
        assertNull(ActivityStackManager.getInstance().getLiveMainActivity());
    }

    @Test
    public void linkMicTabShowsItsHeadPageAfterTheSwitch() {
        HeroApplication.getInstance().servicesEnabled = true;
        ActivityController<LiveMainActivity> room = Robolectric.buildActivity(LiveMainActivity.class,
                intent(LiveMainActivity.class).putExtra("INTENT_DATA", "1001")).setup();
        try {
            // Tab 5 is the link-mic tab; the idle runs its delayed posts that fall due within 300
            // ms.
            room.get().switchTab(5);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

            assertEquals(View.VISIBLE, room.get().findViewById(R.id.fragment_tab_head_view).getVisibility());
            // The head slot is read through the framework fragment manager, not the support one.
            assertTrue(room.get().getFragmentManager().findFragmentById(R.id.fragment_tab_head) instanceof LinkMicrophoneFragment);
        } finally {
            room.get().finish();
            room.pause().stop().destroy();
        }
    }

    /**
     * The room's scoreboard opens collapsed under its tag; the lead-sing settings panel fades in over the room; the
     * more-menu counts down the promotion time of the server's reply in its text.
     */
    @Test
    public void roomScoreboardSingSettingsAndMenuCountdownShow() throws Exception {
        HeroApplication.getInstance().servicesEnabled = true;
        MockWebServer server = ServerStandIn.start();
        // Answers {"time":90} for the ad expiry request and an empty body for everything else.
        server.setDispatcher(new okhttp3.mockwebserver.Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setBody(request.getPath().startsWith("/servlet/v5/GetRoomAdExpiredTime") ? "{\"time\":90}" : "");
            }
        });
        ActivityController<LiveMainActivity> room = Robolectric.buildActivity(LiveMainActivity.class,
                intent(LiveMainActivity.class).putExtra("INTENT_DATA", "1001")).setup();
        try {
            LiveMainActivity activity = room.get();
            // showScoreboard is private, so it is called by reflection.
            ReflectionHelpers.callInstanceMethod(activity, "showScoreboard");
            assertEquals(View.VISIBLE, activity.findViewById(R.id.scoreboard_dialog).getVisibility());
            assertEquals("计分板", ((TextView) activity.findViewById(R.id.scoreboard_tag)).getText().toString());

            View settings = activity.findViewById(R.id.live_guide_sing_settings_dialog_root);
            assertEquals(View.GONE, settings.getVisibility());
            // ClassParameter names each parameter's type, which reflection needs to find the
            // private method taking a string and the panel root.
            ReflectionHelpers.callInstanceMethod(activity, "showSingSettingsDialog",
                    ReflectionHelpers.ClassParameter.from(String.class, "9"), ReflectionHelpers.ClassParameter.from(View.class, settings));
            // Two seconds of looper time cover the fade-in before the visibility is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertEquals(View.VISIBLE, settings.getVisibility());

            // A menu built over the room with an empty item list and shown for id "1001".
            app.dialog2.MoreMenuDialog menu = new app.dialog2.MoreMenuDialog(activity, activity, new java.util.ArrayList<>());
            menu.show("1001");
            // The menu's root view is read from its private dialogView field.
            View countdown = ReflectionHelpers.<View>getField(menu, "dialogView").findViewById(R.id.countDownLayout);
            TextView time = countdown.findViewById(R.id.countDownTxt);
            // Worked value: 90 seconds shows as 00:01:30 and stays within "00:01:" for the next 30
            // seconds of the countdown.
            ScreenTestSupport.until(() -> time.getText().toString().contains("00:01:")); // its timer ticks once a second of real time
            assertEquals(View.VISIBLE, countdown.getVisibility());
            assertTrue(time.getText().toString().contains("00:01:"));
            boolean asked = false;
            // Drains every request recorded so far; the expiry request must carry familyId=1001,
            // the id given to show.
            for (int i = server.getRequestCount(); i > 0; i--) {
                RecordedRequest request = server.takeRequest();
                asked |= request.getPath().equals("/servlet/v5/GetRoomAdExpiredTime") && ServerStandIn.sent(request).equals("familyId=1001");
            }
            assertTrue(asked);
            // The menu is released before the room is finished.
            menu.release();
        } finally {
            room.get().finish();
            room.pause().stop().destroy();
            ServerStandIn.stop(server);
        }
    }

    /** The wait-to-sing dialog, shown over the room as the room manager shows it, counts down in its time text beside its two buttons. */
    @Test
    public void waitSongDialogCountsDownOverTheRoom() {
        HeroApplication.getInstance().servicesEnabled = true;
        ActivityController<LiveMainActivity> room = Robolectric.buildActivity(LiveMainActivity.class,
                intent(LiveMainActivity.class).putExtra("INTENT_DATA", "1001")).setup();
        try {
            app.imageloader.ImageLoaderConfig.attach(room.get()); // the image pipeline, as the figure screen sets it up
            // The dialog is built on the room activity and shown directly.
            app.dialog2.WaitSongDialog wait = new app.dialog2.WaitSongDialog(room.get());
            wait.show();
            shadowOf(Looper.getMainLooper()).idle();
            // The time text holds digits only.
            assertTrue(((TextView) wait.findViewById(R.id.tvTime)).getText().toString().matches("\\d+"));
            // Both buttons carry click listeners.
            assertTrue(wait.findViewById(R.id.llStartSong).hasOnClickListeners() && wait.findViewById(R.id.llGiveUpSong).hasOnClickListeners());
            wait.dismiss();
        } finally {
            room.get().finish();
            room.pause().stop().destroy();
        }
    }

    /** The live room, opened as the song queue opens it, stops at the live engine's licence check (no native library). */
    @Test
    public void liveRoomStopsAtTheEngineLicenceCheck() {
        // CLEAR_TOP with SINGLE_TOP reuses an existing instance of the screen and clears the
        // activities above it.
        Intent open = intent(LiveActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        try {
            // The native verifyAuthKey has no library to bind to, so setup ends in an
            // UnsatisfiedLinkError.
            UnsatisfiedLinkError stop = assertThrows(UnsatisfiedLinkError.class,
                    () -> Robolectric.buildActivity(LiveActivity.class, open).setup());
            assertTrue(stop.getMessage().contains("OkeLive.verifyAuthKey"));
        } finally {
            ReflectionHelpers.setStaticField(OkeLiveSdk.class, "instance", null); // the half-built engine it left
        }
    }

    /** The gift panel's result launcher, shown while the panel is open, closes when its screen is re-created. */
    @Test
    public void resultLauncherShownWhileTheScreenIsRecreatedCloses() {
        // A plain FragmentActivity is enough to host the launcher.
        ActivityController<androidx.fragment.app.FragmentActivity> room = Robolectric.buildActivity(androidx.fragment.app.FragmentActivity.class).setup();
        // Launches an intent for a plain Activity through the launcher with a result callback that
        // does nothing.
        new UniversalResultLauncher<>(new ActivityResultContracts.StartActivityForResult())
                .launch(room.get().getSupportFragmentManager(), intent(Activity.class), null, result -> { });
        // Runs the pending fragment transaction; only after this is the start-for-result recorded.
        room.get().getSupportFragmentManager().executePendingTransactions();
        assertNotNull(shadowOf(room.get()).getNextStartedActivityForResult());

        // recreate destroys the activity and builds a new one, which restores its saved fragments.
        room.recreate();

        androidx.fragment.app.FragmentManager manager = room.get().getSupportFragmentManager();
        manager.executePendingTransactions();
        // After the recreate, no fragment with the launcher's tag is left in the new manager.
        assertNull(manager.findFragmentByTag("UniversalResultLauncher"));
    }

    /** Screens behind the room read the room's engine, which no room has started past the licence check. */
    private static void assertStopsWithoutTheRoomEngine(Throwable stop) {
        // String.valueOf turns the throwable itself into the failure message; a null throwable
        // also fails the check.
        assertTrue(String.valueOf(stop), stop instanceof IllegalStateException && stop.getMessage().startsWith("no OkeLive instance"));
    }

    @Test
    public void priorityListShowsItsTitleBarAndStopsWithoutTheRoomEngine() {
        // An array slot lets the lambda hand out the activity it built.
        Activity[] screen = new Activity[1];
        // Setup returns normally and fills screen[0]; the engine error checked here is the
        // throwable that uncaught reports.
        assertStopsWithoutTheRoomEngine(ScreenTestSupport.uncaught(() -> screen[0] = Robolectric.buildActivity(PriorityActivity.class,
                intent(PriorityActivity.class).putExtra("iid", 7L)).setup().get()));

        // The title bar's close button still finishes the screen.
        screen[0].findViewById(android.R.id.closeButton).performClick();
        assertTrue(screen[0].isFinishing());
    }

    /** A gift from a priority row goes with the queued song of the row's song key. */
    @Test
    public void priorityListGiftCarriesTheSongOfTheRowsSongKey() {
        Activity[] screen = new Activity[1];
        // The screen is built as above; its engine error is not checked here.
        ScreenTestSupport.uncaught(() -> screen[0] = Robolectric.buildActivity(PriorityActivity.class,
                intent(PriorityActivity.class).putExtra("iid", 7L)).setup().get());
        // The song's create time 42 is the song key that onRecord passes below.
        SongInfo2 song = new SongInfo2();
        song.setCreateTime(42L);
        ArrayList<SongInfo2> queue = new ArrayList<>();
        queue.add(song);
        // The queue and an empty room are put into LiveRoomManager and cleared again in finally.
        ReflectionHelpers.setField(LiveRoomManager.getInstance(), "queueItems", queue);
        LiveRoomManager.getInstance().setRoomInfo(new RoomDetail());
        try {
            ((PriorityActivity) screen[0]).onRecord("2002", "Singer", 42L);
            // assertSame checks that the extra is the queued object itself, matched by the key 42.
            assertSame(song, shadowOf(screen[0]).getNextStartedActivity().getSerializableExtra("INTENT_LIVE_SONGINFO"));
        } finally {
            ReflectionHelpers.setField(LiveRoomManager.getInstance(), "queueItems", null);
            LiveRoomManager.getInstance().setRoomInfo(null);
        }
    }

    @Test
    public void hostMusicContainerShowsTheMusicTabsAndStopsWithoutTheRoomEngine() {
        // Not set up yet, so the controller stays at hand after setup throws.
        ActivityController<ContainerActivity> container = Robolectric.buildActivity(ContainerActivity.class,
                intent(ContainerActivity.class).putExtra("fType", 1));
        Throwable[] pages = new Throwable[1];
        // Both errors must come from the missing engine: the one setup throws, caught by
        // assertThrows, and the one that uncaught reports.
        assertStopsWithoutTheRoomEngine(ScreenTestSupport.uncaught(
                () -> pages[0] = assertThrows(IllegalStateException.class, container::setup)));
        assertStopsWithoutTheRoomEngine(pages[0]);
        // The activity is still reachable through the controller after the failed setup.
        Activity[] screen = {container.get()};

        // The title and all four tabs were built before the failure.
        assertEquals(screen[0].getString(R.string.live_host_music_1),
                ((TextView) screen[0].findViewById(android.R.id.title)).getText().toString());
        assertEquals(4, ((TabLayout) screen[0].findViewById(android.R.id.tabs)).getTabCount());
    }

    /** The room's private chat injects itself through the Hilt component; its partner's state comes from the room's engine. */
    @Test
    public void privateChatStopsWithoutTheRoomEngine() {
        Activity room = Robolectric.buildActivity(Activity.class).setup().get();
        // start builds the chat intent from the calling activity; the intent is then taken from
        // the shadow and set up, which throws.
        LivePrivateChatActivity.start(room, true, "Me", 3, "42", "", "Mia", 2);
        Intent next = shadowOf(room).getNextStartedActivity();

        assertStopsWithoutTheRoomEngine(assertThrows(IllegalStateException.class,
                () -> Robolectric.buildActivity(LivePrivateChatActivity.class, next).setup()));
    }

    @Test
    public void sysMessageSettingsListTheOptionsTheServerOffers() throws Exception {
        MockWebServer server = ServerStandIn.start();
        try {
            // The only reply; its "a" is a bar-separated string.
            server.enqueue(new MockResponse().setBody("{\"o\":0,\"a\":\"1|0|1\"}"));
            Activity activity = Robolectric.buildActivity(LiveSysMsgSetActivity.class).setup().get();
            ListView list = activity.findViewById(R.id.scrollView);
            ScreenTestSupport.until(() -> list.getAdapter() != null);
            assertTrue(server.takeRequest().getPath().startsWith("/servlet/v5/GetRoomMsgSet"));
            assertEquals(activity.getString(R.string.live_sys_msg_set), title(activity));
            assertEquals(2, list.getAdapter().getCount());
            assertEquals("获得幸运星系统消息", ((TextView) list.getAdapter().getView(1, null, list)
                    .findViewById(R.id.name_tv)).getText().toString());
        } finally {
            ServerStandIn.stop(server);
        }
    }

    @Test
    public void favouriteRoomsListTheRoomsOfTheReply() throws Exception {
        MockWebServer server = ServerStandIn.start();
        try {
            // Two rooms under "l": 11 Room A and 12 Room B.
            server.enqueue(new MockResponse().setBody("{\"o\":0,\"np\":0,\"l\":[{\"i\":11,\"c\":3,\"n\":\"Room A\"},"
                    + "{\"i\":12,\"c\":5,\"n\":\"Room B\"}]}"));
            Activity activity = Robolectric.buildActivity(LiveRoomFavouriteActivity.class).setup().get();
            ListView list = activity.findViewById(R.id.lvContent);
            ScreenTestSupport.until(() -> list.getAdapter() != null);
            assertTrue(server.takeRequest().getPath().startsWith("/servlet/GetFavorRoom"));
            // The rows sit in the adapter wrapped by HeaderViewListAdapter.
            ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
            assertEquals(2, rows.getCount());
            assertEquals("Room B", ((TextView) rows.getView(1, null, list).findViewById(R.id.tv_title)).getText().toString());
            assertEquals(View.VISIBLE, activity.findViewById(R.id.topRightLayout).getVisibility());
        } finally {
            ServerStandIn.stop(server);
        }
    }

    /** The favourites screen's footprint tab lists the visited rooms of the history reply, with their people counts. */
    @Test
    public void favouritesFootprintTabListsTheVisitedRoomsOfTheReply() throws Exception {
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        MockWebServer server = ServerStandIn.start();
        List<RecordedRequest> seen = new java.util.concurrent.CopyOnWriteArrayList<>();
        // The favourites reply has no "l"; the history reply lists rooms 21 and 22 with "d" 4 and
        // 6.
        ServerStandIn.answerByPath(server, seen, "/servlet/GetFavorRoom", "{\"o\":0,\"np\":0}",
                "/servlet/v3/GetUserRoomEnterHistory", "{\"o\":0,\"np\":0,\"r\":[{\"a\":\"21\",\"b\":\"Visit A\",\"d\":\"4\"},"
                        + "{\"a\":\"22\",\"b\":\"Visit B\",\"d\":\"6\"}]}");
        ActivityController<LiveRoomFavouriteActivity> screen = Robolectric.buildActivity(LiveRoomFavouriteActivity.class).setup();
        try {
            Activity activity = screen.get();
            ScreenTestSupport.until(() -> activity.findViewById(R.id.tvError).getVisibility() == View.VISIBLE); // no favourites yet
            // Switches to the footprint tab, which asks for the visit history.
            activity.findViewById(R.id.history_rel).performClick();
            ListView list = activity.findViewById(R.id.lvContent);
            ScreenTestSupport.until(() -> list.getAdapter() != null);

            // The first page is asked for user 1001.
            assertEquals("userId=1001&page=1", ServerStandIn.sent(ServerStandIn.first(seen, "/servlet/v3/GetUserRoomEnterHistory")));
            ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
            assertEquals(2, rows.getCount());
            View row = rows.getView(1, null, list);
            assertEquals("Visit B", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
            // Row 1's count text holds the "d" 6 of Visit B.
            assertTrue(((TextView) row.findViewById(R.id.tv_curNum)).getText().toString().contains("6"));
            assertEquals("清空", ((TextView) activity.findViewById(R.id.topRightTV)).getText().toString());
        } finally {
            screen.pause().stop().destroy();
            ServerStandIn.stop(server);
            ScreenTestSupport.signOut();
        }
    }

    /** A search of the favourite rooms lists the found rooms of the reply; one chosen in the edit mode is removed once the server agrees. */
    @Test
    public void favouritesSearchListsTheFoundRoomsAndRemovesAChosenOne() throws Exception {
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        MockWebServer server = ServerStandIn.start();
        List<RecordedRequest> seen = new java.util.concurrent.CopyOnWriteArrayList<>();
        // The favourites are 31 and 33, the search finds 31 and 32, and the removal is accepted.
        ServerStandIn.answerByPath(server, seen, "/servlet/GetFavorRoom", "{\"o\":0,\"np\":0,\"l\":[{\"i\":31,\"n\":\"Night Owls\"},{\"i\":33,\"n\":\"Day\"}]}",
                "/servlet/v3/SearchFavoriteRoomByWord", "{\"o\":0,\"np\":0,\"l\":[{\"i\":31,\"c\":2,\"n\":\"Night Owls\"},{\"i\":32,\"c\":8,\"n\":\"Night Train\"}]}",
                "/servlet/v3/DelFavoriteRoom", "{\"o\":0}");
        ActivityController<LiveRoomFavouriteActivity> screen = Robolectric.buildActivity(LiveRoomFavouriteActivity.class).setup();
        try {
            Activity activity = screen.get();
            ListView list = activity.findViewById(R.id.lvContent);
            ScreenTestSupport.until(() -> list.getAdapter() != null);
            EditText query = activity.findViewById(R.id.queryEdit);
            query.setText("Night");
            // The editor action starts the search as the keyboard's search key would.
            query.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
            // rows is read once; the waits below hold only because the search and the removal
            // refill this same adapter.
            ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
            ScreenTestSupport.until(() -> ServerStandIn.first(seen, "/servlet/v3/SearchFavoriteRoomByWord") != null
                    && "Night Train".equals(((TextView) rows.getView(1, null, list).findViewById(R.id.tv_title)).getText().toString()));
            assertEquals("userId=1001&page=1&word=Night", ServerStandIn.sent(ServerStandIn.first(seen, "/servlet/v3/SearchFavoriteRoomByWord")));

            // The top-right button enters the edit mode.
            activity.findViewById(R.id.topRightLayout).performClick();
            // Chooses row 0, room 31, Night Owls.
            list.performItemClick(rows.getView(0, null, list), 0, 0);
            activity.findViewById(R.id.delete_btn).performClick();
            // Confirms the removal in the latest dialog.
            org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.ensure_exit_record_btn).performClick();
            // Waits until the removal leaves one row.
            ScreenTestSupport.until(() -> rows.getCount() == 1);
            // The removed room's id goes out as roomIds.
            assertEquals("userId=1001&roomIds=31", ServerStandIn.sent(ServerStandIn.first(seen, "/servlet/v3/DelFavoriteRoom")));
            assertEquals("Night Train", ((TextView) rows.getView(0, null, list).findViewById(R.id.tv_title)).getText().toString());
        } finally {
            screen.pause().stop().destroy();
            ServerStandIn.stop(server);
            ScreenTestSupport.signOut();
        }
    }

    /** A room chosen in the edit mode, with no long-press before, stays listed when the server refuses its removal. */
    @Test
    public void favouritesEditModeRemovalRefusedByTheServerKeepsTheRoom() throws Exception {
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        MockWebServer server = ServerStandIn.start();
        List<RecordedRequest> seen = new java.util.concurrent.CopyOnWriteArrayList<>();
        ServerStandIn.answerByPath(server, seen, "/servlet/GetFavorRoom", "{\"o\":0,\"np\":0,\"l\":[{\"i\":31,\"n\":\"Night Owls\"},{\"i\":33,\"n\":\"Day\"}]}",
                "/servlet/v3/DelFavoriteRoom", "{\"o\":1,\"m\":\"Not now\"}");
        ActivityController<LiveRoomFavouriteActivity> screen = Robolectric.buildActivity(LiveRoomFavouriteActivity.class).setup();
        try {
            Activity activity = screen.get();
            ListView list = activity.findViewById(R.id.lvContent);
            ScreenTestSupport.until(() -> list.getAdapter() != null);
            ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
            // Runs the whole removal inside uncaught, which returns whatever was thrown; null
            // means nothing was.
            Throwable thrown = ScreenTestSupport.uncaught(() -> {
                activity.findViewById(R.id.topRightLayout).performClick();
                list.performItemClick(rows.getView(0, null, list), 0, 0);
                activity.findViewById(R.id.delete_btn).performClick();
                org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.ensure_exit_record_btn).performClick();
                // The refusal shows as a toast.
                ScreenTestSupport.until(() -> org.robolectric.shadows.ShadowToast.getLatestToast() != null);
            });
            assertNull(thrown);
            assertEquals("userId=1001&roomIds=31", ServerStandIn.sent(ServerStandIn.first(seen, "/servlet/v3/DelFavoriteRoom")));
            // The toast's own view shows the reply's "m".
            assertEquals("Not now", ((TextView) org.robolectric.shadows.ShadowToast.getLatestToast().getView()
                    .findViewById(R.id.tips_msg)).getText().toString());
            // Both rooms stay listed.
            assertEquals(2, rows.getCount());
        } finally {
            screen.pause().stop().destroy();
            ServerStandIn.stop(server);
            ScreenTestSupport.signOut();
        }
    }

    /** A server that answers each request by its path's start (pairs of path and body); anything else gets an empty body. */
    private static MockWebServer answering(String... pathsAndBodies) throws java.io.IOException {
        MockWebServer server = ServerStandIn.start();
        server.setDispatcher(new okhttp3.mockwebserver.Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Pairs are tried in argument order and the first matching prefix wins, so a
                // shorter prefix placed first shadows a longer one.
                for (int i = 0; i < pathsAndBodies.length; i += 2) {
                    if (request.getPath().startsWith(pathsAndBodies[i])) {
                        return new MockResponse().setBody(pathsAndBodies[i + 1]);
                    }
                }
                // Any path with no matching prefix gets an empty body.
                return new MockResponse().setBody("");
            }
        });
        return server;
    }

    /** The requests the server took, by path. */
    private static java.util.Map<String, RecordedRequest> taken(MockWebServer server) throws InterruptedException {
        // Keyed by the path before "?"; a later request to the same path replaces an earlier one.
        java.util.Map<String, RecordedRequest> requests = new java.util.HashMap<>();
        // The count is read once, so requests that arrive during the loop are left untaken.
        for (int i = server.getRequestCount(); i > 0; i--) {
            RecordedRequest request = server.takeRequest();
            requests.put(request.getPath().split("\\?")[0], request);
        }
        return requests;
    }

    /** The room, opened with its id, names itself after its info reply and then stops at the live engine's licence check as it joins. */
    @Test
    public void liveRoomNamesItselfAfterTheRoomInfoReplyAndStopsAtTheLicenceCheck() throws Exception {
        HeroApplication.getInstance().servicesEnabled = true;
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        // Only the room info request is answered; all other paths get an empty body.
        MockWebServer server = answering("/api/v4/GetRoomInfoEncryption", "{\"o\":\"0\",\"id\":\"2002\",\"b\":\"Night Room\"}");
        ActivityController<LiveMainActivity> room = Robolectric.buildActivity(LiveMainActivity.class,
                intent(LiveMainActivity.class).putExtra("INTENT_DATA", "2002"));
        try {
            // The wait's condition never holds, so the block ends only by a throw, which must be
            // the engine's UnsatisfiedLinkError.
            UnsatisfiedLinkError stop = assertThrows(UnsatisfiedLinkError.class, () -> {
                room.setup();
                ScreenTestSupport.until(() -> false);
            });
            assertTrue(stop.getMessage().contains("OkeLive.verifyAuthKey"));

            // The reply's "b" names the room.
            assertEquals("Night Room", ((TextView) room.get().findViewById(R.id.roomNameView)).getText().toString());
            // The room info in LiveRoomManager carries the reply's "id" 2002; it is cleared in
            // finally.
            assertEquals("2002", LiveRoomManager.getInstance().getRoomInfo().sourceKey);
            // user_id and room_id sit in the query, and more parameters follow them.
            assertTrue(taken(server).get("/api/v4/GetRoomInfoEncryption").getPath().contains("user_id=1001&room_id=2002&"));
        } finally {
            ReflectionHelpers.setStaticField(OkeLiveSdk.class, "instance", null); // the half-built engine it left
            room.get().finish();
            room.pause().stop().destroy();
            ServerStandIn.stop(server);
            LiveRoomManager.getInstance().setRoomInfo(null);
            ScreenTestSupport.signOut();
        }
    }

    /** A car shown in the room previews its seats from the car reply; tapping a free seat asks to ride along. */
    @Test
    public void carPreviewShowsTheSeatsOfTheReplyAndAFreeSeatAsksToRide() throws Exception {
        HeroApplication.getInstance().servicesEnabled = true;
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        // The car reply names Red Dragon, has dc 4 and two riders under "dl"; the ride request is
        // accepted; the room info is refused with o "1".
        MockWebServer server = answering("/servlet/UserCarInfo", "{\"o\":0,\"id\":9,\"n\":\"Red Dragon\",\"dc\":4,\"r\":\"http://img.example/\","
                + "\"dl\":[{\"i\":7,\"h\":\"7.png\",\"p\":30},{\"i\":8,\"h\":\"8.png\",\"p\":60}]}",
                "/servlet/AddCarDrive", "{\"o\":0}", "/api/v4/GetRoomInfoEncryption", "{\"o\":\"1\"}");
        ActivityController<LiveMainActivity> room = Robolectric.buildActivity(LiveMainActivity.class,
                intent(LiveMainActivity.class).putExtra("INTENT_DATA", "2002")).setup();
        try {
            ScreenTestSupport.until(() -> room.get().roomInfo != null); // the room's info, as its reply sets it
            SongInfo car = new SongInfo();
            car.setArtist("Amy's car");
            // The lyrics field carries the user car id 55, which goes out as ucId.
            car.setLyrics("55");
            // showPhotoPreview is private, so it is called by reflection with typed parameters.
            ReflectionHelpers.callInstanceMethod(room.get(), "showPhotoPreview", ReflectionHelpers.ClassParameter.from(SongInfo.class, car),
                    ReflectionHelpers.ClassParameter.from(String.class, "7"), ReflectionHelpers.ClassParameter.from(int.class, 0),
                    ReflectionHelpers.ClassParameter.from(String.class, null), ReflectionHelpers.ClassParameter.from(int.class, 2));
            // The preview is the activity's private photoDialog.
            android.app.Dialog preview = ReflectionHelpers.getField(room.get(), "photoDialog");
            TextView name = preview.findViewById(R.id.tv_carName);
            ScreenTestSupport.until(() -> "Red Dragon".contentEquals(name.getText()));

            assertEquals("Amy's car", ((TextView) preview.findViewById(R.id.tv_title)).getText().toString());
            // Builds a 'V' for each of the six seats that is visible and a '-' for each that is
            // not.
            int[] seats = {R.id.ll_user1, R.id.ll_user2, R.id.ll_user3, R.id.ll_user4, R.id.ll_user5, R.id.ll_user6};
            StringBuilder shown = new StringBuilder();
            for (int seat : seats) {
                shown.append(preview.findViewById(seat).getVisibility() == View.VISIBLE ? 'V' : '-');
            }
            // Four seats show for the reply's dc of 4.
            assertEquals("VVVV--", shown.toString());

            // Seat 3 lies past the two riders of "dl".
            preview.findViewById(R.id.iv_user3).performClick();
            // Three requests are needed: room info, car info and the ride request; the toast
            // confirms the ride request.
            ScreenTestSupport.until(() -> server.getRequestCount() >= 3 && org.robolectric.shadows.ShadowToast.getLatestToast() != null);
            // taken drains all recorded requests by path.
            java.util.Map<String, RecordedRequest> requests = taken(server);
            assertEquals("ucId=55", ServerStandIn.sent(requests.get("/servlet/UserCarInfo")));
            assertEquals("uId=1001&ucId=55", ServerStandIn.sent(requests.get("/servlet/AddCarDrive")));
            assertEquals(room.get().getString(R.string.live_room_add_car_drive), ((TextView) org.robolectric.shadows.ShadowToast
                    .getLatestToast().getView().findViewById(R.id.tips_msg)).getText().toString());
        } finally {
            room.get().finish();
            room.pause().stop().destroy();
            ServerStandIn.stop(server);
            ScreenTestSupport.signOut();
        }
    }

    /** A room's friend list, opened from the home room list as its room tap opens it, lists the users of the reply. */
    @Test
    public void roomFriendListShowsTheUsersOfTheReply() throws Exception {
        MockWebServer server = answering("/servlet/v3/GetRoomUserInfoList", "{\"o\":0,\"np\":0,\"a\":["
                + "{\"a1\":\"1\",\"a2\":\"7\",\"a3\":\"Amy\",\"a8\":\"Song A\"},{\"a1\":\"2\",\"a2\":\"8\",\"a3\":\"Bob\"}]}");
        try {
            // A plain activity hosts the dialog in place of the home screen.
            Activity home = Robolectric.buildActivity(androidx.fragment.app.FragmentActivity.class).setup().get();
            // The SongDetail carries the room id, "2" and the room name.
            app.emoji.bean.SongDetail room = new app.emoji.bean.SongDetail();
            room.songId = "2002";
            room.album = "2";
            room.artist = "Night Room";
            new app.ui.dialog.LiveFriendDialog(home, room).show();
            android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            ListView list = dialog.findViewById(R.id.lvKFriend);
            ScreenTestSupport.until(() -> list.getAdapter() != null);

            // The userId is whatever getLoginUserIdOrDefault gives, since this test signs no one
            // in.
            assertEquals("roomId=2002&page=1&userId=" + AccountDbManager.getInstance().getLoginUserIdOrDefault(),
                    ServerStandIn.sent(server.takeRequest()));
            ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
            assertEquals(2, rows.getCount());
            // Row 1 is Bob, the second user of the reply.
            assertEquals("Bob", ((TextView) rows.getView(1, null, list).findViewById(R.id.tvUserName)).getText().toString());
            assertEquals(View.VISIBLE, list.getVisibility());
        } finally {
            ServerStandIn.stop(server);
        }
    }
}
