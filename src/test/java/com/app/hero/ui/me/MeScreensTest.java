/*
 * Robolectric tests of the screens reached from the me tab: follows and fans lists, the me page
 * and personal center, own songs and choruses with their searches, favourites and cloud searches,
 * relations and invitations, figure show, item and draw pages, and albums. Most tests start the
 * local server and script replies in one of two ways: in arrival order with enqueue, or by path
 * with ServerStandIn.answerByPath or a Dispatcher. Each then builds the screen, waits with
 * ScreenTestSupport.until, and checks the views and the request paths and form bodies that were
 * sent. The shared state is the AccountDbManager singleton, signed in as 1001 and cleared in the
 * finally blocks, and the static tap and start throttles, which are reset before clicks and after
 * each test.
 */
package com.app.hero.ui.me;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.GridView;
import java.time.Duration;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import com.app.hero.ui.R;
import com.app.hero.ui.ScreenTestSupport;
import com.app.hero.ui.ServerStandIn;
import com.app.hero.ui.talentsquare.TalentFindFriendActivity;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.app.hero.ui.HomeActivity;
import com.app.hero.ui.WelcomeActivity;
import com.app.hero.ui.account.LoginShowDialogActivity;
import com.app.hero.ui.account.RecentLoginStateActivity;
import com.app.hero.ui.context.HeroApplication;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.message2.MessageManager;
import app.message2.MessageStore;
import app.model3.Account;
import app.util2.AppUtils;
import app.util2.CacheKeys;
import app.util2.DataCacheUtil;
import okhttp3.mockwebserver.Dispatcher;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import app.download2.AccountDbManager;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import app.emoji.bean.PagedList;
import app.figure.FigureManager;
import app.live.theme.Theme;

@RunWith(RobolectricTestRunner.class)
public class MeScreensTest {

    /**
     * Builds an explicit intent from the application context to the given screen class; callers
     * add the extras the screen reads.
     */
    private static Intent intent(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    /** Screens drop a start within 600 ms of the last one (any instance); tests start many at once. */
    private static void allowNextStart() {
        ScreenTestSupport.allowNextStart();
    }

    /** The next request the server took for the path (a screen's other requests, such as downloads, are passed over). */
    private static RecordedRequest next(MockWebServer server, String path) throws InterruptedException {
        // Each wait lasts up to 5 s, and requests for other paths are taken and dropped, so a
        // later call for a path already passed over fails; call this in the order the screen sends
        // its requests.
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        while (request != null && !path.equals(request.getPath())) {
            request = server.takeRequest(5, TimeUnit.SECONDS);
        }
        // A null here means a 5 s wait ran out with no request for the path; the path is the
        // assertion message.
        assertNotNull(path, request);
        return request;
    }

    private static int visibility(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void followsListShowsTheFollowedUsersOfTheReply() throws Exception {
        MockWebServer server = ServerStandIn.start();
        try {
            // An enqueued reply goes to whichever request arrives first, so this body answers the
            // screen's list request only because that request is its first.
            server.enqueue(new MockResponse().setBody("{\"o\":0,\"n\":0,\"i\":[{\"i2\":\"Cid\",\"i8\":\"3001\"},{\"i2\":\"Dee\",\"i5\":\"yo\",\"i8\":\"3002\"}]}"));
            // The user_id extra picks whose follows are listed; it reappears as userId in the
            // request checked below.
            Activity attent = Robolectric.buildActivity(AttentActivity.class, intent(AttentActivity.class)
                    .putExtra("user_id", "1001")).setup().get();
            assertEquals(attent.getString(R.string.attent_name_str), ((TextView) attent.findViewById(R.id.titleTV)).getText().toString());
            ListView list = attent.findViewById(R.id.lvContent);
            ScreenTestSupport.until(() -> list.getAdapter() != null);
            // takeRequest returns the first recorded request, which must be page 1 of the follows
            // list for user 1001.
            assertEquals("/api/v3/GetUserAttentionList3?userId=1001&page=1", server.takeRequest(5, TimeUnit.SECONDS).getPath());
            // The ListView wraps its data in a HeaderViewListAdapter, so the wrapped adapter is
            // read to count only the reply's two entries, not header or footer rows.
            ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
            assertEquals(2, rows.getCount());
            // The second entry's i2 fills the title and its i5 fills the singer field, which is
            // the mapping these assertions pin down.
            View row = rows.getView(1, null, list);
            assertEquals("Dee", ((TextView) row.findViewById(R.id.title)).getText().toString());
            assertEquals("yo", ((TextView) row.findViewById(R.id.singer)).getText().toString());
        } finally {
            ServerStandIn.stop(server);
        }
    }

    @Test
    public void fansListShowsTheFansOfTheReply() throws Exception {
        MockWebServer server = ServerStandIn.start();
        try {
            server.enqueue(new MockResponse().setBody("{\"o\":0,\"n\":0,\"i\":[{\"i2\":\"Amy\",\"i5\":\"hi\",\"i8\":\"2001\"},"
                    + "{\"i2\":\"Bob\",\"i8\":\"2002\"}]}"));
            Activity fans = Robolectric.buildActivity(FansActivity.class, intent(FansActivity.class)
                    .putExtra("user_id", "1001")).setup().get();
            assertEquals(fans.getString(R.string.fans_name_str), ((TextView) fans.findViewById(R.id.titleTV)).getText().toString());
            ListView list = fans.findViewById(R.id.lvContent);
            ScreenTestSupport.until(() -> list.getAdapter() != null);
            // The fans screen asks GetAttentionList3, not the GetUserAttentionList3 that the
            // follows screen uses, for the same user and page.
            assertEquals("/api/v3/GetAttentionList3?userId=1001&page=1", server.takeRequest(5, TimeUnit.SECONDS).getPath());
            ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
            assertEquals(2, rows.getCount());
            View row = rows.getView(0, null, list);
            assertEquals("Amy", ((TextView) row.findViewById(R.id.title)).getText().toString());
            assertEquals("hi", ((TextView) row.findViewById(R.id.singer)).getText().toString());
            // The second entry has no i5, but its row is still built and shows the i2 name.
            assertEquals("Bob", ((TextView) rows.getView(1, null, list).findViewById(R.id.title)).getText().toString());
        } finally {
            ServerStandIn.stop(server);
        }
    }

    /** Taps and starts are throttled against static times on a clock that starts alike in every test: leave none behind. */
    @After
    public void clearTapAndStartWindows() {
        // Zeroing the static last-click time ensures the next test's first tap is not taken as too
        // soon after one made here.
        ReflectionHelpers.setStaticField(AppUtils.class, "lastClickTime", 0L);
        ScreenTestSupport.allowNextStart();
    }

    /** The home screen opened as the welcome screen's enter button opens it, on the tab of the given bottom-bar entry. */
    private static Fragment homeTab(int tab) {
        // The welcome screen is built first so the home screen is opened with the exact intent its
        // enter button starts.
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        welcome.findViewById(R.id.enterBtn).performClick();
        // getNextStartedActivity hands back the intent the enter click started, and the home
        // activity is built from it.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, shadowOf(welcome).getNextStartedActivity()).setup().get();
        // Idling the main looper runs the work posted during setup, such as fragment transactions,
        // before the bottom-bar entry is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(tab).performClick();
        // A second idle lets the navigation started by the tab tap commit, so the host's child
        // fragment is the chosen page.
        shadowOf(Looper.getMainLooper()).idle();
        NavHostFragment host = (NavHostFragment) home.getSupportFragmentManager().findFragmentById(R.id.fragmentContainerView_home);
        // The first child of the NavHostFragment is the destination now shown; callers cast or
        // check it.
        return host.getChildFragmentManager().getFragments().get(0);
    }

    /** The me tab: the signed-in user's page from the server's encrypted me-info reply, and the new-fans count of its reply handed to the personal center. */
    @Test
    public void meTabShowsTheSignedInUserAndOpensThePersonalCenterAndTheServersPages() throws Exception {
        HeroApplication.getInstance().servicesEnabled = true;
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        // A cached Account for user id 1001 is saved through MessageStore before the tab opens, so
        // the page has stored data before any reply arrives.
        Account cached = new Account();
        cached.setName("1001");
        cached.setPhone("Mia");
        cached.setRegion("5");
        cached.setCreatedAt(30);
        cached.setUpdatedAt(120);
        new MessageStore().saveMessage(cached);
        MessageManager.getInstance().recordEvent("1001", 88, 66);
        // The count reply is kept for 30 s, and every test's clock starts at the same time.
        DataCacheUtil.INSTANCE.deleteCacheFile(CacheKeys.AccountInfo.getMsgCountPath());
        // The server starts only after the cache file is deleted, so the count request really
        // reaches it.
        MockWebServer server = ServerStandIn.start();
        List<String> paths = new CopyOnWriteArrayList<>();
        // The dispatcher records each path, then answers by prefix: the count path, the me-info
        // path, and an empty body for anything else.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                paths.add(request.getPath());
                // the me-info reply comes encrypted, as the app reads it only then
                return new MockResponse().setBody(request.getPath().startsWith("/api/v4/GetMsgCount") ? "{\"o\":\"0\",\"c\":\"3\"}"
                        : request.getPath().startsWith("/api/v4/GetMeInfo") ? ServerStandIn.encrypted("{\"o\":\"0\",\"b\":\"Nora\",\"r\":\"6\",\"w\":\"90\","
                        + "\"x\":\"70\",\"r_2\":7,\"r_2_cmd\":\"c\",\"mevTitle\":\"Star\",\"mevUrl\":\"u\","
                        + "\"relations\":[{\"r1\":\"2001\",\"r4\":\"\"},{\"r1\":\"2002\",\"r4\":\"\"}]}") : "");
            }
        });
        try {
            // R.id.meLayout is the bottom-bar entry of the me tab; the fragment returned must be
            // MeMainFragment.
            Fragment page = homeTab(R.id.meLayout);
            assertTrue(page instanceof MeMainFragment);
            View view = page.requireView();
            // The page shows the reply's name and keeps it as the account's nickname.
            // the stored name comes first; the counts come with the page's refresh, after the profile request
            ScreenTestSupport.until(() -> "Nora".equals(AccountDbManager.getInstance().getNickName("1001"))
                    && "Nora".contentEquals(((TextView) view.findViewById(R.id.tvName)).getText())
                    && "90".contentEquals(((TextView) view.findViewById(R.id.tvDiamond)).getText()));
            // One more idle after the wait flushes updates posted behind the last one, so the
            // assertions below see a settled page.
            shadowOf(Looper.getMainLooper()).idle();
            // The page must have asked the encrypted me-info path; a plain path would have been
            // answered with an empty body.
            assertTrue(paths.contains("/api/v4/GetMeInfoEncryption"));
            // Signed in, the user header is shown and the signed-out header is gone; the
            // signed-out test checks the reverse.
            assertEquals(View.VISIBLE, view.findViewById(R.id.top).getVisibility());
            assertEquals(View.GONE, view.findViewById(R.id.me_no_login_top).getVisibility());
            assertEquals("Nora", ((TextView) view.findViewById(R.id.tvName)).getText().toString());
            // The reply's fields map as follows: w of 90 to the diamond count, r_2 of 7 to the
            // welfare diamonds, mevTitle to the VIP title, x of 70 to gold, and r of 6 to the
            // level title Lv.6.
            assertEquals("90", ((TextView) view.findViewById(R.id.tvDiamond)).getText().toString());
            assertEquals("7", ((TextView) view.findViewById(R.id.welfareDiamond)).getText().toString());
            assertEquals("Star", ((TextView) view.findViewById(R.id.me_vip_lv_title_tv)).getText().toString());
            assertEquals("70", ((TextView) view.findViewById(R.id.tvGold)).getText().toString());
            assertEquals("Lv.6", ((TextView) view.findViewById(R.id.tvLevelTitle)).getText().toString());
            // the reply's relations fill the close-friends strip, one avatar each
            RecyclerView friends = page.requireActivity().findViewById(R.id.infoList2);
            assertEquals(View.VISIBLE, friends.getVisibility());
            // The reply holds two relations, so the adapter holds two items.
            assertEquals(2, friends.getAdapter().getItemCount());
            // A RecyclerView creates child views only after measure and layout. It is measured
            // 1080 px wide exactly with an unbounded height, then laid out at that size, so the
            // child count reflects real rows.
            friends.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            friends.layout(0, 0, 1080, friends.getMeasuredHeight());
            assertEquals(2, friends.getChildCount());

            // The last-click time and start window are reset before each tap, because the page has
            // already handled a click or a start and would drop one that comes too soon.
            ReflectionHelpers.setStaticField(AppUtils.class, "lastClickTime", 0L);
            allowNextStart();
            view.findViewById(R.id.personalCenterLayout).performClick();
            // The personal center's intent carries new_fans_num 3, the c of the count reply,
            // handed on by the me page.
            Intent next = shadowOf(page.requireActivity()).getNextStartedActivity();
            assertEquals(MyPersonalCenterActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(3, next.getIntExtra("new_fans_num", 0));
            // the feedback and car rows open pages of the app's server
            for (int row : new int[] {R.id.feedback_layout, R.id.enjoytheRideLayout}) {
                // Each row's tap is throttled like the others, so both windows are cleared inside
                // the loop, not just once before it.
                ReflectionHelpers.setStaticField(AppUtils.class, "lastClickTime", 0L);
                allowNextStart();
                view.findViewById(row).performClick();
                String url = shadowOf(page.requireActivity()).getNextStartedActivity().getStringExtra("key_url");
                // key_url must be the local server's base URL plus the row's page path, so the
                // page comes from whichever server the app is pointed at.
                assertEquals(server.url(row == R.id.feedback_layout ? "/main/feedback/index.html" : "/view/car/carinfo/index.html").toString(), url);
            }
            // the diamond and coin rows open the server's buy pages for the user (the page, not a purchase)
            for (int row : new int[] {R.id.llDiamond, R.id.llCoin}) {
                ReflectionHelpers.setStaticField(AppUtils.class, "lastClickTime", 0L);
                allowNextStart();
                view.findViewById(row).performClick();
                String url = shadowOf(page.requireActivity()).getNextStartedActivity().getStringExtra("key_url");
                // Only the buy page and the version key are pinned at the start and the user at
                // the end; the version value in between is not checked.
                assertTrue(url, url.startsWith(server.url(row == R.id.llDiamond ? "/view/android_buy_diamond_list_ad.html" : "/view/android_buy_coin_list_ad.html") + "?version="));
                assertTrue(url, url.endsWith("&userId=1001"));
            }
        } finally {
            ServerStandIn.stop(server);
            // Removing the account row undoes saveAccountBasic, so later tests do not find user
            // 1001 stored.
            AccountDbManager.getInstance().removeUser("1001");
        }
    }

    /**
     * A user due a level-up gets the upgrade prompt on the me tab; accepting sends the user to the level-up request, whose
     * encrypted reply gives the new level, its progress and a diamond reward.
     */
    @Test
    public void meTabUpgradePromptSendsTheLevelUpAndShowsTheNewLevel() throws Exception {
        HeroApplication.getInstance().servicesEnabled = true;
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        Account cached = new Account();
        cached.setName("1001");
        cached.setPhone("Mia");
        // Marking the cached account active is the setup under which the me tab shows the upgrade
        // prompt in this test.
        cached.setActive(true);
        new MessageStore().saveMessage(cached);
        MessageManager.getInstance().recordEvent("1001", 100, 5);
        MockWebServer server = ServerStandIn.start();
        List<RecordedRequest> seen = new CopyOnWriteArrayList<>();
        // The level-up reply is encrypted, like the me-info reply, and only this path is scripted.
        ServerStandIn.answerByPath(server, seen, "/api/v4/UpUserLevelEncryption",
                ServerStandIn.encrypted("{\"o\":\"0\",\"a\":\"6\",\"b\":30,\"c\":120,\"d\":[{\"d1\":1,\"d2\":20}]}"));
        try {
            View view = homeTab(R.id.meLayout).requireView();
            String tips = AppUtils.getStringRes(R.string.upgrade_tips);
            // The wait matches only a dialog whose message is the upgrade tips string; dialogText
            // returns null for dialogs without that view, so another dialog cannot satisfy it.
            ScreenTestSupport.until(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                    && tips.equals(dialogText(org.robolectric.shadows.ShadowDialog.getLatestDialog())));
            // btn_pos is the prompt's accept button; accepting is what sends the level-up request.
            org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
            TextView level = view.findViewById(R.id.tvLevelTitle);
            // The level title changes only after the level-up reply is read, and its a of 6
            // appears as Lv.6.
            ScreenTestSupport.until(() -> "Lv.6".contentEquals(level.getText()));
            // sent() gives the request's form body. Only platform at the start and user_id at the
            // end are pinned; any fields between them are left unchecked.
            String body = ServerStandIn.sent(ServerStandIn.first(seen, "/api/v4/UpUserLevelEncryption"));
            assertTrue(body, body.startsWith("platform=") && body.endsWith("&user_id=1001"));
            assertEquals("Lv.6", level.getText().toString());
            assertEquals(25, ((android.widget.ProgressBar) view.findViewById(R.id.levelProgress)).getProgress());
            assertEquals("120", ((TextView) view.findViewById(R.id.tvDiamond)).getText().toString());
        } finally {
            cached.setActive(false); // no later test is due a level-up
            new MessageStore().saveMessage(cached);
            ServerStandIn.stop(server);
            AccountDbManager.getInstance().removeUser("1001");
        }
    }

    private static String dialogText(android.app.Dialog dialog) {
        // The message view is looked up by id and may be absent, in which case null is returned
        // rather than an exception thrown.
        TextView text = dialog.findViewById(R.id.txt_msg);
        return text == null ? null : text.getText().toString();
    }

    /** Signed out, the me tab shows the sign-in header, and its rows open the sign-in instead of their screens. */
    @Test
    public void meTabSignedOutOpensTheSignInFromItsRows() {
        // Logging out through MessageManager leaves no signed-in user, so the tab builds its
        // signed-out state.
        MessageManager.getInstance().logout();
        View view = homeTab(R.id.meLayout).requireView();
        assertEquals(View.VISIBLE, view.findViewById(R.id.me_no_login_top).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.top).getVisibility());
        ReflectionHelpers.setStaticField(AppUtils.class, "lastClickTime", 0L);
        allowNextStart();
        // The personal-center row is tapped with the throttles cleared; signed out, it must start
        // a sign-in screen instead of the center.
        view.findViewById(R.id.personalCenterLayout).performClick();
        String next = shadowOf((Activity) view.getContext()).getNextStartedActivity().getComponent().getClassName();
        // Either sign-in screen is accepted; this test does not fix which one a signed-out tap
        // opens.
        assertTrue(next.equals(LoginShowDialogActivity.class.getName()) || next.equals(RecentLoginStateActivity.class.getName()));
    }

    /** The personal center as the me page opens it: the new-fans badge stops at 99+, and the fans row opens the user's fans and clears it. */
    @Test
    public void personalCenterCapsTheFansBadgeAndOpensTheFans() {
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        try {
            // A bare Activity serves as the opener, so launch builds its intent just as it does
            // from the me page.
            Activity opener = Robolectric.buildActivity(Activity.class).setup().get();
            // The count of 150 new fans goes in through launch, the same path the me page uses.
            MyPersonalCenterActivity.launch(opener, 150);
            Activity center = Robolectric.buildActivity(MyPersonalCenterActivity.class, shadowOf(opener).getNextStartedActivity()).setup().get();
            assertEquals(center.getString(R.string.personal_center), ((TextView) center.findViewById(R.id.titleTV)).getText().toString());
            // 150 is more than 99, so the badge shows the capped text 99+ rather than the number.
            assertEquals("99+", ((TextView) center.findViewById(R.id.tvFansNew)).getText().toString());
            // The car tag stays hidden on this freshly opened center.
            assertEquals(View.GONE, visibility(center, R.id.carTag));

            ReflectionHelpers.setStaticField(AppUtils.class, "lastClickTime", 0L);
            allowNextStart();
            center.findViewById(R.id.rlFans).performClick();
            // Opening the fans list hands it the signed-in user's id 1001, so the center shows the
            // user's own fans.
            Intent fans = shadowOf(center).getNextStartedActivity();
            assertEquals(FansActivity.class.getName(), fans.getComponent().getClassName());
            assertEquals("1001", fans.getStringExtra("user_id"));
            // After the fans row is tapped, the new-fans badge is gone.
            assertEquals(View.GONE, visibility(center, R.id.tvFansNew));
        } finally {
            AccountDbManager.getInstance().removeUser("1001");
        }
    }

    @Test
    public void personalCenterOpensTheCarPageOfTheServer() throws Exception {
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        MockWebServer server = ServerStandIn.start();
        try {
            Activity opener = Robolectric.buildActivity(Activity.class).setup().get();
            // Launching with 0 new fans is enough here; only the car row's target is checked.
            MyPersonalCenterActivity.launch(opener, 0);
            Activity center = Robolectric.buildActivity(MyPersonalCenterActivity.class, shadowOf(opener).getNextStartedActivity()).setup().get();
            ReflectionHelpers.setStaticField(AppUtils.class, "lastClickTime", 0L);
            allowNextStart();
            center.findViewById(R.id.carLayout).performClick();
            // The car row opens the same server page the me tab's car row opens, built on the
            // local server's base URL.
            assertEquals(server.url("/view/car/carinfo/index.html").toString(),
                    shadowOf(center).getNextStartedActivity().getStringExtra("key_url"));
        } finally {
            ServerStandIn.stop(server);
            AccountDbManager.getInstance().removeUser("1001");
        }
    }

    @Test
    public void personalCenterFigureRowOpensTheFigurePage() {
        // The center is built with no extras and no signed-in account; the figure row still opens
        // the figure page.
        Activity center = Robolectric.buildActivity(MyPersonalCenterActivity.class).setup().get();
        ReflectionHelpers.setStaticField(AppUtils.class, "lastClickTime", 0L);
        allowNextStart();
        center.findViewById(R.id.figureLayout).performClick();
        assertEquals(MyFigureShowActivity.class.getName(),
                shadowOf(center).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void albumsAreTitledAndCloseFromTheTopBar() {
        Activity activity = Robolectric.buildActivity(MyAlbumActivity.class).setup().get();
        // The album screen sets this literal title itself rather than reading it from a reply.
        assertEquals("专辑", ((TextView) activity.findViewById(R.id.titleTV)).getText().toString());
        activity.findViewById(R.id.topLeftLayout).performClick();
        // The top-left control finishes the screen, which is how the top bar closes it.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fansListShowsTheFailureOfABrokenConnection() throws Exception {
        MockWebServer server = ServerStandIn.start();
        try {
            // DISCONNECT_AT_START makes the server drop the connection as soon as the request
            // arrives, so the fans request fails with no reply at all.
            server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START));
            Activity fans = Robolectric.buildActivity(FansActivity.class, intent(FansActivity.class)
                    .putExtra("user_id", "1001")).setup().get();
            TextView error = fans.findViewById(R.id.tvError);
            // The wait is for any error text at all; only afterwards is it compared with the
            // get_data_fail string, so a different message fails the assertion instead of timing
            // out.
            ScreenTestSupport.until(() -> error.getText().length() > 0);
            assertEquals(fans.getString(R.string.get_data_fail), error.getText().toString());
        } finally {
            ServerStandIn.stop(server);
        }
    }

    @Test
    public void mySongsListTheRecordsOfTheReply() throws Exception {
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        MockWebServer server = ServerStandIn.start();
        try {
            // c is the total of 2, np 0, and l holds the two records, each with a name and a
            // sortKey.
            server.enqueue(new MockResponse().setBody("{\"o\":0,\"c\":2,\"np\":0,\"l\":[{\"productName\":\"Moon\",\"sortKey\":1},{\"productName\":\"Sun\",\"sortKey\":0}]}"));
            Activity activity = Robolectric.buildActivity(MySongActivity.class, intent(MySongActivity.class)).setup().get();
            ListView list = activity.findViewById(R.id.lvContent);
            ScreenTestSupport.until(() -> list.getAdapter() != null);
            RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
            // The path carries no query, because this list is requested with a form body.
            assertEquals("/servlet/GetMyRecordOrChorusList", request.getPath());
            // userId and targetId are both 1001, so the screen lists the signed-in user's own
            // records; page 1 comes first, and the rest of the body is unpinned.
            assertTrue(ServerStandIn.sent(request).startsWith("userId=1001&targetId=1001&page=1&"));
            // The adapter may or may not be wrapped for headers, so the data adapter is taken
            // either way.
            ListAdapter rows = list.getAdapter() instanceof HeaderViewListAdapter
                    ? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() : list.getAdapter();
            assertEquals(2, rows.getCount());
            // Row 1 shows the reply's second entry.
            assertEquals("Sun", ((TextView) rows.getView(1, null, list).findViewById(R.id.recordNameTv)).getText().toString());
        } finally {
            ServerStandIn.stop(server);
            AccountDbManager.getInstance().setCurrentUserId(null);
        }
    }

    @Test
    public void mySongsOfferTheRepliedOrdersAndReloadInTheChosenOne() throws Exception {
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        MockWebServer server = ServerStandIn.start();
        List<RecordedRequest> seen = new CopyOnWriteArrayList<>();
        // The order-type reply offers code 1 and code 4, and the record-list path keeps answering
        // the same single record after any reload.
        ServerStandIn.answerByPath(server, seen,
                "/servlet/GetRecordOrderTypeList", "{\"o\":0,\"l\":[{\"code\":1,\"message\":\"Newest\"},{\"code\":4,\"message\":\"Hottest\",\"retry\":1}]}",
                "/servlet/GetMyRecordOrChorusList", "{\"o\":0,\"c\":1,\"np\":0,\"l\":[{\"productName\":\"Moon\",\"sortKey\":1}]}");
        try {
            Activity activity = Robolectric.buildActivity(MySongActivity.class, intent(MySongActivity.class)).setup().get();
            ListView list = activity.findViewById(R.id.lvContent);
            ScreenTestSupport.until(() -> list.getAdapter() != null);
            // Opening the order chooser is what requests the order types and creates the list of
            // orders.
            activity.findViewById(R.id.order_layout).performClick();
            // orderListView is a private field read by reflection, and it is set only once the
            // chooser exists, so the test waits for it to be non-null.
            ScreenTestSupport.until(() -> ReflectionHelpers.getField(activity, "orderListView") != null);
            ListView orders = ReflectionHelpers.getField(activity, "orderListView");
            // The order-type request body is only type=1.
            assertEquals("type=1", ServerStandIn.sent(ServerStandIn.first(seen, "/servlet/GetRecordOrderTypeList")));
            assertEquals(2, orders.getAdapter().getCount());
            assertEquals("Hottest", ((TextView) orders.getAdapter().getView(1, null, orders).findViewById(R.id.order_Text_Tv)).getText().toString());
            // Clicking position 1 picks the second order, whose code is 4.
            orders.performItemClick(null, 1, 0);
            // A request body is cloned before reading, because reading an okio Buffer drains it;
            // this wait looks for any body ending with orderId=4.
            ScreenTestSupport.until(() -> seen.stream().anyMatch(r -> r.getBody().clone().readUtf8().endsWith("&orderId=4")));
            // A second pass confirms that the request with orderId 4 is the record-list reload,
            // not some other request.
            assertTrue(seen.stream().anyMatch(r -> r.getPath().equals("/servlet/GetMyRecordOrChorusList")
                    && r.getBody().clone().readUtf8().endsWith("&orderId=4")));
        } finally {
            ServerStandIn.stop(server);
            AccountDbManager.getInstance().setCurrentUserId(null);
        }
    }

    @Test
    public void favouriteSearchDeletesTheSelectedSongAndHandsItsIdBack() throws Exception {
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        MockWebServer server = ServerStandIn.start();
        List<RecordedRequest> seen = new CopyOnWriteArrayList<>();
        ServerStandIn.answerByPath(server, seen,
                "/servlet/v3/SearchUserFavorite", "{\"info\":[{\"sing_id\":\"r1\",\"sing_name\":\"Moon\"},{\"sing_id\":\"r2\",\"sing_name\":\"Moon River\"}]}",
                "/api/v3/DelFavorite", "{\"o\":0}");
        try {
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            // startForResult opens the search for the word moon in favourites mode, and the screen
            // is built from the intent it started.
            MySongSearchResultActivity.startForResult(host, "moon", 1, "TYPE_COLLECT");
            Activity activity = Robolectric.buildActivity(MySongSearchResultActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
            ListView list = activity.findViewById(R.id.lvContent);
            // Three adapter rows for two results mean one extra row besides the songs; waiting for
            // that count ensures the reply has been applied.
            ScreenTestSupport.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
            // The top-right button puts the list in edit mode, so the row click that follows
            // selects a song instead of playing it.
            activity.findViewById(R.id.topRightLayout).performClick();
            // Position 0 is the first song, whose sing_id r1 is the id sent for deletion.
            list.performItemClick(null, 0, 0);
            activity.findViewById(R.id.delete_btn).performClick();
            // ensure_exit_record_btn confirms the delete dialog; nothing is sent before it is
            // tapped.
            org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.ensure_exit_record_btn).performClick();
            // The count dropping from 3 to 2 shows one song left the list once the delete reply
            // came.
            ScreenTestSupport.until(() -> list.getAdapter().getCount() == 2);

            assertEquals("userId=1001&ids=r1", ServerStandIn.sent(ServerStandIn.first(seen, "/api/v3/DelFavorite")));
            // Finishing the screen lets the result intent be read; it must list the deleted id r1
            // for the opener.
            activity.finish();
            assertEquals(java.util.Arrays.asList("r1"), shadowOf(activity).getResultIntent().getStringArrayListExtra("RESULT_DATA"));
        } finally {
            ServerStandIn.stop(server);
            AccountDbManager.getInstance().setCurrentUserId(null);
        }
    }

    @Test
    public void favouriteSearchKeepsTheBatchChoiceOfACancelledDeleteAfterALongPressDelete() throws Exception {
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        MockWebServer server = ServerStandIn.start();
        ServerStandIn.answerByPath(server, new CopyOnWriteArrayList<>(),
                "/servlet/v3/SearchUserFavorite", "{\"info\":[{\"sing_id\":\"r1\",\"sing_name\":\"Moon\"},{\"sing_id\":\"r2\",\"sing_name\":\"Moon River\"}]}",
                "/api/v3/DelFavorite", "{\"o\":0}");
        try {
            // The helper opens the favourites search for moon and returns its list once an adapter
            // is set.
            ListView list = searchOpenedFor("TYPE_COLLECT");
            Activity activity = (Activity) list.getContext();
            ScreenTestSupport.until(() -> list.getAdapter().getCount() == 3);
            // The long-click listener is called directly with position 1 and id 1, which opens the
            // row's menu dialog.
            list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
            android.view.ViewGroup menu = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.lLayout_content);
            // The menu is searched by its remove-favourite text, so the entry is found whatever
            // its place in the menu.
            for (int i = 0; i < menu.getChildCount(); i++) {
                if (menu.getChildAt(i) instanceof TextView && activity.getString(R.string.home_remove_favorite).contentEquals(((TextView) menu.getChildAt(i)).getText())) {
                    menu.getChildAt(i).performClick();
                }
            }
            // Confirming the dialog sends the single delete, and the count then falls from 3 to 2.
            org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.ensure_exit_record_btn).performClick();
            ScreenTestSupport.until(() -> list.getAdapter().getCount() == 2);
            // After that delete, edit mode is entered, row 0 is selected, and delete is pressed.
            activity.findViewById(R.id.topRightLayout).performClick();
            list.performItemClick(null, 0, 0);
            activity.findViewById(R.id.delete_btn).performClick();
            // exit_record_rel dismisses the second confirmation without deleting.
            org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.exit_record_rel).performClick();
            // The delete button's label still carries the count 1, so the selection made in edit
            // mode survives the cancelled dialog.
            assertEquals("删除（1）", ((TextView) activity.findViewById(R.id.delete_btn)).getText().toString());
        } finally {
            ServerStandIn.stop(server);
            AccountDbManager.getInstance().setCurrentUserId(null);
        }
    }

    @Test
    public void mySongsSendTheChosenPriorityAndReorder() throws Exception {
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        MockWebServer server = ServerStandIn.start();
        List<RecordedRequest> seen = new CopyOnWriteArrayList<>();
        // Moon (r1) has sortKey 2 and Sun (r2) has sortKey 1, so Moon starts above Sun.
        ServerStandIn.answerByPath(server, seen, "/api/v3/SetRecordWeight", "{\"o\":0}",
                "/servlet/GetMyRecordOrChorusList", "{\"o\":0,\"c\":2,\"np\":0,\"l\":[{\"productName\":\"Moon\",\"productCode\":\"r1\",\"sortKey\":2},"
                        + "{\"productName\":\"Sun\",\"productCode\":\"r2\",\"sortKey\":1}]}");
        try {
            Activity activity = Robolectric.buildActivity(MySongActivity.class, intent(MySongActivity.class)).setup().get();
            ListView list = activity.findViewById(R.id.lvContent);
            ScreenTestSupport.until(() -> list.getAdapter() != null);
            // The data adapter is kept so that row order can be read again after the priority is
            // set.
            ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
            // The long-press at position 1 targets the second song, Sun, whose productCode r2
            // appears in the request below.
            list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
            android.view.ViewGroup menu = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.lLayout_content);
            for (int i = 0; i < menu.getChildCount(); i++) {
                if (menu.getChildAt(i) instanceof TextView && activity.getString(R.string.setring_priority).contentEquals(((TextView) menu.getChildAt(i)).getText())) {
                    menu.getChildAt(i).performClick();
                }
            }
            android.app.Dialog priorities = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            // The checkbox of the level at position 3 is checked directly on a view built by the
            // dialog's adapter, and that level goes out as weight 3.
            ListView levels = priorities.findViewById(R.id.listView);
            ((android.widget.CheckBox) levels.getAdapter().getView(3, null, levels).findViewById(R.id.checkBox)).setChecked(true);
            priorities.findViewById(R.id.button_yes).performClick();
            // The success toast appears only after the weight reply is handled, so waiting for it
            // orders the assertions below.
            ScreenTestSupport.until(() -> org.robolectric.shadows.ShadowToast.getLatestToast() != null);
            // The request carries the record r2, the chosen weight 3, and type 1.
            assertEquals("recordId=r2&weight=3&type=1", ServerStandIn.sent(ServerStandIn.first(seen, "/api/v3/SetRecordWeight")));
            assertEquals(activity.getString(R.string.seting_priority_succ), ((TextView) org.robolectric.shadows.ShadowToast.getLatestToast()
                    .getView().findViewById(R.id.tips_msg)).getText().toString());
            // Sun, now weighted 3, comes before Moon's 2 and so moves to row 0.
            assertEquals("Sun", ((TextView) rows.getView(0, null, list).findViewById(R.id.recordNameTv)).getText().toString());
        } finally {
            ServerStandIn.stop(server);
            AccountDbManager.getInstance().setCurrentUserId(null);
        }
    }

    /** Unchecking the checked level leaves no level chosen: confirm keeps the song's priority and asks the server nothing. */
    @Test
    public void mySongsKeepThePriorityWhenItsLevelIsUnchecked() throws Exception {
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        MockWebServer server = ServerStandIn.start();
        List<RecordedRequest> seen = new CopyOnWriteArrayList<>();
        ServerStandIn.answerByPath(server, seen, "/api/v3/SetRecordWeight", "{\"o\":0}",
                "/servlet/GetMyRecordOrChorusList", "{\"o\":0,\"c\":2,\"np\":0,\"l\":[{\"productName\":\"Moon\",\"productCode\":\"r1\",\"sortKey\":2},"
                        + "{\"productName\":\"Sun\",\"productCode\":\"r2\",\"sortKey\":1}]}");
        try {
            Activity activity = Robolectric.buildActivity(MySongActivity.class, intent(MySongActivity.class)).setup().get();
            ListView list = activity.findViewById(R.id.lvContent);
            ScreenTestSupport.until(() -> list.getAdapter() != null);
            list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
            android.view.ViewGroup menu = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.lLayout_content);
            for (int i = 0; i < menu.getChildCount(); i++) {
                if (menu.getChildAt(i) instanceof TextView && activity.getString(R.string.setring_priority).contentEquals(((TextView) menu.getChildAt(i)).getText())) {
                    menu.getChildAt(i).performClick();
                }
            }
            android.app.Dialog priorities = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            ListView levels = priorities.findViewById(R.id.listView);
            // Sun's sortKey is 1, so the level at position 1 is the one already checked when the
            // dialog opens.
            android.widget.CheckBox sunsLevel = levels.getAdapter().getView(1, null, levels).findViewById(R.id.checkBox);
            assertTrue(sunsLevel.isChecked());
            // Clicking the checked box unchecks it, which leaves no level chosen.
            sunsLevel.performClick();
            priorities.findViewById(R.id.button_yes).performClick();
            ScreenTestSupport.until(() -> org.robolectric.shadows.ShadowToast.getLatestToast() != null);
            assertEquals(activity.getString(R.string.seting_priority_succ), ((TextView) org.robolectric.shadows.ShadowToast.getLatestToast()
                    .getView().findViewById(R.id.tips_msg)).getText().toString());
            // No weight request was recorded, even though the same success toast was shown.
            org.junit.Assert.assertNull(ServerStandIn.first(seen, "/api/v3/SetRecordWeight"));
        } finally {
            ServerStandIn.stop(server);
            AccountDbManager.getInstance().setCurrentUserId(null);
        }
    }

    @Test
    public void songPickerLetsAFullChoiceDropOneOfItsSongs() throws Exception {
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        MockWebServer server = ServerStandIn.start();
        try {
            server.enqueue(new MockResponse().setBody("{\"o\":0,\"c\":2,\"np\":0,\"l\":[{\"productName\":\"Moon\",\"productCode\":\"r1\",\"sortKey\":1},"
                    + "{\"productName\":\"Sun\",\"productCode\":\"r2\",\"sortKey\":0}]}"));
            // The selection is filled up to AppUtils.maxListSize. Its first item is r1, which the
            // reply also lists; the others, c1 onward, are not in the list.
            ArrayList<app.order.Item> chosen = new ArrayList<>();
            for (int i = 0; i < AppUtils.maxListSize; i++) {
                chosen.add(new app.order.Item());
                chosen.get(i).setProductCode(i == 0 ? "r1" : "c" + i);
            }
            Bundle songs = new Bundle();
            songs.putSerializable("selectedDatas", chosen);
            // Type 222 with a datasBundle holding selectedDatas opens the screen as a song picker
            // with that full choice.
            Activity activity = Robolectric.buildActivity(MySongActivity.class, intent(MySongActivity.class)
                    .putExtra("type", 222).putExtra("datasBundle", songs)).setup().get();
            ListView list = activity.findViewById(R.id.lvContent);
            ScreenTestSupport.until(() -> list.getAdapter() != null);
            // Tapping row 0, the reply's r1, drops that song from the full choice.
            list.performItemClick(null, 0, 0);
            // With maxListSize N, the confirm label reads N-1 out of N; for example, 20 would give
            // 19 out of 20.
            assertEquals("确定（" + (AppUtils.maxListSize - 1) + "/" + AppUtils.maxListSize + "）",
                    ((TextView) activity.findViewById(R.id.topRightTV)).getText().toString());
        } finally {
            ServerStandIn.stop(server);
            AccountDbManager.getInstance().setCurrentUserId(null);
        }
    }

    @Test
    public void songPickerModeHidesPlayAll() {
        // Picker mode with an empty bundle is enough to hide play-all.
        Activity activity = Robolectric.buildActivity(MySongActivity.class, intent(MySongActivity.class)
                .putExtra("type", 222).putExtra("datasBundle", new Bundle())).setup().get();
        assertEquals(View.GONE, visibility(activity, R.id.play_all_root_layout));
    }

    @Test
    public void songSearchListsTheRecordsOfTheReply() throws Exception {
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        MockWebServer server = ServerStandIn.start();
        try {
            server.enqueue(new MockResponse().setBody("{\"o\":\"0\",\"l\":[{\"productName\":\"Moon\",\"sortKey\":1},{\"productName\":\"Moon River\",\"sortKey\":1}]}"));
            Activity activity = Robolectric.buildActivity(MySongSearchResultActivity.class,
                    intent(MySongSearchResultActivity.class).putExtra("KEY_WORD", "moon")
                            .putExtra("SEARCH_TYPE", "TYPE_SONG")).setup().get();
            assertEquals(activity.getString(R.string.search_result), ((TextView) activity.findViewById(R.id.titleTV)).getText().toString());
            ListView list = activity.findViewById(R.id.lvContent);
            // Waiting for more than one adapter row ensures the reply's rows have arrived before
            // the request is read.
            ScreenTestSupport.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
            RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
            assertEquals("/api/v4/SearchUserRecord", request.getPath());
            // The body is matched by regular expression: own records of 1001, page 1, any numeric
            // size, and the word moon last.
            assertTrue(ServerStandIn.sent(request).matches("userId=1001&targetId=1001&page=1&size=\\d+&word=moon"));
            ListAdapter rows = list.getAdapter() instanceof HeaderViewListAdapter
                    ? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() : list.getAdapter();
            assertEquals(2, rows.getCount());
            // Row 1 is the reply's second record.
            assertEquals("Moon River", ((TextView) rows.getView(1, null, list).findViewById(R.id.recordNameTv)).getText().toString());
        } finally {
            ServerStandIn.stop(server);
            AccountDbManager.getInstance().setCurrentUserId(null);
        }
    }

    @Test
    public void anotherUsersRelationsAreTitledAsTheirs() {
        // Passing another user's id makes the screen use the other-user title instead of the own
        // one.
        Activity activity = Robolectric.buildActivity(RelationDetailInfoActivity.class,
                intent(RelationDetailInfoActivity.class).putExtra("userId", "2002")).setup().get();
        assertEquals("Ta的密友", ((TextView) activity.findViewById(R.id.titleTV)).getText().toString());
    }

    /** A reply that sends no rule link still lists its relations. */
    @Test
    public void ownRelationsListAReplyWithoutARuleLink() throws Exception {
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        MockWebServer server = ServerStandIn.start();
        List<RecordedRequest> seen = new CopyOnWriteArrayList<>();
        // This reply has no rule field, but it still has one relation with one user.
        ServerStandIn.answerByPath(server, seen, "/GetUserRelationInfo", "{\"o\":0,\"cardNum\":1,\"list\":[{\"bg\":\"b\",\"icon\":\"i\","
                + "\"name\":\"CP\",\"type\":1,\"rt\":1,\"users\":[{\"a1\":\"Amy\",\"a3\":\"2001\",\"a8\":3}]}]}");
        try {
            Activity activity = Robolectric.buildActivity(RelationDetailInfoActivity.class, intent(RelationDetailInfoActivity.class)).setup().get();
            RecyclerView list = activity.findViewById(R.id.swipe_target);
            // The assertion that follows only repeats the count after the wait, because until does
            // not itself fail the test.
            ScreenTestSupport.until(() -> list.getAdapter().getItemCount() == 1);
            assertEquals(1, list.getAdapter().getItemCount());
        } finally {
            ServerStandIn.stop(server);
            AccountDbManager.getInstance().setCurrentUserId(null);
        }
    }

    @Test
    public void ownRelationsListTheRelationsOfTheReplyAndRelieveOne() throws Exception {
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        MockWebServer server = ServerStandIn.start();
        List<RecordedRequest> seen = new CopyOnWriteArrayList<>();
        // The first relation, with name CP, has a full user; the second, with name Guard, has only
        // an a7 text and no user.
        ServerStandIn.answerByPath(server, seen, "/RelieveRelation", "{\"o\":0}", "/GetUserRelationInfo", "{\"o\":0,\"rule\":\"r\",\"cardNum\":2,\"list\":["
                + "{\"bg\":\"b1\",\"icon\":\"i1\",\"name\":\"CP\",\"type\":1,\"rt\":1,\"users\":[{\"a1\":\"Amy\",\"a3\":\"2001\",\"a4\":\"Sweetie\","
                + "\"a5\":\"Lv2\",\"a6\":\"Close\",\"a8\":3,\"a10\":5}]},"
                + "{\"bg\":\"b2\",\"icon\":\"i2\",\"name\":\"Guard\",\"type\":1,\"rt\":2,\"users\":[{\"a7\":\"Invite a friend\",\"a8\":1}]}]}");
        try {
            // as the me tab opens it: no extras, so the signed-in user's own relations
            Activity activity = Robolectric.buildActivity(RelationDetailInfoActivity.class, intent(RelationDetailInfoActivity.class)).setup().get();
            RecyclerView list = activity.findViewById(R.id.swipe_target);
            ScreenTestSupport.until(() -> list.getAdapter().getItemCount() == 2);
            // With no extras, both userId and curUserId in the query are the signed-in 1001.
            assertEquals("/GetUserRelationInfo?userId=1001&curUserId=1001", ServerStandIn.first(seen, "/GetUserRelationInfo").getPath());
            // A holder of view type 0 is created and bound by hand, so each row's views can be
            // read without relying on the list's layout.
            RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
            list.getAdapter().bindViewHolder(row, 0);
            assertEquals("CP", ((TextView) row.itemView.findViewById(R.id.relationTitleTxt)).getText().toString());
            assertEquals("Amy", ((TextView) row.itemView.findViewById(R.id.relationUserName)).getText().toString());
            // The trip text joins a6 and a5 with two spaces between them.
            assertEquals("Close  Lv2", ((TextView) row.itemView.findViewById(R.id.relationTripName)).getText().toString());
            assertEquals("Sweetie", ((TextView) row.itemView.findViewById(R.id.relation_name_text)).getText().toString());
            // a10 of 5 fills the level text, and a4 fills the relation name.
            assertEquals("5", ((TextView) row.itemView.findViewById(R.id.relation_level_text)).getText().toString());
            // The same holder is rebound to position 1, and its title and trip text switch to the
            // second relation and its a7 text.
            list.getAdapter().bindViewHolder(row, 1);
            assertEquals("Guard", ((TextView) row.itemView.findViewById(R.id.relationTitleTxt)).getText().toString());
            assertEquals("Invite a friend", ((TextView) row.itemView.findViewById(R.id.relationTripName)).getText().toString());
            // The top-right control is visible while there are relations to edit.
            assertEquals(View.VISIBLE, visibility(activity, R.id.topRightLayout));

            activity.findViewById(R.id.topRightLayout).performClick();
            // The row is rebound after edit mode is entered, so its delete button reflects the new
            // mode.
            list.getAdapter().bindViewHolder(row, 0);
            row.itemView.findViewById(R.id.delRelationBtn).performClick();
            // btn_pos confirms the relieve dialog; the request goes out only after that.
            org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
            ScreenTestSupport.until(() -> org.robolectric.shadows.ShadowToast.getLatestToast() != null);
            // The body pairs the own id 1001 with the other user's a3 of 2001 and relation type 1.
            assertEquals("userIdOwn=1001&userIdOthers=2001&type=1", ServerStandIn.sent(ServerStandIn.first(seen, "/RelieveRelation")));
            assertEquals("解除成功!", ((TextView) org.robolectric.shadows.ShadowToast.getLatestToast().getView()
                    .findViewById(R.id.tips_msg)).getText().toString());
            // After the relieve succeeds, the top-right control is hidden.
            assertEquals(View.GONE, visibility(activity, R.id.topRightLayout));
        } finally {
            ServerStandIn.stop(server);
            AccountDbManager.getInstance().setCurrentUserId(null);
        }
    }

    @Test
    public void ownRelationsAskForTheNicknameChosenFromTheReply() throws Exception {
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        MockWebServer server = ServerStandIn.start();
        List<RecordedRequest> seen = new CopyOnWriteArrayList<>();
        ServerStandIn.answerByPath(server, seen,
                "/GetUserRelationInfo", "{\"o\":0,\"rule\":\"r\",\"cardNum\":1,\"list\":[{\"bg\":\"b\",\"icon\":\"i\",\"name\":\"CP\","
                        + "\"type\":1,\"rt\":1,\"users\":[{\"a1\":\"Amy\",\"a3\":\"2001\",\"a8\":3,\"a9\":1}]}]}",
                "/GetRelationCallList", "{\"o\":0,\"a\":0,\"c\":false,\"b\":[{\"a\":1,\"b\":\"Honey\"},{\"a\":2,\"b\":\"Dear\"}]}",
                "/UpdateRelationCall", "{\"o\":0,\"inviteId\":\"9\"}");
        try {
            Activity activity = Robolectric.buildActivity(RelationDetailInfoActivity.class, intent(RelationDetailInfoActivity.class)).setup().get();
            RecyclerView list = activity.findViewById(R.id.swipe_target);
            ScreenTestSupport.until(() -> list.getAdapter().getItemCount() == 1);
            RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
            list.getAdapter().bindViewHolder(row, 0);
            TextView choose = row.itemView.findViewById(R.id.choose_name_tips);
            // The row's prompt to choose a name is this literal text from the app.
            assertEquals("选择对TA的称呼>", choose.getText().toString());
            choose.performClick();
            // The wait is for a dialog containing the nickname grid, since the list request must
            // be answered first.
            ScreenTestSupport.until(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                    && org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.select_nickname_list) != null);
            android.app.Dialog names = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            RecyclerView grid = names.findViewById(R.id.select_nickname_list);
            assertEquals(2, grid.getAdapter().getItemCount());
            RecyclerView.ViewHolder dear = grid.getAdapter().createViewHolder(grid, 0);
            // Binding position 1 gives the second name, whose code 2 is sent as d below.
            grid.getAdapter().bindViewHolder(dear, 1);
            assertEquals("Dear", ((TextView) dear.itemView.findViewById(R.id.relation_cell_name)).getText().toString());
            dear.itemView.performClick();
            // Confirming the chosen name sends the update request.
            names.findViewById(R.id.relation_name_confirm).performClick();
            ScreenTestSupport.until(() -> ServerStandIn.first(seen, "/UpdateRelationCall") != null
                    && org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.txt_msg) != null);
            // a is the own id, b is the member's a3, and c is 1, the relation's rt; the next
            // test's rt of 4 is sent as c=4.
            assertEquals("a=1001&b=2001&c=1", ServerStandIn.sent(ServerStandIn.first(seen, "/GetRelationCallList")));
            assertEquals("a=1001&b=2001&c=1&d=2", ServerStandIn.sent(ServerStandIn.first(seen, "/UpdateRelationCall")));
            // The message dialog may appear before its final text is set, so the wait is on the
            // text itself.
            ScreenTestSupport.until(() -> "申请已发出，等待对方同意".contentEquals(((TextView) org.robolectric.shadows.ShadowDialog.getLatestDialog()
                    .findViewById(R.id.txt_msg)).getText()));
            assertEquals("申请已发出，等待对方同意", ((TextView) org.robolectric.shadows.ShadowDialog.getLatestDialog()
                    .findViewById(R.id.txt_msg)).getText().toString());
        } finally {
            ServerStandIn.stop(server);
            AccountDbManager.getInstance().setCurrentUserId(null);
        }
    }

    /** In a relation with several members, choosing a name asks for the list of the member tapped. */
    @Test
    public void ownRelationsAskForTheNicknamesOfTheTappedMember() throws Exception {
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        MockWebServer server = ServerStandIn.start();
        List<RecordedRequest> seen = new CopyOnWriteArrayList<>();
        ServerStandIn.answerByPath(server, seen,
                "/GetUserRelationInfo", "{\"o\":0,\"rule\":\"r\",\"cardNum\":1,\"list\":[{\"bg\":\"b\",\"icon\":\"i\",\"name\":\"Friends\","
                        + "\"type\":2,\"rt\":4,\"users\":[{\"a1\":\"Amy\",\"a3\":\"2001\",\"a8\":3,\"a9\":1},{\"a1\":\"Bea\",\"a3\":\"2002\",\"a8\":3,\"a9\":1}]}]}",
                "/GetRelationCallList", "{\"o\":0,\"a\":0,\"c\":false,\"b\":[{\"a\":1,\"b\":\"Honey\"}]}");
        try {
            Activity activity = Robolectric.buildActivity(RelationDetailInfoActivity.class, intent(RelationDetailInfoActivity.class)).setup().get();
            RecyclerView list = activity.findViewById(R.id.swipe_target);
            ScreenTestSupport.until(() -> list.getAdapter().getItemCount() == 1);
            RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
            list.getAdapter().bindViewHolder(row, 0);
            // A relation with several users shows them in a nested RecyclerView inside the row.
            RecyclerView members = row.itemView.findViewById(R.id.other_layout);
            RecyclerView.ViewHolder bea = members.getAdapter().createViewHolder(members, 0);
            // Position 1 of the nested list is the second member, 2002.
            members.getAdapter().bindViewHolder(bea, 1);
            bea.itemView.findViewById(R.id.choose_name_tips_mini).performClick();
            ScreenTestSupport.until(() -> ServerStandIn.first(seen, "/GetRelationCallList") != null);
            // b is the tapped member 2002, and c is 4, the relation's rt, even though its type is
            // 2.
            assertEquals("a=1001&b=2002&c=4", ServerStandIn.sent(ServerStandIn.first(seen, "/GetRelationCallList")));
        } finally {
            ServerStandIn.stop(server);
            AccountDbManager.getInstance().setCurrentUserId(null);
        }
    }

    /** While an application waits (the nickname reply's countdown), the name choice shows the time left; cancelling sends id -1. */
    @Test
    public void ownRelationsShowAWaitingApplicationsCountdownAndCancelIt() throws Exception {
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        MockWebServer server = ServerStandIn.start();
        List<RecordedRequest> seen = new CopyOnWriteArrayList<>();
        ServerStandIn.answerByPath(server, seen,
                "/GetUserRelationInfo", "{\"o\":0,\"rule\":\"r\",\"cardNum\":1,\"list\":[{\"bg\":\"b\",\"icon\":\"i\",\"name\":\"CP\","
                        + "\"type\":1,\"rt\":1,\"users\":[{\"a1\":\"Amy\",\"a3\":\"2001\",\"a8\":3,\"a9\":1}]}]}",
                "/GetRelationCallList", ServerStandIn.encrypted("{\"o\":0,\"c\":1,\"d\":\"Amy answers within {{90}}\"}"),
                "/UpdateRelationCall", ServerStandIn.encrypted("{\"o\":0}"));
        try {
            Activity activity = Robolectric.buildActivity(RelationDetailInfoActivity.class, intent(RelationDetailInfoActivity.class)).setup().get();
            RecyclerView list = activity.findViewById(R.id.swipe_target);
            ScreenTestSupport.until(() -> list.getAdapter().getItemCount() == 1);
            RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
            list.getAdapter().bindViewHolder(row, 0);
            row.itemView.findViewById(R.id.choose_name_tips).performClick();
            ScreenTestSupport.until(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                    && org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.txt_msg) != null);
            android.app.Dialog waiting = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            String left = ((TextView) waiting.findViewById(R.id.txt_msg)).getText().toString();
            // The {{90}} placeholder is 90 seconds, which is 00:01:30. The pattern accepts
            // 00:01:20 through 00:01:39, allowing for ticks of the countdown before it is read.
            assertTrue(left, left.matches("Amy answers within 00:01:[23]\\d"));
            // btn_neg cancels the waiting application.
            waiting.findViewById(R.id.btn_neg).performClick();
            ScreenTestSupport.until(() -> org.robolectric.shadows.ShadowToast.getLatestToast() != null);
            assertEquals("a=1001&b=2001&c=1&d=-1", ServerStandIn.sent(ServerStandIn.first(seen, "/UpdateRelationCall")));
            assertEquals("取消申请成功", ((TextView) org.robolectric.shadows.ShadowToast.getLatestToast().getView()
                    .findViewById(R.id.tips_msg)).getText().toString());
        } finally {
            ServerStandIn.stop(server);
            AccountDbManager.getInstance().setCurrentUserId(null);
        }
    }

    /** A nickname reply that marks the waiting application with a JSON true shows its countdown too. */
    @Test
    public void ownRelationsShowTheCountdownOfAReplyMarkingItTrue() throws Exception {
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        MockWebServer server = ServerStandIn.start();
        List<RecordedRequest> seen = new CopyOnWriteArrayList<>();
        ServerStandIn.answerByPath(server, seen,
                "/GetUserRelationInfo", "{\"o\":0,\"rule\":\"r\",\"cardNum\":1,\"list\":[{\"bg\":\"b\",\"icon\":\"i\",\"name\":\"CP\","
                        + "\"type\":1,\"rt\":1,\"users\":[{\"a1\":\"Amy\",\"a3\":\"2001\",\"a8\":3,\"a9\":1}]}]}",
                "/GetRelationCallList", ServerStandIn.encrypted("{\"o\":0,\"c\":true,\"d\":\"Amy answers within {{90}}\"}"));
        try {
            Activity activity = Robolectric.buildActivity(RelationDetailInfoActivity.class, intent(RelationDetailInfoActivity.class)).setup().get();
            RecyclerView list = activity.findViewById(R.id.swipe_target);
            ScreenTestSupport.until(() -> list.getAdapter().getItemCount() == 1);
            RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
            list.getAdapter().bindViewHolder(row, 0);
            row.itemView.findViewById(R.id.choose_name_tips).performClick();
            // The wait accepts either dialog, so a reply taken as no application still reaches the
            // assertNotNull below and fails there instead of timing out.
            ScreenTestSupport.until(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                    && (org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.txt_msg) != null
                    || org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.select_nickname_list) != null));
            TextView left = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.txt_msg);
            assertNotNull(left);
            assertTrue(left.getText().toString(), left.getText().toString().matches("Amy answers within 00:01:[23]\\d"));
            // The positive button is found through the message view's root, and clicking it closes
            // the countdown dialog.
            left.getRootView().findViewById(R.id.btn_pos).performClick();
        } finally {
            ServerStandIn.stop(server);
            AccountDbManager.getInstance().setCurrentUserId(null);
        }
    }

    @Test
    public void anotherUsersRelationsSendAnApplicationAfterTheServersPrompt() throws Exception {
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        MockWebServer server = ServerStandIn.start();
        List<RecordedRequest> seen = new CopyOnWriteArrayList<>();
        ServerStandIn.answerByPath(server, seen,
                "/GetUserRelationInfo", "{\"o\":0,\"rule\":\"r\",\"cardNum\":3,\"list\":[{\"card\":1,\"bg\":\"b\",\"icon\":\"i\","
                        + "\"name\":\"CP\",\"type\":1,\"rt\":2,\"users\":[{\"a7\":\"Be my CP\",\"a8\":1}]}]}",
                "/JudgeRelation", "{\"o\":0,\"a\":\"Use one card to apply?\"}",
                "/InviteRelation", "{\"o\":0,\"inviteId\":\"88\",\"messageId\":\"m1\",\"inviteDate\":\"2026-12-01\"}");
        try {
            // as the user space opens it: the user and their card
            app.talent.model.ProfileInfo user = new app.talent.model.ProfileInfo();
            // The ProfileInfo extra is filled through setCity with 2002, the same id as the userId
            // extra.
            user.setCity("2002");
            Activity activity = Robolectric.buildActivity(RelationDetailInfoActivity.class, intent(RelationDetailInfoActivity.class)
                    .putExtra("userId", "2002").putExtra("userInfo", user)).setup().get();
            RecyclerView list = activity.findViewById(R.id.swipe_target);
            ScreenTestSupport.until(() -> list.getAdapter().getItemCount() == 1);
            // The query asks for user 2002's relations as seen by the signed-in 1001.
            assertEquals("/GetUserRelationInfo?userId=2002&curUserId=1001", ServerStandIn.first(seen, "/GetUserRelationInfo").getPath());
            RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
            list.getAdapter().bindViewHolder(row, 0);
            assertEquals("Be my CP", ((TextView) row.itemView.findViewById(R.id.relationTripName)).getText().toString());
            TextView apply = row.itemView.findViewById(R.id.relationBtn);
            // The relation button's label is the literal apply text.
            assertEquals("发送申请", apply.getText().toString());
            apply.performClick();
            // The wait is for a dialog with rightBtn, since the prompt opens only after the judge
            // reply arrives.
            ScreenTestSupport.until(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                    && org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.rightBtn) != null);
            android.app.Dialog card = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            // The dialog's title is the a text of the judge reply.
            assertEquals("Use one card to apply?", ((TextView) card.findViewById(R.id.titleTxt)).getText().toString());
            card.findViewById(R.id.rightBtn).performClick();
            ScreenTestSupport.until(() -> org.robolectric.shadows.ShadowToast.getLatestToast() != null);
            assertEquals("申请发送成功", ((TextView) org.robolectric.shadows.ShadowToast.getLatestToast().getView()
                    .findViewById(R.id.tips_msg)).getText().toString());
            // Both the judge and the invite requests carry the same body; startType is 1 from this
            // screen and 2 from the invitation list below.
            assertEquals("userIdOwn=1001&userIdOthers=2002&type=2&startType=1", ServerStandIn.sent(ServerStandIn.first(seen, "/JudgeRelation")));
            assertEquals("userIdOwn=1001&userIdOthers=2002&type=2&startType=1", ServerStandIn.sent(ServerStandIn.first(seen, "/InviteRelation")));
        } finally {
            ServerStandIn.stop(server);
            AccountDbManager.getInstance().setCurrentUserId(null);
        }
    }

    @Test
    public void invitationFindFriendCarriesTheCardCount() {
        Activity activity = Robolectric.buildActivity(SelInvitationUserActivity.class,
                intent(SelInvitationUserActivity.class).putExtra("haveCardCount", 3)).setup().get();

        // The start window is cleared so the top-right tap is not dropped after the screen's own
        // start.
        allowNextStart();
        activity.findViewById(R.id.topRightLayout).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TalentFindFriendActivity.class.getName(), next.getComponent().getClassName());
        // The friend search is opened in invitation mode, under the extra key as spelled, and the
        // card count of 3 is passed on.
        assertTrue(next.getBooleanExtra("isInviationUser", false));
        assertEquals(3, next.getIntExtra("haveCardCount", 0));
    }

    @Test
    public void invitationListsTheFollowsOfTheReplyAndInvitesAfterTheServersPrompt() throws Exception {
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        MockWebServer server = ServerStandIn.start();
        // The dispatcher answers the first page of the follows list, the judge prompt and the
        // invite, and gives every other request a success reply with no entries.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().startsWith("/api/v3/GetUserAttentionList3?userId=1001&page=1")) {
                    return new MockResponse().setBody("{\"o\":0,\"n\":0,\"i\":[{\"i2\":\"Amy\",\"i3\":\"2001\",\"i8\":\"71\"},"
                            + "{\"i2\":\"Bob\",\"i3\":\"2002\",\"i8\":\"72\"}]}");
                }
                if (request.getPath().equals("/JudgeRelation")) {
                    return new MockResponse().setBody("{\"o\":0,\"a\":\"Use one card to invite Bob?\"}");
                }
                if (request.getPath().equals("/InviteRelation")) {
                    return new MockResponse().setBody("{\"o\":0,\"inviteId\":\"88\",\"messageId\":\"m1\",\"inviteDate\":\"2026-12-01\"}");
                }
                return new MockResponse().setBody("{\"o\":0,\"n\":0}");
            }
        });
        try {
            Activity activity = Robolectric.buildActivity(SelInvitationUserActivity.class, intent(SelInvitationUserActivity.class)
                    .putExtra("haveCardCount", 3).putExtra("intimacyType", 2)).setup().get();
            // The screen's pages are kept in a private fragments field read by reflection, and
            // page 0 holds the follows list.
            List<Fragment> pages = ReflectionHelpers.getField(activity, "fragments");
            androidx.recyclerview.widget.RecyclerView list = pages.get(0).getView().findViewById(R.id.swipe_target);
            ScreenTestSupport.until(() -> list.getAdapter().getItemCount() == 2);
            assertEquals(2, list.getAdapter().getItemCount());
            androidx.recyclerview.widget.RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
            // Binding position 1 shows the second user.
            list.getAdapter().bindViewHolder(row, 1);
            assertEquals("Bob", ((TextView) row.itemView.findViewById(R.id.nameTxt)).getText().toString());
            // i8 of 72 is shown with an ID: prefix.
            assertEquals("ID:72", ((TextView) row.itemView.findViewById(R.id.userIDTxt)).getText().toString());

            // Tapping the invite button sends the judge request and then opens the card dialog.
            row.itemView.findViewById(R.id.invitationBtn).performClick();
            ScreenTestSupport.until(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                    && org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.carNumTxt) != null);
            android.app.Dialog card = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            assertEquals("Use one card to invite Bob?", ((TextView) card.findViewById(R.id.titleTxt)).getText().toString());
            // The card-count text holds the 3 from the haveCardCount extra.
            assertEquals("3张", ((TextView) card.findViewById(R.id.carNumTxt)).getText().toString());
            // The list requests were recorded first, so requests are taken one by one until the
            // judge request is reached.
            RecordedRequest judge = server.takeRequest(5, TimeUnit.SECONDS);
            while (!judge.getPath().equals("/JudgeRelation")) {
                judge = server.takeRequest(5, TimeUnit.SECONDS);
            }
            // startType 2 marks an invite sent from this list.
            assertEquals("userIdOwn=1001&userIdOthers=2002&type=2&startType=2", ServerStandIn.sent(judge));
            card.findViewById(R.id.rightBtn).performClick();
            ScreenTestSupport.until(() -> org.robolectric.shadows.ShadowToast.getLatestToast() != null);
            // next() continues from after the judge request and finds the invite sent once
            // rightBtn was tapped.
            assertEquals("userIdOwn=1001&userIdOthers=2002&type=2&startType=2", ServerStandIn.sent(next(server, "/InviteRelation")));
            assertEquals("邀请发送成功", ((TextView) org.robolectric.shadows.ShadowToast.getLatestToast().getView()
                    .findViewById(R.id.tips_msg)).getText().toString());
        } finally {
            ServerStandIn.stop(server);
            AccountDbManager.getInstance().setCurrentUserId(null);
        }
    }

    @Test
    public void figureShowListsTheFiguresOfTheReplyAndSendsTheChosenSex() throws Exception {
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        MockWebServer server = ServerStandIn.start();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().equals("/GetFigureList")) {
                    // The reply gives a tip, d of 4, a zip URL on this server that is answered
                    // 404, one theme, and two figures with scrap counts.
                    return new MockResponse().setBody("{\"o\":\"0\",\"tip\":\"Spring\",\"d\":4,\"c\":\"" + server.url("/figures.zip")
                            + "\",\"b\":[{\"b1\":4,\"b2\":\"Spring\"}],\"a\":[{\"id\":1,\"typeName\":\"Hat\",\"name\":\"Straw\",\"hadScrap\":2,"
                            + "\"priceScrap\":5},{\"id\":2,\"typeName\":\"Coat\",\"name\":\"Red\",\"hadScrap\":5,\"priceScrap\":5,\"wearType\":1}]}");
                }
                if (request.getPath().equals("/UpdateFigureSex")) {
                    return new MockResponse().setBody("{\"o\":\"0\",\"sex\":2,\"m\":\"ok\"}");
                }
                return new MockResponse().setResponseCode(404);
            }
        });
        try {
            Activity activity = Robolectric.buildActivity(MyFigureShowActivity.class).setup().get();
            // Before any sex is chosen, the sex chooser is shown and the actor's loading view is
            // hidden.
            assertEquals(View.VISIBLE, visibility(activity, R.id.setSex_Layout));
            assertEquals(View.GONE, visibility(activity, R.id.figure_loading_actor_f));
            // The first figure list is for theme 1.
            assertEquals("userId=1001&themeId=1", ServerStandIn.sent(next(server, "/GetFigureList")));
            // the loading overlay takes every tap until the theme's resources are in; then it goes
            ScreenTestSupport.until(() -> {
                // Each check advances the main looper's clock by 100 ms, so delayed posts, such as
                // hiding the loading overlay, get to run.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return visibility(activity, R.id.figure_loading_layout) == View.GONE;
            });
            assertEquals(View.GONE, visibility(activity, R.id.figure_loading_layout));
            assertEquals("Spring", ((TextView) activity.findViewById(R.id.tipTv)).getText().toString());
            GridView grid = activity.findViewById(R.id.gridView);
            assertEquals(2, grid.getAdapter().getCount());
            View hat = grid.getAdapter().getView(0, null, grid);
            // A figure's label is its typeName and name joined by one space.
            assertEquals("Hat Straw", ((TextView) hat.findViewById(R.id.figure_list_item_name)).getText().toString());
            assertEquals("Coat Red", ((TextView) grid.getAdapter().getView(1, null, grid)
                    .findViewById(R.id.figure_list_item_name)).getText().toString());

            // The woman option is picked and then begin is pressed, which sends sex 2.
            activity.findViewById(R.id.figureWomanIv).performClick();
            activity.findViewById(R.id.beginFigure).performClick();
            assertEquals("userId=1001&sex=2", ServerStandIn.sent(next(server, "/UpdateFigureSex")));
            // The woman option stays unselected until the reply's sex of 2 is applied, so the wait
            // is on that.
            ScreenTestSupport.until(() -> activity.findViewById(R.id.figureWomanIv).isSelected());
            // Once a sex is set, the sex chooser is hidden.
            assertEquals(View.GONE, visibility(activity, R.id.setSex_Layout));
            assertTrue(activity.findViewById(R.id.figureWomanIv).isSelected());
            // the chosen sex changes which figures apply, so the theme's list is asked for again
            assertEquals("userId=1001&themeId=4", ServerStandIn.sent(next(server, "/GetFigureList")));
        } finally {
            ServerStandIn.stop(server);
            AccountDbManager.getInstance().setCurrentUserId(null);
        }
    }

    @Test
    public void figureShowIsUsableOnceItsPackIsInAndItsDrawButtonOpensTheDrawScreen() throws Exception {
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        MockWebServer server = ServerStandIn.start();
        java.io.ByteArrayOutputStream pack = new java.io.ByteArrayOutputStream();
        // The pack is a zip with one entry of three bytes, served at /figures.zip by the
        // dispatcher.
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(pack)) {
            zip.putNextEntry(new java.util.zip.ZipEntry("hat.png"));
            zip.write(new byte[] {1, 2, 3});
        }
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().equals("/GetFigureList")) {
                    return new MockResponse().setBody("{\"o\":\"0\",\"d\":1,\"c\":\"" + server.url("/figures.zip") + "\",\"b\":[{\"b1\":1,\"b2\":\"Spring\"}],"
                            + "\"a\":[{\"id\":1,\"typeName\":\"Hat\",\"name\":\"Straw\"}]}");
                }
                return request.getPath().equals("/figures.zip") ? new MockResponse().setBody(new okio.Buffer().write(pack.toByteArray()))
                        : new MockResponse().setResponseCode(404);
            }
        });
        // another animation (a large gift, say) is still being read when the screen opens
        java.io.PipedOutputStream gift = new java.io.PipedOutputStream();
        // The decoder reads from a pipe that gets no data, so a decode stays pending while the
        // figure screen opens; closing gift in the finally ends it.
        new com.opensource.svgaplayer.SVGAParser(RuntimeEnvironment.getApplication()).decodeFromInputStream(new java.io.PipedInputStream(gift), "gift", null);
        try {
            // The figure screen is reached through the me tab's figure row, with the intent that
            // row starts.
            Fragment me = homeTab(R.id.meLayout);
            allowNextStart();
            me.requireView().findViewById(R.id.figureLayout).performClick();
            Activity activity = Robolectric.buildActivity(MyFigureShowActivity.class, shadowOf(me.requireActivity()).getNextStartedActivity()).setup().get();
            ScreenTestSupport.until(() -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return visibility(activity, R.id.figure_loading_layout) == View.GONE;
            });
            // The start window is cleared again, because the figure screen itself was just
            // started.
            allowNextStart();
            activity.findViewById(R.id.drawFigureBtn).performClick();
            assertEquals(com.app.hero.ui.me.MyFigureDrawActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        } finally {
            gift.close();
            ServerStandIn.stop(server);
            AccountDbManager.getInstance().setCurrentUserId(null);
        }
    }

    private static String action(GridView grid, int position) {
        // getView builds a fresh row each call, so the text read always matches the adapter's
        // current data.
        return ((TextView) grid.getAdapter().getView(position, null, grid).findViewById(R.id.bottomBtn)).getText().toString();
    }

    @Test
    public void figureShowExchangesAFigureOfItsPiecesAndWearsIt() throws Exception {
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        MockWebServer server = ServerStandIn.start();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                switch (request.getPath()) {
                    case "/GetFigureList":
                        // The first figure has 5 pieces against a price of 5, so it can be
                        // exchanged; the second has no scrap fields.
                        return new MockResponse().setBody("{\"o\":\"0\",\"d\":1,\"c\":\"" + server.url("/figures.zip") + "\",\"b\":[{\"b1\":1,\"b2\":\"Spring\"}],\"a\":[{\"id\":1,"
                                + "\"typeName\":\"Hat\",\"name\":\"Straw\",\"hadScrap\":5,\"priceScrap\":5},{\"id\":2,\"typeName\":\"Coat\",\"name\":\"Red\"}]}");
                    case "/ConvertFigure":
                        return new MockResponse().setBody("{\"o\":\"0\",\"id\":1,\"isSucceed\":1}");
                    case "/DressFigure":
                        return new MockResponse().setBody("{\"o\":\"0\",\"isSucceed\":1,\"alreadyPutOnId\":\"1\"}");
                    default:
                        return new MockResponse().setResponseCode(404);
                }
            }
        });
        try {
            Activity activity = Robolectric.buildActivity(MyFigureShowActivity.class).setup().get();
            GridView grid = activity.findViewById(R.id.gridView);
            ScreenTestSupport.until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
            assertEquals("兑换", action(grid, 0));

            // The action button of a freshly built row 0 is clicked; for an exchangeable figure
            // this sends the convert request.
            grid.getAdapter().getView(0, null, grid).findViewById(R.id.bottomBtn).performClick();
            assertEquals("userId=1001&id=1&type=1", ServerStandIn.sent(next(server, "/ConvertFigure")));
            // After the convert reply, row 0's action becomes the wear label.
            ScreenTestSupport.until(() -> action(grid, 0).equals("立即装扮"));
            assertEquals("立即装扮", action(grid, 0));

            // A new row view is clicked, because the label and its handler now belong to the owned
            // state.
            grid.getAdapter().getView(0, null, grid).findViewById(R.id.bottomBtn).performClick();
            // The dress request carries the same body shape as the convert request: user, figure
            // id 1, type 1.
            assertEquals("userId=1001&id=1&type=1", ServerStandIn.sent(next(server, "/DressFigure")));
            // After the dress reply, the action becomes the take-off label.
            ScreenTestSupport.until(() -> action(grid, 0).equals("取消装扮"));
            assertEquals("取消装扮", action(grid, 0));
        } finally {
            ServerStandIn.stop(server);
            AccountDbManager.getInstance().setCurrentUserId(null);
        }
    }

    @Test
    public void figureDrawOfAHigherRankHidesTheBottomButtons() {
        Theme theme = new Theme();
        theme.setRank(2);
        // The theme with rank 2 is set in FigureManager before the screen is built; rank 2 hides
        // the bottom buttons, while the next test's rank 1 keeps them.
        FigureManager.getInstance().setCurrentItem(theme, "");
        Activity activity = Robolectric.buildActivity(MyFigureDrawActivity.class).setup().get();
        assertEquals(View.GONE, visibility(activity, R.id.drawBotoomLayout));
    }

    @Test
    public void figureDrawShowsTheDrawPageOfTheReplyAndTheCardOfADraw() throws Exception {
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        Theme theme = new Theme();
        theme.setRank(1);
        FigureManager.getInstance().setCurrentItem(theme, "");
        MockWebServer server = ServerStandIn.start();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().equals("/GetDrawFigureInfo")) {
                    // The draw info gives an intro, 2 free draws, a price of 900 for ten draws,
                    // and 500 cards left.
                    return new MockResponse().setBody("{\"o\":\"0\",\"drawType\":1,\"intro\":\"Spring cards\",\"freeLottery\":2,"
                            + "\"onePrice\":100,\"tenPrice\":900,\"residueCardNum\":500,\"imgHeadUrl\":\"/img/\",\"imgName\":\"a.png|b.png\"}");
                }
                if (request.getPath().startsWith("/GetDrawCardList")) {
                    return new MockResponse().setBody("{\"o\":\"0\",\"cardList\":[{\"Id\":1,\"ProductId\":\"c10\",\"Num\":10,\"Price\":6},"
                            + "{\"Id\":2,\"ProductId\":\"c60\",\"Num\":60,\"Price\":30}],\"payModeList\":[]}");
                }
                if (request.getPath().equals("/GetDrawFigureResult")) {
                    return new MockResponse().setBody("{\"o\":\"0\",\"isSucceed\":1,\"drawNum\":3,\"a\":[{\"id\":5,\"intro\":\"A straw hat\","
                            + "\"typeName\":\"Hat\",\"name\":\"Straw\",\"type\":1}]}");
                }
                return new MockResponse().setResponseCode(404);
            }
        });
        try {
            Activity activity = Robolectric.buildActivity(MyFigureDrawActivity.class).setup().get();
            // The draw info is requested for theme 1.
            assertEquals("userId=1001&themeId=1", ServerStandIn.sent(next(server, "/GetDrawFigureInfo")));
            TextView intro = activity.findViewById(R.id.figureIntroTv);
            ScreenTestSupport.until(() -> intro.getText().length() > 0);
            assertEquals("Spring cards", intro.getText().toString());
            // freeLottery of 2 fills both arguments of the free-draws string.
            assertEquals(activity.getString(R.string.figure_draw_free_num, 2, 2),
                    ((TextView) activity.findViewById(R.id.oneDrawTip)).getText().toString());
            // The ten-draw tip formats tenPrice 900 and the card count formats residueCardNum 500.
            assertEquals(activity.getString(R.string.figure_draw_spend_tip, 900),
                    ((TextView) activity.findViewById(R.id.tenDrawTip)).getText().toString());
            assertEquals(activity.getString(R.string.figure_draw_myprice_num, 500),
                    ((TextView) activity.findViewById(R.id.drawCarNumTv)).getText().toString());

            // A single draw sends price 1.
            activity.findViewById(R.id.oneDrawBtn).performClick();
            assertEquals("userId=1001&price=1&themeId=1", ServerStandIn.sent(next(server, "/GetDrawFigureResult")));
            TextView card = activity.findViewById(R.id.resultIntroTv);
            ScreenTestSupport.until(() -> card.getText().length() > 0);
            assertEquals("A straw hat", card.getText().toString());
            // The result's name joins typeName and name with no space, unlike the figure grid.
            assertEquals("HatStraw", ((TextView) activity.findViewById(R.id.scrapNameTv)).getText().toString());
            assertEquals(View.VISIBLE, visibility(activity, R.id.exit_layout));
            // the card price list asked for at the opening is in too, so it reaches no later server
            ScreenTestSupport.until(() -> server.getRequestCount() == 3);
            assertEquals(3, server.getRequestCount());

            // the card count opens the recharge panel with the offers of the card list reply
            activity.findViewById(R.id.drawCarNumTv).performClick();
            RecyclerView cards = activity.findViewById(R.id.recyclerView);
            ScreenTestSupport.until(() -> cards.getAdapter().getItemCount() == 2);
            // The full path with its query must be among the recorded requests; next() drops any
            // others it passes.
            assertTrue(next(server, "/GetDrawCardList?userId=1001&platform=2") != null);
            assertEquals(View.VISIBLE, visibility(activity, R.id.rechargeLayout));
            RecyclerView.ViewHolder offer = cards.getAdapter().createViewHolder(cards, 0);
            cards.getAdapter().bindViewHolder(offer, 1);
            // The second offer's Num of 60 and Price of 30 fill the scrap count and money strings.
            assertEquals(activity.getString(R.string.figure_draw_recharge_scarp_num, 60),
                    ((TextView) offer.itemView.findViewById(R.id.scarpNumTv)).getText().toString());
            assertEquals(activity.getString(R.string.figure_draw_recharge_monney_num, 30),
                    ((TextView) offer.itemView.findViewById(R.id.priceRMBNumTv)).getText().toString());
        } finally {
            ServerStandIn.stop(server);
            AccountDbManager.getInstance().setCurrentUserId(null);
        }
    }

    @Test
    public void figureItemShowsTheFetchedFigureAndExchangesItsPieces() throws Exception {
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        MockWebServer server = ServerStandIn.start();
        try {
            // Two replies are queued in arrival order: the figure info first, then the convert
            // reply.
            server.enqueue(new MockResponse().setBody("{\"o\":\"0\",\"id\":2,\"intro\":\"A red coat\",\"imageUrl\":\"coat.png\","
                    + "\"hadScrap\":6,\"priceScrap\":5,\"wearType\":2}"));
            server.enqueue(new MockResponse().setBody("{\"o\":\"0\",\"id\":2,\"isSucceed\":1}"));
            ArrayList<PagedList> list = new ArrayList<>();
            for (int id = 1; id <= 2; id++) {
                PagedList figure = new PagedList();
                figure.setId(id);
                figure.setCover("Coat");
                figure.setUrl(id == 1 ? "Blue" : "Red");
                list.add(figure);
            }
            Bundle extras = new Bundle();
            // The extras carry an empty info list, theme 7, the second of two list entries as the
            // item, and the whole list.
            extras.putIntegerArrayList(MyFigureShowItemAcitivity.CUR_INFO_KEY, new ArrayList<>());
            extras.putInt(MyFigureShowItemAcitivity.THEME_ID_KEY, 7);
            extras.putSerializable(MyFigureShowItemAcitivity.ITEM_KEY, list.get(1));
            extras.putSerializable(MyFigureShowItemAcitivity.LIST_KEY, list);
            Activity activity = Robolectric.buildActivity(MyFigureShowItemAcitivity.class,
                    intent(MyFigureShowItemAcitivity.class).putExtras(extras)).setup().get();
            // The shown item is the last entry of the list, so next is hidden and the back button
            // is shown.
            assertEquals(View.GONE, visibility(activity, R.id.figureNextBtn));
            assertEquals(View.VISIBLE, visibility(activity, R.id.figure_lastBtn));
            // The info request is for the item's id 2.
            assertEquals("userId=1001&id=2", ServerStandIn.sent(next(server, "/GetFigureInfo")));
            TextView state = activity.findViewById(R.id.figureWearTv);
            ScreenTestSupport.until(() -> state.getText().length() > 0);
            // The name joins the entry's setCover value and its setUrl value with a space.
            assertEquals("Coat Red", ((TextView) activity.findViewById(R.id.figureName)).getText().toString());
            assertEquals("A red coat", ((TextView) activity.findViewById(R.id.figureIntroTv)).getText().toString());
            // The state text shows 6 pieces held against the price of 5.
            assertEquals("可兑换 6/5", state.getText().toString());

            // leftBoBtn sends the exchange for figure 2.
            activity.findViewById(R.id.leftBoBtn).performClick();
            assertEquals("userId=1001&id=2&type=1", ServerStandIn.sent(next(server, "/ConvertFigure")));
            ScreenTestSupport.until(() -> state.getText().toString().startsWith("已兑换"));
            // The surplus count of 1 matches 6 held less the price of 5.
            assertEquals("已兑换 冗余1张", state.getText().toString());
        } finally {
            ServerStandIn.stop(server);
            AccountDbManager.getInstance().setCurrentUserId(null);
        }
    }

    @Test
    public void chorusSearchListsTheFoundChoruses() throws Exception {
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        MockWebServer server = ServerStandIn.start();
        try {
            server.enqueue(new MockResponse().setBody("{\"o\":0,\"l\":[{\"productName\":\"Moon duet\",\"sortKey\":1}]}"));
            // searchType 3 is sent as type=3 at the end of the body.
            Intent open = intent(MyChorusSearchResultActivity.class).putExtra("KEY_WORD", "moon").putExtra("searchType", 3);
            Activity activity = Robolectric.buildActivity(MyChorusSearchResultActivity.class, open).setup().get();
            ListView list = activity.findViewById(R.id.lvContent);
            ScreenTestSupport.until(() -> list.getAdapter() != null);
            // This takeRequest has no timeout, so it blocks until a request arrives.
            RecordedRequest request = server.takeRequest();
            assertEquals("/api/v4/SearchUserChorusRecord", request.getPath());
            String body = ServerStandIn.sent(request);
            // Own records of 1001, page 1, word moon and type 3 are pinned; the size in between is
            // not.
            assertTrue(body.startsWith("userId=1001&targetId=1001&page=1&") && body.endsWith("&word=moon&type=3"));
            ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
            assertEquals(1, rows.getCount());
            assertEquals("Moon duet", ((TextView) rows.getView(0, null, list).findViewById(R.id.recordNameTv)).getText().toString());
        } finally {
            ServerStandIn.stop(server);
            AccountDbManager.getInstance().setCurrentUserId(null);
        }
    }

    @Test
    public void myChorusesListThePartsAndSearchThem() throws Exception {
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        MockWebServer server = ServerStandIn.start();
        try {
            server.enqueue(new MockResponse().setBody("{\"o\":0,\"c\":2,\"np\":0,\"l\":[{\"productName\":\"Duet A\",\"sortKey\":1},{\"productName\":\"Duet B\",\"sortKey\":0}]}"));
            Activity activity = Robolectric.buildActivity(MyChorusActivity.class, intent(MyChorusActivity.class)).setup().get();
            ListView list = activity.findViewById(R.id.lvContent);
            ScreenTestSupport.until(() -> list.getAdapter() != null);
            // The first request's body is the page 1 list of the signed-in user's own choruses.
            assertTrue(ServerStandIn.sent(server.takeRequest()).startsWith("userId=1001&targetId=1001&page=1&size="));
            // The count label carries the reply's c of 2.
            assertEquals("共2首歌曲", ((TextView) activity.findViewById(R.id.clear_tv)).getText().toString());
            ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
            assertEquals("Duet B", ((TextView) rows.getView(1, null, list).findViewById(R.id.recordNameTv)).getText().toString());

            EditText query = activity.findViewById(R.id.queryEdit);
            // Setting the query text and firing the search editor action opens the chorus search.
            query.setText("duet");
            ScreenTestSupport.allowNextStart();
            query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(MyChorusSearchResultActivity.class.getName(), next.getComponent().getClassName());
            assertEquals("duet", next.getStringExtra("KEY_WORD"));
            // The search opens with the typed word and searchType 3.
            assertEquals(3, next.getIntExtra("searchType", 0));
        } finally {
            ServerStandIn.stop(server);
            AccountDbManager.getInstance().setCurrentUserId(null);
        }
    }

    @Test
    public void myChorusesDeleteALongPressedPartAtTheServersWord() throws Exception {
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        MockWebServer server = ServerStandIn.start();
        try {
            // Two replies are queued: the list first, then the delete's success.
            server.enqueue(new MockResponse().setBody("{\"o\":0,\"c\":2,\"np\":0,\"l\":[{\"productName\":\"Duet A\",\"productCode\":\"r1\",\"sortKey\":1},"
                    + "{\"productName\":\"Duet B\",\"productCode\":\"r2\",\"sortKey\":0}]}"));
            server.enqueue(new MockResponse().setBody("{\"o\":0}"));
            Activity activity = Robolectric.buildActivity(MyChorusActivity.class, intent(MyChorusActivity.class)).setup().get();
            ListView list = activity.findViewById(R.id.lvContent);
            ScreenTestSupport.until(() -> list.getAdapter() != null);
            // The list request is taken first so that the next takeRequest returns the delete.
            server.takeRequest(5, TimeUnit.SECONDS);
            ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
            // A long press on position 0 targets r1; the menu entry at child index 3 is clicked by
            // position, and it opens the delete confirmation.
            list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
            ((android.widget.LinearLayout) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.lLayout_content)).getChildAt(3).performClick();
            ScreenTestSupport.until(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.ensure_exit_record_btn) != null);
            org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.ensure_exit_record_btn).performClick();
            // The data adapter's count falling to 1 shows the row was removed after the delete
            // reply.
            ScreenTestSupport.until(() -> rows.getCount() == 1);
            RecordedRequest delete = server.takeRequest(5, TimeUnit.SECONDS);
            // The delete goes to DelRecord2 with the own id and the pressed record r1.
            assertEquals("/api/v4/DelRecord2", delete.getPath());
            assertEquals("userId=1001&recordId=r1", ServerStandIn.sent(delete));
            // The count label follows the removal, down from 2 to 1.
            assertEquals("共1首歌曲", ((TextView) activity.findViewById(R.id.clear_tv)).getText().toString());
            assertEquals("Duet B", ((TextView) rows.getView(0, null, list).findViewById(R.id.recordNameTv)).getText().toString());
        } finally {
            ServerStandIn.stop(server);
            AccountDbManager.getInstance().setCurrentUserId(null);
        }
    }

    @Test
    public void myChorusesSendThePhotoSettingOfALongPressedPart() throws Exception {
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        MockWebServer server = ServerStandIn.start();
        List<RecordedRequest> seen = new CopyOnWriteArrayList<>();
        ServerStandIn.answerByPath(server, seen,
                "/servlet/GetMyRecordOrChorusList", "{\"o\":0,\"c\":2,\"np\":0,\"l\":[{\"productName\":\"Duet A\",\"productCode\":\"r1\",\"sortKey\":1},"
                        + "{\"productName\":\"Duet B\",\"productCode\":\"r2\",\"sortKey\":0}]}",
                "/servlet/v3/UpdateRecordChorusImgSet", "{\"o\":0}");
        try {
            Activity activity = Robolectric.buildActivity(MyChorusActivity.class, intent(MyChorusActivity.class)).setup().get();
            ListView list = activity.findViewById(R.id.lvContent);
            ScreenTestSupport.until(() -> list.getAdapter() != null);
            ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
            // Row 1's more button opens the menu for the second chorus, r2.
            rows.getView(1, null, list).findViewById(R.id.more_opea_View).performClick();
            android.view.ViewGroup menu = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.lLayout_content);
            for (int i = 0; i < menu.getChildCount(); i++) {
                // The menu entry is matched by the start of its text, so any suffix on the label
                // does not matter.
                if (menu.getChildAt(i) instanceof TextView && ((TextView) menu.getChildAt(i)).getText().toString().startsWith("只显示我的照片")) {
                    menu.getChildAt(i).performClick();
                }
            }
            ScreenTestSupport.until(() -> org.robolectric.shadows.ShadowToast.getLatestToast() != null);
            // The photo setting is sent as status 1 for r2.
            assertEquals("recordId=r2&status=1", ServerStandIn.sent(ServerStandIn.first(seen, "/servlet/v3/UpdateRecordChorusImgSet")));
            assertEquals("设置成功", ((TextView) org.robolectric.shadows.ShadowToast.getLatestToast().getView().findViewById(R.id.tips_msg)).getText().toString());
        } finally {
            ServerStandIn.stop(server);
            AccountDbManager.getInstance().setCurrentUserId(null);
        }
    }

    @Test
    public void chorusSearchSendsThePhotoSettingAndHandsItBack() throws Exception {
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        MockWebServer server = ServerStandIn.start();
        List<RecordedRequest> seen = new CopyOnWriteArrayList<>();
        ServerStandIn.answerByPath(server, seen,
                "/api/v4/SearchUserChorusRecord", "{\"o\":0,\"l\":[{\"productName\":\"Moon duet\",\"productCode\":\"r1\",\"sortKey\":1},"
                        + "{\"productName\":\"Sun duet\",\"productCode\":\"r2\",\"sortKey\":0}]}",
                "/servlet/v3/UpdateRecordChorusImgSet", "{\"o\":0}");
        try {
            Intent open = intent(MyChorusSearchResultActivity.class).putExtra("KEY_WORD", "duet").putExtra("searchType", 3);
            Activity activity = Robolectric.buildActivity(MyChorusSearchResultActivity.class, open).setup().get();
            ListView list = activity.findViewById(R.id.lvContent);
            ScreenTestSupport.until(() -> list.getAdapter() != null);
            ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
            rows.getView(1, null, list).findViewById(R.id.more_opea_View).performClick();
            android.view.ViewGroup menu = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.lLayout_content);
            for (int i = 0; i < menu.getChildCount(); i++) {
                if (menu.getChildAt(i) instanceof TextView && ((TextView) menu.getChildAt(i)).getText().toString().startsWith("只显示我的照片")) {
                    menu.getChildAt(i).performClick();
                }
            }
            ScreenTestSupport.until(() -> org.robolectric.shadows.ShadowToast.getLatestToast() != null);
            assertEquals("recordId=r2&status=1", ServerStandIn.sent(ServerStandIn.first(seen, "/servlet/v3/UpdateRecordChorusImgSet")));
            assertEquals("设置成功", ((TextView) org.robolectric.shadows.ShadowToast.getLatestToast().getView().findViewById(R.id.tips_msg)).getText().toString());
            activity.finish();
            // The result bundle maps each changed record to its photo status, so r2 maps to 1
            // after the setting.
            java.util.Map<?, ?> photos = (java.util.Map<?, ?>) shadowOf(activity).getResultIntent().getBundleExtra("bundleData").getSerializable("chorusPhotoStatusMap");
            assertEquals(1, photos.get("r2"));
        } finally {
            ServerStandIn.stop(server);
            AccountDbManager.getInstance().setCurrentUserId(null);
        }
    }

    @Test
    public void ownAlbumsListTheAlbumsOfTheReply() throws Exception {
        app.download2.AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        okhttp3.mockwebserver.MockWebServer server = ServerStandIn.start();
        try {
            java.util.List<okhttp3.mockwebserver.RecordedRequest> seen = new java.util.concurrent.CopyOnWriteArrayList<>();
            // The reply gives an image base in h and two albums, with a2 as the title and a9 as
            // the count.
            ServerStandIn.answerByPath(server, seen, "/servlet/v3/GetUserAlbumList", "{\"o\":\"0\",\"h\":\"http://img/\","
                    + "\"a\":[{\"a1\":\"al1\",\"a2\":\"Summer\",\"a9\":3},{\"a1\":\"al2\",\"a2\":\"Winter\",\"a9\":5}]}");
            Activity activity = Robolectric.buildActivity(MyAlbumActivity.class).setup().get();
            ListView list = activity.findViewById(R.id.lv_album);
            // The list is wrapped for headers, and the wait lasts until the wrapped adapter
            // exists.
            ScreenTestSupport.until(() -> list.getAdapter() instanceof HeaderViewListAdapter
                    && ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() != null);
            // The album request names the user in the uId query parameter.
            assertEquals("1001", ServerStandIn.first(seen, "/servlet/v3/GetUserAlbumList").getRequestUrl().queryParameter("uId"));
            ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
            assertEquals(2, rows.getCount());
            assertEquals("Summer", ((TextView) rows.getView(0, null, list).findViewById(R.id.album_item_title)).getText().toString());
            // The second album's a9 of 5 is the count shown.
            assertEquals("5", ((TextView) rows.getView(1, null, list).findViewById(R.id.album_item_count)).getText().toString());
        } finally {
            ServerStandIn.stop(server);
            app.download2.AccountDbManager.getInstance().setCurrentUserId(null);
            app.download2.AccountDbManager.getInstance().removeUser("1001");
        }
    }

    /** The search screen opened as the favourites (TYPE_COLLECT) or cloud (TYPE_CLOUD) screen opens it, for "moon". */
    private static ListView searchOpenedFor(String type) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MySongSearchResultActivity.startForResult(host, "moon", 1, type);
        Activity activity = Robolectric.buildActivity(MySongSearchResultActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        ListView list = activity.findViewById(R.id.lvContent);
        // Only the adapter's presence is awaited; callers wait for more if they need rows.
        ScreenTestSupport.until(() -> list.getAdapter() != null);
        return list;
    }

    private static String rowText(ListView list, int row, int id) {
        // The adapter may or may not be wrapped, so the data adapter is used either way and row 0
        // is the first result.
        ListAdapter rows = list.getAdapter() instanceof HeaderViewListAdapter
                ? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() : list.getAdapter();
        return ((TextView) rows.getView(row, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void favoriteSearchListsTheFavoritesOfTheReply() throws Exception {
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        MockWebServer server = ServerStandIn.start();
        List<RecordedRequest> seen = new CopyOnWriteArrayList<>();
        ServerStandIn.answerByPath(server, seen, "/servlet/v3/SearchUserFavorite", "{\"info\":["
                + "{\"sing_id\":\"s1\",\"sing_name\":\"Moon\",\"user_name\":\"amy\",\"type\":\"1\"},"
                + "{\"sing_id\":\"s2\",\"sing_name\":\"Moon River\",\"user_name\":\"bob\",\"type\":\"1\"}]}");
        try {
            ListView list = searchOpenedFor("TYPE_COLLECT");
            // Favourites are searched with a GET: user, page 1 and word in the query.
            assertEquals("/servlet/v3/SearchUserFavorite?userId=1001&page=1&word=moon", ServerStandIn.first(seen, "/servlet/v3/SearchUserFavorite").getPath());
            assertEquals("Moon River", rowText(list, 1, R.id.songNameTv));
            // user_name fills the singer field of the row.
            assertEquals("bob", rowText(list, 1, R.id.singerNameTv));
        } finally {
            ServerStandIn.stop(server);
            AccountDbManager.getInstance().setCurrentUserId(null);
        }
    }

    @Test
    public void figureShowBackgroundPageListsTheBackgroundsOfTheReply() throws Exception {
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        MockWebServer server = ServerStandIn.start();
        List<RecordedRequest> seen = new CopyOnWriteArrayList<>();
        ServerStandIn.answerByPath(server, seen, "/GetFigureList", "{\"o\":\"0\",\"d\":1,\"c\":\"" + server.url("/figures.zip") + "\",\"b\":[{\"b1\":1,\"b2\":\"Spring\"}],"
                + "\"a\":[{\"id\":1,\"typeName\":\"Hat\",\"name\":\"Straw\"},{\"id\":2,\"typeName\":\"Coat\",\"name\":\"Red\"}]}",
                "/GetFigureBgList", "{\"o\":\"0\",\"tip\":\"Pick a stage\",\"alreadyPutOnId\":\"7\",\"a\":[{\"id\":7,\"name\":\"Beach\",\"wearType\":1,"
                + "\"intro\":\"Sunny sand\",\"hadScrap\":3,\"priceScrap\":3},{\"id\":8,\"name\":\"Forest\",\"intro\":\"Green\",\"hadScrap\":1,\"priceScrap\":4}]}");
        try {
            Activity activity = Robolectric.buildActivity(MyFigureShowActivity.class).setup().get();
            ScreenTestSupport.until(() -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return visibility(activity, R.id.figure_loading_layout) == View.GONE;
            });
            // The tap time is cleared so that the touch on the switch below is not dropped.
            ReflectionHelpers.setStaticField(AppUtils.class, "lastClickTime", 0L);
            // a touch on the switch's right half opens the background page
            View toggle = activity.findViewById(R.id.firugeOrBg_btn);
            // Action 0 is ACTION_DOWN, sent at x equal to the switch's width minus 1 and y 5,
            // which is its right edge.
            toggle.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, 0, toggle.getWidth() - 1, 5, 0));
            GridView grid = activity.findViewById(R.id.gridView);
            // The grid swaps to the background adapter type with two items, which shows the
            // background page is open.
            ScreenTestSupport.until(() -> grid.getAdapter() instanceof app.ui.adapter.FigureBgListAdapter && grid.getAdapter().getCount() == 2);
            // The background list is requested for theme 1, the theme of the figure reply.
            assertEquals("userId=1001&themeId=1", ServerStandIn.sent(ServerStandIn.first(seen, "/GetFigureBgList")));
            assertEquals("Pick a stage", ((TextView) activity.findViewById(R.id.tipTv)).getText().toString());
            View beach = grid.getAdapter().getView(0, null, grid);
            assertEquals("Beach", ((TextView) beach.findViewById(R.id.figure_bg_list_item_name)).getText().toString());
            // The beach background's name and intro come from the reply's name and intro fields.
            assertEquals("Sunny sand", ((TextView) beach.findViewById(R.id.bgIntroTv)).getText().toString());
            assertEquals("取消装扮", action(grid, 0)); // owned and worn
            View forest = grid.getAdapter().getView(1, null, grid);
            // The forest background holds 1 piece of a price of 4, shown as 1/4.
            assertEquals("1/4", ((TextView) forest.findViewById(R.id.figureProgressView)).getText().toString());
        } finally {
            ServerStandIn.stop(server);
            AccountDbManager.getInstance().setCurrentUserId(null);
        }
    }

    @Test
    public void cloudSearchListsTheBackedUpSongsOfTheReply() throws Exception {
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        MockWebServer server = ServerStandIn.start();
        List<RecordedRequest> seen = new CopyOnWriteArrayList<>();
        ServerStandIn.answerByPath(server, seen, "/servlet/v3/SearchUserBackUpList", "{\"o\":\"0\",\"a\":["
                + "{\"a1\":\"r1\",\"a2\":\"91\",\"a3\":\"Moon\",\"a5\":\"2026-12-01\"},"
                + "{\"a1\":\"r2\",\"a2\":\"92\",\"a3\":\"Moon River\",\"a5\":\"2026-12-02\"}]}");
        try {
            ListView list = searchOpenedFor("TYPE_CLOUD");
            // The cloud search uses a GET with user, page 1 and word.
            assertEquals("/servlet/v3/SearchUserBackUpList?userId=1001&page=1&word=moon", ServerStandIn.first(seen, "/servlet/v3/SearchUserBackUpList").getPath());
            // a3 fills the title and a5 fills the time of the row.
            assertEquals("Moon River", rowText(list, 1, R.id.titleView));
            assertEquals("2026-12-02", rowText(list, 1, R.id.timeView));
        } finally {
            ServerStandIn.stop(server);
            AccountDbManager.getInstance().setCurrentUserId(null);
        }
    }

    @Test
    public void cloudSearchDeletesABackupByItsRecordIdAndHandsTheIdBack() throws Exception {
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        MockWebServer server = ServerStandIn.start();
        List<RecordedRequest> seen = new CopyOnWriteArrayList<>();
        ServerStandIn.answerByPath(server, seen, "/servlet/v3/SearchUserBackUpList", "{\"o\":\"0\",\"a\":["
                + "{\"a1\":\"r1\",\"a2\":\"91\",\"a3\":\"Moon\"},{\"a1\":\"r2\",\"a2\":\"92\",\"a3\":\"Moon River\"}]}", "/api/v3/UpdateBackup", "{\"o\":0}");
        try {
            ListView list = searchOpenedFor("TYPE_CLOUD");
            Activity search = (Activity) list.getContext();
            // A plain click on row 0 opens the menu dialog in cloud mode.
            list.performItemClick(null, 0, 0);
            android.view.ViewGroup menu = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.lLayout_content);
            for (int i = 0; i < menu.getChildCount(); i++) {
                // The delete entry is found by its MSA_del text.
                if (menu.getChildAt(i) instanceof TextView && AppUtils.getStringRes(R.string.MSA_del).contentEquals(((TextView) menu.getChildAt(i)).getText())) menu.getChildAt(i).performClick();
            }
            org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.ensure_exit_record_btn).performClick();
            // The wait lasts until the update has been sent and the former second backup has
            // become row 0.
            ScreenTestSupport.until(() -> ServerStandIn.first(seen, "/api/v3/UpdateBackup") != null && "Moon River".equals(rowText(list, 0, R.id.titleView)));
            // The delete is an UpdateBackup with the backup's a1 of r1 and state 0.
            assertEquals("recordId=r1&state=0", ServerStandIn.sent(ServerStandIn.first(seen, "/api/v3/UpdateBackup")));
            // the cloud screen is handed the deleted backup's record id, which its rows are matched by
            search.finish();
            // Finishing the search screen lets the result be read, and it lists only r1.
            assertEquals("[r1]", shadowOf(search).getResultIntent().getStringArrayListExtra("RESULT_DATA").toString());
        } finally {
            ServerStandIn.stop(server);
            AccountDbManager.getInstance().setCurrentUserId(null);
        }
    }

    @Test
    public void figureItemRecyclesTheChosenNumberOfPiecesAndShowsTheServersTip() throws Exception {
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        MockWebServer server = ServerStandIn.start();
        List<RecordedRequest> seen = new CopyOnWriteArrayList<>();
        ServerStandIn.answerByPath(server, seen, "/GetFigureInfo", "{\"o\":\"0\",\"id\":2,\"imageUrl\":\"coat.png\",\"hadScrap\":6,"
                + "\"priceScrap\":5,\"integral\":10}", "/RecycleFigure", "{\"o\":\"0\",\"isSucceed\":1,\"tip\":\"20 points are yours\"}");
        try {
            PagedList coat = new PagedList();
            coat.setId(2);
            ArrayList<PagedList> list = new ArrayList<>();
            list.add(coat);
            Bundle extras = new Bundle();
            extras.putIntegerArrayList(MyFigureShowItemAcitivity.CUR_INFO_KEY, new ArrayList<>());
            extras.putInt(MyFigureShowItemAcitivity.THEME_ID_KEY, 7);
            extras.putSerializable(MyFigureShowItemAcitivity.ITEM_KEY, coat);
            extras.putSerializable(MyFigureShowItemAcitivity.LIST_KEY, list);
            Activity activity = Robolectric.buildActivity(MyFigureShowItemAcitivity.class,
                    intent(MyFigureShowItemAcitivity.class).putExtras(extras)).setup().get();
            TextView state = activity.findViewById(R.id.figureWearTv);
            ScreenTestSupport.until(() -> state.getText().length() > 0);
            // rightBoBtn opens the recycling panel.
            activity.findViewById(R.id.rightBoBtn).performClick();
            activity.findViewById(R.id.addScarpNumBtn).performClick();
            // After one tap of the add button, the piece count reads 2.
            assertEquals("2", ((TextView) activity.findViewById(R.id.scarpNumTv)).getText().toString());
            activity.findViewById(R.id.recycleingBtn).performClick();
            TextView tip = activity.findViewById(R.id.recyOverTip);
            ScreenTestSupport.until(() -> "20 points are yours".contentEquals(tip.getText()));
            // The recycle request sends that count as num=2.
            assertEquals("userId=1001&id=2&num=2", ServerStandIn.sent(ServerStandIn.first(seen, "/RecycleFigure")));
            assertEquals("20 points are yours", tip.getText().toString());
            // The tip comes from the reply's tip, and the finished panel is shown.
            assertEquals(View.VISIBLE, visibility(activity, R.id.recycleOverLayout));
        } finally {
            ServerStandIn.stop(server);
            AccountDbManager.getInstance().setCurrentUserId(null);
        }
    }

    @Test
    public void followsListUnfollowsTheSelectedUsersAndShowsItsEmptyText() throws Exception {
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        MockWebServer server = ServerStandIn.start();
        List<RecordedRequest> seen = new CopyOnWriteArrayList<>();
        // Each followed user has an i7 key and an i3 id, and the delete sends both lists.
        ServerStandIn.answerByPath(server, seen, "/api/v3/GetUserAttentionList3", "{\"o\":0,\"n\":0,\"i\":["
                + "{\"i2\":\"Cid\",\"i3\":\"3001\",\"i7\":\"k1\"},{\"i2\":\"Dee\",\"i3\":\"3002\",\"i7\":\"k2\"}]}",
                "/servlet/v3/DelAttentionOrFans", "{\"o\":0}");
        try {
            Activity attent = Robolectric.buildActivity(AttentActivity.class, intent(AttentActivity.class).putExtra("user_id", "1001")).setup().get();
            ListView list = attent.findViewById(R.id.lvContent);
            // The adapter count minus the header and footer views must be 2, the reply's two
            // users.
            ScreenTestSupport.until(() -> list.getAdapter() != null
                    && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 2);
            // The top-right button enters edit mode, select-all marks both users, and delete with
            // confirmation sends one request.
            attent.findViewById(R.id.topRightLayout).performClick();
            attent.findViewById(R.id.select_all_btn).performClick();
            attent.findViewById(R.id.delete_btn).performClick();
            org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.ensure_exit_record_btn).performClick();
            TextView empty = attent.findViewById(R.id.tvError);
            // the error text is visible from the start; the empty text comes once the delete is answered
            ScreenTestSupport.until(() -> AppUtils.getStringRes(R.string.attent_her).contentEquals(empty.getText()));

            // The keys k1 and k2 go out as ids and the ids 3001 and 3002 as delIds, each joined by
            // a bar in list order.
            assertEquals("userId=1001&type=1&ids=k1|k2&delIds=3001|3002", ServerStandIn.sent(ServerStandIn.first(seen, "/servlet/v3/DelAttentionOrFans")));
            assertEquals(AppUtils.getStringRes(R.string.attent_her), empty.getText().toString());
            // The empty-list text is visible once no followed user is left.
            assertEquals(View.VISIBLE, empty.getVisibility());
        } finally {
            ServerStandIn.stop(server);
            AccountDbManager.getInstance().setCurrentUserId(null);
        }
    }
}
