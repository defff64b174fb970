/*
 * Drives the home screen's community tab under Robolectric and checks what its rows show and which
 * screen each tap starts. Each test sets up the sign-in state, the cached account and a local
 * MockWebServer, then calls communityTab, which enters from the welcome screen and returns the
 * tab's view. The static tap and start throttles are cleared after the tab opens, between two
 * taps, and after each test, so that no tap lands inside a window that an earlier one left. The
 * signed-in tests undo their account and server in finally blocks so that later tests start from a
 * clean state.
 */
package com.app.hero.ui.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.app.hero.ui.HomeActivity;
import com.app.hero.ui.R;
import com.app.hero.ui.ScreenTestSupport;
import com.app.hero.ui.ServerStandIn;
import com.app.hero.ui.WelcomeActivity;
import com.app.hero.ui.account.LoginShowDialogActivity;
import com.app.hero.ui.account.RecentLoginStateActivity;
import com.app.hero.ui.context.HeroApplication;
import com.app.hero.ui.talentspace.MyStatusActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import app.chat.ChatManager;
import app.download2.AccountDbManager;
import app.message2.MessageStore;
import app.model3.Account;
import app.util2.AppUtils;
import app.util2.CacheKeys;
import app.util2.DataCacheUtil;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** The community page, opened where the program hosts it: the home screen's community tab. */
@RunWith(RobolectricTestRunner.class)
public class CommunityScreensTest {

    /** Taps and starts are throttled against static times on a clock that starts alike in every test: leave none behind. */
    @After
    public void clearTapAndStartWindows() {
        // The throttle compares against this static time, so zeroing it lets the next test's first
        // tap through.
        ReflectionHelpers.setStaticField(AppUtils.class, "lastClickTime", 0L);
        ScreenTestSupport.allowNextStart();
    }

    /**
     * Reaches the tab the way a user does: welcome screen, then the home screen built from the
     * intent the enter button started, then a tap on the community tab. The returned view belongs
     * to the fragment inside the home screen's NavHostFragment.
     */
    private static View communityTab() {
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        welcome.findViewById(R.id.enterBtn).performClick();
        // The home screen is built from the intent the welcome screen fired, so it receives
        // whatever extras that tap put on it.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, shadowOf(welcome).getNextStartedActivity()).setup().get();
        // Runs the work the home screen posted during setup before the tab is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.communityLayout).performClick();
        // Lets the navigation to the community page run so that its fragment exists.
        shadowOf(Looper.getMainLooper()).idle();
        NavHostFragment host = (NavHostFragment) home.getSupportFragmentManager().findFragmentById(R.id.fragmentContainerView_home);
        // Takes the first child fragment as the shown page; the assert below fails if the tab
        // opened anything other than CommunityFragment.
        Fragment page = host.getChildFragmentManager().getFragments().get(0);
        assertTrue(page instanceof CommunityFragment);
        // The tab tap has just opened a throttle window; clearing it keeps the caller's first tap
        // from being swallowed.
        ReflectionHelpers.setStaticField(AppUtils.class, "lastClickTime", 0L);
        ScreenTestSupport.allowNextStart();
        return page.requireView();
    }

    /** Signed in: the unread counts of the server's reply badge the friends' news (news plus comments) and the chats (99+ past 99); the news row opens the news. */
    @Test
    public void communityTabBadgesTheCountsOfTheReplyAndOpensTheNews() throws Exception {
        // Turns on the app's services, without which preferences stay inert.
        HeroApplication.getInstance().servicesEnabled = true;
        // Signs in user 1001 so that the tab asks the server for the unread counts.
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        Account cached = new Account();
        cached.setName("1001");
        cached.setPhone("Mia");
        new MessageStore().saveMessage(cached);
        // The count reply is kept for 30 s, and every test's clock starts at the same time.
        DataCacheUtil.INSTANCE.deleteCacheFile(CacheKeys.AccountInfo.getMsgCountPath());
        MockWebServer server = ServerStandIn.start();
        // Any path starting with GetMsgCount gets the counts; every other request gets an empty
        // body.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setBody(request.getPath().startsWith("/api/v4/GetMsgCount")
                        ? "{\"o\":\"0\",\"b\":\"2\",\"g\":\"5\",\"i\":\"120\"}" : "");
            }
        });
        // The finally block stops the server and clears the stored chat count and the user, even
        // if an assert fails.
        try {
            View page = communityTab();
            TextView news = page.findViewById(R.id.friend_status_new_tag);
            TextView chats = page.findViewById(R.id.chat_new_tag);
            // The counts arrive from the server off the main thread, so the test polls until both
            // badges are shown.
            ScreenTestSupport.until(() -> news.getVisibility() == View.VISIBLE && chats.getVisibility() == View.VISIBLE);
            // The two counts 2 and 5 add up to 7.
            assertEquals("7", news.getText().toString());
            // 120 is over 99, so the badge shows the capped text.
            assertEquals("99+", chats.getText().toString());

            page.findViewById(R.id.friend_status_layout).performClick();
            // The page's context is the home screen, so the started intent is read from that
            // activity.
            Intent next = shadowOf((Activity) page.getContext()).getNextStartedActivity();
            assertEquals(MyStatusActivity.class.getName(), next.getComponent().getClassName());
        } finally {
            ServerStandIn.stop(server);
            // Zeroes the chat count that the reply stored, so it does not carry into later tests.
            ChatManager.getInstance().saveChatCount(0);
            AccountDbManager.getInstance().removeUser("1001");
        }
    }

    /** Signed in, the family tasks and the free rewards open as pages of the app's server. */
    @Test
    public void communityTabOpensTheFamilyTasksAndFreeRewardsFromTheServer() throws Exception {
        HeroApplication.getInstance().servicesEnabled = true;
        AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        Account cached = new Account();
        cached.setName("1001");
        new MessageStore().saveMessage(cached);
        MockWebServer server = ServerStandIn.start();
        // Sets the dispatcher with an empty request list and no path answers.
        ServerStandIn.answerByPath(server, new java.util.concurrent.CopyOnWriteArrayList<>());
        try {
            View page = communityTab();
            page.findViewById(R.id.family_task_layout).performClick();
            Intent tasks = shadowOf((Activity) page.getContext()).getNextStartedActivity();
            // The address passed in key_url is built on the mock server's base URL, which shows
            // that the page takes its host from the app's server.
            assertEquals(server.url("/view/task/family_integral/index.html").toString(), tasks.getStringExtra("key_url"));
            // The second tap would otherwise fall within the throttle window of the first.
            ReflectionHelpers.setStaticField(AppUtils.class, "lastClickTime", 0L);
            ScreenTestSupport.allowNextStart();
            page.findViewById(R.id.free_reward_layout).performClick();
            Intent rewards = shadowOf((Activity) page.getContext()).getNextStartedActivity();
            assertEquals(server.url("/view/task/index.html").toString(), rewards.getStringExtra("key_url"));
        } finally {
            ServerStandIn.stop(server);
            AccountDbManager.getInstance().removeUser("1001");
        }
    }

    /** Signed out, the community entries other than the friends' news open the sign-in. */
    @Test
    public void communityTabSignedOutOpensTheSignIn() {
        // No user is stored, so the tab treats the entries as needing sign-in.
        ScreenTestSupport.signOut();
        View page = communityTab();
        page.findViewById(R.id.family_layout).performClick();
        String next = shadowOf((Activity) page.getContext()).getNextStartedActivity().getComponent().getClassName();
        // Either of the two sign-in screens counts as a pass.
        assertTrue(next.equals(LoginShowDialogActivity.class.getName()) || next.equals(RecentLoginStateActivity.class.getName()));
    }
}
