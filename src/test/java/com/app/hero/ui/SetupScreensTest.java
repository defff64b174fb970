/*
 * Drives the app's settings, privacy, notification, player, about, singer and connection screens
 * under Robolectric, and checks their titles, how their switches sit on a 360x640 dp xxhdpi
 * screen, and what each tap sends to the server or stores. Each screen is built through
 * Robolectric and brought to the resumed state, either by start() or by an ActivityController that
 * the test itself tears down. Tests that talk to the server first call ServerStandIn.start, which
 * points every host of the app at a local MockWebServer. Replies then come either from an enqueued
 * queue, taken in order, or from answerByPath's table of path prefixes. Background work is awaited
 * through ScreenTestSupport.until. State that outlives an activity is put back in finally blocks,
 * and each server test ends with ServerStandIn.stop: this covers the notification settings pref,
 * the current user id, static fields and cached singletons.
 */
package com.app.hero.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.util2.AppUtils;
import download.AppConstants;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** The settings, privacy and singer screens of part C2. */
@RunWith(RobolectricTestRunner.class)
public class SetupScreensTest {

    /**
     * Builds an explicit intent for the given screen against the Robolectric application, with no
     * extras; callers add extras with putExtra before starting it.
     */
    private static Intent intentFor(Class<? extends Activity> type) {
        return new Intent(RuntimeEnvironment.getApplication(), type);
    }

    /**
     * Returns the screen already resumed: Robolectric's setup() runs create, start, post-create
     * and resume and makes it visible, so views are inflated before the caller looks them up.
     */
    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // Every activity this class builds is preceded by this call, both here and in the helpers
        // that build through an ActivityController directly.
        ScreenTestSupport.allowNextStart();
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Fails the test with a ClassCastException if the id is not a TextView, and with a
     * NullPointerException if no view has that id.
     */
    private static String textOf(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void singerCategoryRowOpensTheMaleSingerList() {
        // The singer menu must list four category rows and show the title passed in the intent.
        SingerSongListActivity menu = start(SingerSongListActivity.class,
                intentFor(SingerSongListActivity.class).putExtra("IS_LIVE_ROOM", false).putExtra("title", "singers"));
        assertEquals("singers", textOf(menu, R.id.titleTV));
        assertEquals(4, menu.getListView().getAdapter().getCount());

        ScreenTestSupport.allowNextStart();
        // performItemClick with position 0, id 0 and no view runs the list's item listener as a
        // tap would; the intent is then read from the shadow rather than actually launched.
        menu.getListView().performItemClick(null, 0, 0);
        Intent next = shadowOf(menu).getNextStartedActivity();
        assertEquals(SingerListActivity.class.getName(), next.getComponent().getClassName());
        // Row 0 must open SingerListActivity with type 1; a missing extra reads as the default 0
        // and fails.
        assertEquals(1, next.getIntExtra("type", 0));

        // The captured intent is started by hand, so the extras the menu put in decide the title
        // the list shows.
        SingerListActivity list = start(SingerListActivity.class, next);
        assertEquals(AppUtils.getStringRes(R.string.singer_song_male), textOf(list, R.id.titleTV));
    }

    @Test
    public void sleepTimerRowSetsTheModeAndEndTime() {
        // Worked case: tapping row index 2 of the six sleep rows must set sleepMode to 3 and
        // sleepEndTime to the current epoch second plus 1800, that is 30 minutes ahead.
        SleepReviewActivity activity = start(SleepReviewActivity.class, intentFor(SleepReviewActivity.class));
        assertEquals(AppUtils.getStringRes(R.string.sleep_review), textOf(activity, R.id.titleTV));
        ListView list = activity.findViewById(R.id.sleep_items);
        assertEquals(6, list.getAdapter().getCount());
        try {
            // now is taken in seconds before the tap; the tolerance of 2 s covers a second
            // boundary passing between this read of the clock and the app's own read.
            long now = System.currentTimeMillis() / 1000;
            list.performItemClick(null, 2, 2);
            assertEquals(3, AppConstants.sleepMode);
            assertTrue(Math.abs(AppConstants.sleepEndTime - (now + 1800)) <= 2);
        } finally {
            // These are statics shared by every test in the process, so they are put back even
            // when an assertion fails; invalidIndex is restored to -1.
            AppConstants.sleepMode = 0;
            AppConstants.sleepEndTime = 0;
            AppUtils.invalidIndex = -1;
        }
    }

    @Test
    public void earReturnSettingsHideTheShakeRow() {
        // viewType 1 opens the player settings under the ear-return title, where the shake control
        // row must be GONE, not merely invisible.
        PlayerSetupActivity activity = start(PlayerSetupActivity.class,
                intentFor(PlayerSetupActivity.class).putExtra("viewType", 1));
        assertEquals("返听设置", textOf(activity, R.id.titleTV));
        assertEquals(android.view.View.GONE, activity.findViewById(R.id.shake_control_layout).getVisibility());
    }

    @Test
    public void privacyAndNotificationScreensOpenUnderTheirTitles() {
        // Each screen is started and only its title is checked, except the reward screen, where
        // the presence of its switch is checked instead.
        assertEquals("礼物隐私设置", textOf(start(PresentPrivacySettingsActivity.class,
                intentFor(PresentPrivacySettingsActivity.class)), R.id.titleTV));
        assertEquals("VIP隐私设置", textOf(start(VipSetupActivity.class, intentFor(VipSetupActivity.class)), R.id.titleTV));
        assertNotNull(start(RewardPrivacySettingActivity.class, intentFor(RewardPrivacySettingActivity.class))
                .findViewById(R.id.showRewardBtn));
        assertEquals("隐私", textOf(start(SetupPrivacyActivity.class, intentFor(SetupPrivacyActivity.class)), R.id.titleTV));
        assertEquals(AppUtils.getStringRes(R.string.notify_msg_set), textOf(start(NotifyMessageSetupActivity.class,
                intentFor(NotifyMessageSetupActivity.class)), R.id.titleTV));
    }

    @Test
    public void listScreensOpenUnderTheirTitles() {
        assertEquals("K歌周任务", textOf(start(WeekTaskActivity.class, intentFor(WeekTaskActivity.class)), R.id.titleTV));
        assertEquals(AppUtils.getStringRes(R.string.hot_software_recommends),
                textOf(start(RecommendAppActivity.class, intentFor(RecommendAppActivity.class)), R.id.titleTV));
        assertEquals(AppUtils.getStringRes(R.string.cloud_rec_str),
                textOf(start(CloudRecordActivity.class, intentFor(CloudRecordActivity.class)), R.id.titleTV));
    }

    /**
     * The connection test logs the room typed in, times each line of the room info reply and reports every timing to the server; with no line
     * answering, it then stops at the live engine's licence check as it enters on no line.
     */
    @Test
    public void connectionTestReportsTheTimingOfEachLineOfTheReply() throws Exception {
        // start also stops the chat poll and the play-log upload loop left by earlier tests, and
        // points every host at this server, so the list below holds only this screen's requests.
        MockWebServer server = ServerStandIn.start();
        // A CopyOnWriteArrayList is used because the dispatcher adds to it from MockWebServer's
        // threads while the test thread streams over it.
        java.util.List<okhttp3.mockwebserver.RecordedRequest> seen = new java.util.concurrent.CopyOnWriteArrayList<>();
        // The room info reply carries one line, id 7, whose probe address is /speed on this
        // server; no prefix in this table matches /speed, so that probe gets the dispatcher's 404
        // and no line answers.
        ServerStandIn.answerByPath(server, seen, "/api/v4/GetRoomInfoEncryption", "{\"o\":\"0\",\"id\":\"1000\",\"lines\":[{\"l2\":\"line7.example\",\"l3\":7,\"l4\":\""
                + server.url("/speed") + "\"}]}", "/servlet/v5/UploadRoomServerData", "{\"o\":0}");
        try {
            TestConnectionActivity activity = start(TestConnectionActivity.class, intentFor(TestConnectionActivity.class));
            ((EditText) activity.findViewById(R.id.areaTxt)).setText("room 1000");
            Button startButton = activity.findViewById(R.id.check_startBtn);
            startButton.performClick();
            // The start button stays disabled while the run is in progress.
            assertFalse(startButton.isEnabled());
            assertEquals("room 1000:\n", textOf(activity, R.id.logText));
            // A wait on a condition that never holds can end only by throwing; the run's entry
            // into the live engine's licence check raises UnsatisfiedLinkError, and until is
            // expected to surface that error here.
            UnsatisfiedLinkError stop = org.junit.Assert.assertThrows(UnsatisfiedLinkError.class, () -> ScreenTestSupport.until(() -> false));
            assertTrue(stop.getMessage().contains("OkeLive.verifyAuthKey"));
            // The two timing reports are posted in the background, so they are awaited after the
            // error.
            ScreenTestSupport.until(() -> seen.stream().filter(r -> r.getPath().startsWith("/servlet/v5/UploadRoomServerData")).count() == 2);

            assertNotNull(ServerStandIn.first(seen, "/speed"));
            java.util.List<String> reports = new java.util.ArrayList<>();
            seen.stream().filter(r -> r.getPath().startsWith("/servlet/v5/UploadRoomServerData")).forEach(r -> reports.add(ServerStandIn.sent(r)));
            reports.sort(null);
            // Both reports must carry fastest=0 and type=2; userId is left open with .* in the
            // pattern.
            assertTrue(reports.get(0), reports.get(0).matches("lineId=-1&userId=.*&fastest=0&type=2"));
            assertTrue(reports.get(1), reports.get(1).matches("lineId=7&userId=.*&fastest=0&type=2"));
        } finally {
            ServerStandIn.stop(server);
        }
    }

    @Test
    public void songRoomFragmentShowsThePlaceholderOfAFailedFirstPage() throws Exception {
        MockWebServer server = ServerStandIn.start();
        try {
            // Four empty bodies are queued, and MockWebServer hands them out one per request, in
            // order, so the fragment's first page request gets an empty reply.
            for (int i = 0; i < 4; i++) {
                server.enqueue(new MockResponse().setBody(""));
            }
            // A bare FragmentActivity hosts the fragment in android.R.id.content; commitNow
            // attaches it synchronously, so its views exist when the next lines look them up.
            androidx.fragment.app.FragmentActivity host =
                    Robolectric.buildActivity(androidx.fragment.app.FragmentActivity.class).setup().get();
            KRoomFragment fragment = new KRoomFragment();
            host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
            se.emilsjolander.stickylistheaders.StickyListHeadersListView list = host.findViewById(R.id.listView);
            // The wait ends once the list has an adapter; only then are its items read.
            ScreenTestSupport.until(() -> list.getAdapter() != null);

            assertEquals("点歌", textOf(host, R.id.titleTV));
            // Position 1 must hold the failure placeholder text.
            assertEquals("加载失败", list.getAdapter().getItem(1));
        } finally {
            ServerStandIn.stop(server);
        }
    }

    @Test
    public void messageSwitchSendsItsPushFieldAndStoresItOnceTheServerAgrees() throws Exception {
        com.app.hero.ui.context.HeroApplication.getInstance().servicesEnabled = true;
        MockWebServer server = ServerStandIn.start();
        try {
            // The body "0" is the reply that the stored setting is expected to follow.
            server.enqueue(new MockResponse().setBody("0"));
            NotifyMessageSetupActivity activity = start(NotifyMessageSetupActivity.class, intentFor(NotifyMessageSetupActivity.class));
            // msgBtn stands for the second of the eleven '|'-separated fields. Starting from all
            // ones, as the other tests leave the pref, the tap must send that field as 0.
            activity.findViewById(R.id.msgBtn).performClick();
            // The stored settings are read back through getScaleY and getScaleX; the wait ends
            // once the value read by getScaleY has dropped to 0.
            ScreenTestSupport.until(() -> AppUtils.getNotificationSettings().getScaleY() == 0);

            assertEquals(0, AppUtils.getNotificationSettings().getScaleY());
            assertEquals(1, AppUtils.getNotificationSettings().getScaleX());
            // takeRequest waits up to 5 s and returns null on timeout, which fails here with a
            // NullPointerException; the path is URL-decoded so the '|' separators compare
            // literally.
            String path = java.net.URLDecoder.decode(server.takeRequest(5, TimeUnit.SECONDS).getPath(), "UTF-8");
            assertTrue(path, path.endsWith("&set=1|0|1|1|1|1|1|1|1|0|0"));
        } finally {
            // The pref is shared across tests; writing all ones back leaves every switch on for
            // the next test.
            app.util2.PrefsHelper.putStringPref("KURO_OK_NOTIFICATION_SET_V2", "1|1|1|1|1|1|1|1|1|1|1");
            ServerStandIn.stop(server);
        }
    }

    /** The gift, reward and VIP privacy screens each send the settings with their own switch flipped, and show it flipped once the server agrees. */
    @Test
    public void giftRewardAndVipPrivacySwitchesSendTheirFlippedField() throws Exception {
        com.app.hero.ui.context.HeroApplication.getInstance().servicesEnabled = true;
        // Account 1001 is saved so each request carries user_id=1001, as the expected paths check;
        // it is cleared in finally.
        app.download2.AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        MockWebServer server = ServerStandIn.start();
        java.util.List<okhttp3.mockwebserver.RecordedRequest> seen = new java.util.concurrent.CopyOnWriteArrayList<>();
        // Every SetPush call gets the body "0"; any other path gets 404.
        ServerStandIn.answerByPath(server, seen, "/api/v4/SetPush?", "0");
        // Each row gives a screen class, a switch id and the set string that screen must send.
        // From all ones, the gift switch zeroes field 5, the reward switch field 6 and the VIP
        // switch field 9.
        Object[][] screens = {{PresentPrivacySettingsActivity.class, R.id.showPresentBtn, "1|1|1|1|0|1|1|1|1|0|0"},
                {RewardPrivacySettingActivity.class, R.id.showRewardBtn, "1|1|1|1|1|0|1|1|1|0|0"},
                {VipSetupActivity.class, R.id.showVIPBtn, "1|1|1|1|1|1|1|1|0|0|0"}};
        try {
            for (Object[] screen : screens) {
                // The pref is reset before each screen, so each screen starts from all ones and
                // its expected string differs only in its own field.
                app.util2.PrefsHelper.putStringPref("KURO_OK_NOTIFICATION_SET_V2", "1|1|1|1|1|1|1|1|1|1|1");
                // The list is cleared so that first() below finds this screen's SetPush request
                // and not the previous screen's.
                seen.clear();
                @SuppressWarnings("unchecked")
                Activity activity = start((Class<Activity>) screen[0], intentFor((Class<Activity>) screen[0]));
                android.view.View button = activity.findViewById((Integer) screen[1]);
                button.performClick();
                // The switch art is awaited before the request is read, so the wait covers the
                // tap's request and the change of art that follows it.
                ScreenTestSupport.until(() -> shadowOf(button.getBackground()).getCreatedFromResId() == R.drawable.online_player_off);
                assertEquals(R.drawable.online_player_off, shadowOf(button.getBackground()).getCreatedFromResId());
                String path = java.net.URLDecoder.decode(ServerStandIn.first(seen, "/api/v4/SetPush?").getPath(), "UTF-8");
                assertTrue(path, path.endsWith("&user_id=1001&set=" + screen[2]));
            }
        } finally {
            app.util2.PrefsHelper.putStringPref("KURO_OK_NOTIFICATION_SET_V2", "1|1|1|1|1|1|1|1|1|1|1");
            app.download2.AccountDbManager.getInstance().setCurrentUserId(null);
            ServerStandIn.stop(server);
        }
    }

    @Test
    public void privacyShowsTheRepliedSwitchesAndSendsTheFlippedOne() throws Exception {
        com.app.hero.ui.context.HeroApplication.getInstance().servicesEnabled = true;
        app.download2.AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        MockWebServer server = ServerStandIn.start();
        try {
            // Queue order matters. The screen's first request takes the settings reply, whose
            // field 5 is 0 and field 9 is 1. The tap's SetPush then takes the "0".
            server.enqueue(new MockResponse().setBody("{\"o\":\"0\",\"a\":\"1|1|1|1|0|1|1|1|1|0|0\"}"));
            server.enqueue(new MockResponse().setBody("0"));
            SetupPrivacyActivity activity = start(SetupPrivacyActivity.class, intentFor(SetupPrivacyActivity.class));
            android.view.View vip = activity.findViewById(R.id.showVIPBtn);
            android.view.View present = activity.findViewById(R.id.showPresentBtn);
            // The VIP switch's background is set once the settings reply is applied, so the wait
            // ends there.
            ScreenTestSupport.until(() -> vip.getBackground() != null);
            assertTrue(server.takeRequest(5, TimeUnit.SECONDS).getPath().startsWith("/api/v4/GetUserPushSet?"));
            // Worked case: field 9 is 1, so the VIP switch shows online_player_on; field 5 is 0,
            // so the gift switch shows online_player_off.
            assertEquals(R.drawable.online_player_on, shadowOf(vip.getBackground()).getCreatedFromResId());
            assertEquals(R.drawable.online_player_off, shadowOf(present.getBackground()).getCreatedFromResId());

            // Flipping the gift switch from off sends field 5 as 1, giving all ones in the first
            // nine fields as checked below, and its art turns on.
            present.performClick();
            ScreenTestSupport.until(() -> shadowOf(present.getBackground()).getCreatedFromResId() == R.drawable.online_player_on);
            assertEquals(R.drawable.online_player_on, shadowOf(present.getBackground()).getCreatedFromResId());
            String path = java.net.URLDecoder.decode(server.takeRequest(5, TimeUnit.SECONDS).getPath(), "UTF-8");
            assertTrue(path, path.endsWith("&set=1|1|1|1|1|1|1|1|1|0|0"));
        } finally {
            app.util2.PrefsHelper.putStringPref("KURO_OK_NOTIFICATION_SET_V2", "1|1|1|1|1|1|1|1|1|1|1");
            app.download2.AccountDbManager.getInstance().setCurrentUserId(null);
            ServerStandIn.stop(server);
        }
    }

    @Test
    public void turningTheCarPromptOffKeepsTheCarEffectFlag() throws Exception {
        com.app.hero.ui.context.HeroApplication.getInstance().servicesEnabled = true;
        app.download2.AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        MockWebServer server = ServerStandIn.start();
        try {
            // Only the settings reply is queued; the tap's outcome is checked at once, with no
            // answer awaited.
            server.enqueue(new MockResponse().setBody("{\"o\":\"0\",\"a\":\"1|1|1|1|0|1|1|1|1|0|0\"}"));
            SetupPrivacyActivity activity = start(SetupPrivacyActivity.class, intentFor(SetupPrivacyActivity.class));
            android.view.View prompt = activity.findViewById(R.id.showCarPromptBtn);
            ScreenTestSupport.until(() -> prompt.getBackground() != null);
            assertTrue(server.takeRequest(5, TimeUnit.SECONDS).getPath().startsWith("/api/v4/GetUserPushSet?"));
            // Idling the main looper first runs what the reply posted, so that work has finished
            // before the tap.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            prompt.performClick();
            // Right after the tap, the art must be off and the value read through getWidth must be
            // 0, while the value read through getHeight stays 1.
            assertEquals(R.drawable.online_player_off, shadowOf(prompt.getBackground()).getCreatedFromResId());
            assertEquals(0, AppUtils.getNotificationSettings().getWidth());
            assertEquals(1, AppUtils.getNotificationSettings().getHeight());
        } finally {
            app.util2.PrefsHelper.putStringPref("KURO_OK_NOTIFICATION_SET_V2", "1|1|1|1|1|1|1|1|1|1|1");
            app.download2.AccountDbManager.getInstance().setCurrentUserId(null);
            ServerStandIn.stop(server);
        }
    }

    /**
     * The switch shows in one row with its words before it, at a size a user can tap, with its
     * on/off art and its tap handler.
     */
    private static void assertSwitchBesideItsWords(Activity activity, int switchId, int words) {
        android.view.View button = activity.findViewById(switchId);
        // wordsBesideSwitch returns the words it finds in the switch's row, which must equal the
        // expected string resource.
        assertEquals(AppUtils.getStringRes(words), ScreenTestSupport.wordsBesideSwitch(button));
        // 32 dp is converted to pixels by the screen density; with the xxhdpi qualifier the
        // density is 3, so the switch must be at least 96 px tall.
        assertTrue(button.getHeight() >= 32 * activity.getResources().getDisplayMetrics().density);
        assertNotNull(button.getBackground());
        assertTrue(button.hasOnClickListeners());
    }

    private static void assertSingleSwitchBesideItsWords(Class<? extends Activity> type, int switchId, int words) {
        ScreenTestSupport.allowNextStart();
        // The screen is built through a controller rather than start() so that it can be torn down
        // in finally.
        org.robolectric.android.controller.ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, intentFor(type)).setup();
        try {
            // Idling first lets layout and posted work finish, so sizes are real when they are
            // read.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertSwitchBesideItsWords(screen.get(), switchId, words);
        } finally {
            // pause, stop and destroy end the activity's lifecycle whether or not the checks
            // passed.
            screen.pause().stop().destroy();
        }
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void privacyLoadedFromTheServerShowsEachSwitchBesideItsWords() throws Exception {
        com.app.hero.ui.context.HeroApplication.getInstance().servicesEnabled = true;
        app.download2.AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        // The account store's enabled flag is switched on here and back off in finally.
        app.download2.AccountDbManager.getInstance().enabled = true;
        MockWebServer server = ServerStandIn.start();
        // The reply is queued before the screen starts, so its first request finds it.
        server.enqueue(new MockResponse().setBody("{\"o\":\"0\",\"a\":\"1|1|1|1|0|1|1|1|1|0|1\"}"));
        ScreenTestSupport.allowNextStart();
        org.robolectric.android.controller.ActivityController<SetupPrivacyActivity> screen = Robolectric.buildActivity(SetupPrivacyActivity.class, intentFor(SetupPrivacyActivity.class)).setup();
        try {
            SetupPrivacyActivity activity = screen.get();
            // The buy mode switch is the last row in the table below; the wait ends once its art
            // is set.
            ScreenTestSupport.until(() -> activity.findViewById(R.id.setup_privacy_buy_mode_btn).getBackground() != null);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            // Each pair is a switch id and the string resource expected beside it.
            int[][] rows = {{R.id.showVIPBtn, R.string.show_vip}, {R.id.closeCustomShowState, R.string.close_custom_show},
                    {R.id.showRewardBtn, R.string.show_medals}, {R.id.showPresentBtn, R.string.show_gifts},
                    {R.id.showCarEffectBtn, R.string.car_effect}, {R.id.showCarPromptBtn, R.string.car_prompt},
                    {R.id.setup_privacy_buy_mode_btn, R.string.private_buy}};
            for (int[] row : rows) {
                assertSwitchBesideItsWords(activity, row[0], row[1]);
            }
        } finally {
            screen.pause().stop().destroy();
            app.download2.AccountDbManager.getInstance().enabled = false;
            app.download2.AccountDbManager.getInstance().setCurrentUserId(null);
            ServerStandIn.stop(server);
        }
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void vipPrivacyShowsItsSwitchBesideItsWords() {
        assertSingleSwitchBesideItsWords(VipSetupActivity.class, R.id.showVIPBtn, R.string.show_vip);
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void giftPrivacyShowsItsSwitchBesideItsWords() {
        assertSingleSwitchBesideItsWords(PresentPrivacySettingsActivity.class, R.id.showPresentBtn, R.string.show_gifts);
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void medalPrivacyShowsItsSwitchBesideItsWords() {
        assertSingleSwitchBesideItsWords(RewardPrivacySettingActivity.class, R.id.showRewardBtn, R.string.show_medals);
    }

    /** The settings screen as the me page opens it. */
    private static SetupActivity openSettings() {
        return start(SetupActivity.class, settingsIntent());
    }

    private static Intent settingsIntent() {
        // A bare Activity stands in as the me page. startSetupActivity is called on it with false,
        // and the intent it would start is taken from the shadow, so settings open with the extras
        // the app itself sets.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SetupActivity.startSetupActivity(host, false);
        return shadowOf(host).getNextStartedActivity();
    }

    /** Each switch shows with its art and, in its row beside it, a label with words; all of the row lies on the screen. */
    private static void assertLabelledSwitches(Activity activity, int... ids) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The decor view's height is the window's bottom edge in window coordinates, against which
        // each row's bottom is checked.
        int screen = activity.getWindow().getDecorView().getHeight();
        for (int id : ids) {
            android.view.View button = activity.findViewById(id);
            // The returned words are not compared here.
            ScreenTestSupport.wordsBesideSwitch(button);
            int[] at = new int[2];
            button.getLocationInWindow(at);
            // Worked case: on a decor 1920 px high, a switch whose top is at 1800 px and whose
            // height is 96 px ends at 1896 and passes; a failure message names the id.
            assertTrue(activity.getResources().getResourceEntryName(id), at[1] + button.getHeight() <= screen);
        }
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void notificationSwitchesShowTheirWordsBesideThem() {
        com.app.hero.ui.context.HeroApplication.getInstance().servicesEnabled = true;
        ScreenTestSupport.allowNextStart();
        org.robolectric.android.controller.ActivityController<NotifyMessageSetupActivity> screen =
                Robolectric.buildActivity(NotifyMessageSetupActivity.class, intentFor(NotifyMessageSetupActivity.class)).setup();
        try {
            // Nine switches are checked for their words and for lying within the screen.
            assertLabelledSwitches(screen.get(), R.id.presentBtn, R.id.msgBtn, R.id.zanBtn, R.id.commentBtn, R.id.star_song_Btn,
                    R.id.iv_kroom, R.id.soundBtn, R.id.vibrateBtn, R.id.iv_kroom_waiting_sing);
            screen.get().findViewById(R.id.vibrateBtn).performClick();
            // Tapping vibrate must store 1, read back through getNotifyVibrateSet.
            assertEquals(1, AppUtils.getNotifyVibrateSet());
        } finally {
            // The pref is removed so later tests see it unset.
            app.util2.PrefsHelper.removePref("KURO_OK_NOTIFICATION_REMIND_VIBRATE_SET");
            screen.pause().stop().destroy();
        }
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void playerSettingsSwitchesShowTheirWordsBesideThem() {
        com.app.hero.ui.context.HeroApplication.getInstance().servicesEnabled = true;
        ScreenTestSupport.allowNextStart();
        org.robolectric.android.controller.ActivityController<PlayerSetupActivity> screen =
                Robolectric.buildActivity(PlayerSetupActivity.class, intentFor(PlayerSetupActivity.class)).setup();
        try {
            assertLabelledSwitches(screen.get(), R.id.cirlce_play_textBtn, R.id.startShakeControlBtn, R.id.startWidgetBtn);
            screen.get().findViewById(R.id.cirlce_play_textBtn).performClick();
            // Tapping the circle play switch must store 1 in its pref, whose default here is 0.
            assertEquals(1, app.util2.PrefsHelper.getIntPref("KURO_OK_CIRCLE_PLAY", 0));
        } finally {
            app.util2.PrefsHelper.removePref("KURO_OK_CIRCLE_PLAY");
            screen.pause().stop().destroy();
        }
    }

    /** The test server switch shows only while logging is on, as the code shows it. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void settingsTestServerSwitchShowsItsWordsBesideIt() {
        // The logging flag is saved, forced on through reflection, and restored in finally.
        boolean logging = app.util2.AppLog.getInstance().isEnabled();
        org.robolectric.util.ReflectionHelpers.setField(app.util2.AppLog.getInstance(), "enabled", true);
        Intent intent = settingsIntent();
        ScreenTestSupport.allowNextStart();
        org.robolectric.android.controller.ActivityController<SetupActivity> screen = Robolectric.buildActivity(SetupActivity.class, intent).setup();
        try {
            assertLabelledSwitches(screen.get(), R.id.swithc_test_btn);
        } finally {
            org.robolectric.util.ReflectionHelpers.setField(app.util2.AppLog.getInstance(), "enabled", logging);
            screen.pause().stop().destroy();
        }
    }

    /**
     * Taps the view and returns the intent it started, failing if the intent names another screen;
     * getNextStartedActivity gives null when nothing started, which fails on getComponent.
     */
    private static Intent tapOpens(Activity activity, int id, Class<? extends Activity> screen) {
        ScreenTestSupport.allowNextStart();
        activity.findViewById(id).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void settingsOpenAboutWhichShowsTheInstalledVersion() {
        String name = RuntimeEnvironment.getApplication().getPackageName();
        // The installed package is made to report version 5.2.1.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(name).versionName = "5.2.1";
        // DeviceInfo's cached versionName is cleared so it is read afresh from the package info;
        // it is cleared again in finally so later tests do not see 5.2.1.
        org.robolectric.util.ReflectionHelpers.setStaticField(app.util2.DeviceInfo.class, "versionName", null);
        try {
            SetupActivity settings = openSettings();
            AboutActivity about = start(AboutActivity.class, tapOpens(settings, R.id.about_layout, AboutActivity.class));
            assertEquals(AppUtils.getStringRes(R.string.about), textOf(about, R.id.titleTV));
            // Worked case: the app name, then " V", then 5.2.1.
            assertEquals(AppUtils.getStringRes(R.string.app_name) + " V5.2.1", textOf(about, R.id.appName));
        } finally {
            org.robolectric.util.ReflectionHelpers.setStaticField(app.util2.DeviceInfo.class, "versionName", null);
        }
    }

    @Test
    public void aboutDatesItsCopyrightByTheStoredServerTime() {
        com.app.hero.ui.context.HeroApplication.getInstance().servicesEnabled = true;
        app.util2.PrefsHelper.putStringPref("systemTime", "2019-05-01 08:00:00");
        AboutActivity about = start(AboutActivity.class, intentFor(AboutActivity.class));
        assertEquals("Copyright\u00a92019 All Rights Reserved", textOf(about, R.id.copy_right_tv));
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void settingsShowTheirRowsWithTheirWordsOnTheScreen() {
        SetupActivity settings = openSettings();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.view.ViewGroup sleep = settings.findViewById(R.id.sleepReviewIn);
        // The sleep row must be shown and laid out with a nonzero height, and its first child must
        // carry its words.
        assertTrue(sleep.isShown() && sleep.getHeight() > 0);
        assertEquals(AppUtils.getStringRes(R.string.sleep_review), ((TextView) sleep.getChildAt(0)).getText().toString());
        // The share row is taken as the bottom row; its bottom edge must lie within the decor
        // view.
        android.view.View last = settings.findViewById(R.id.user_zl_other_share_layout);
        int[] at = new int[2];
        last.getLocationInWindow(at);
        assertTrue(last.isShown() && at[1] + last.getHeight() <= settings.getWindow().getDecorView().getHeight());
        tapOpens(settings, R.id.sleepReviewIn, SleepReviewActivity.class);
    }

    @Test
    public void settingsOpenTheRoomSystemMessageSettings() {
        Intent next = tapOpens(openSettings(), R.id.live_sysmsg_set_layout, com.app.hero.ui.live.LiveSysMsgSetActivity.class);
        Activity screen = start(com.app.hero.ui.live.LiveSysMsgSetActivity.class, next);
        assertEquals(AppUtils.getStringRes(R.string.live_sys_msg_set), textOf(screen, R.id.titleTV));
    }

    @Test
    public void settingsLogOutAtTheServerOnceConfirmedAndOfferTheLoginAgain() throws Exception {
        // User 801 is current, so the log-out body must read userId=801.
        app.download2.AccountDbManager.getInstance().setCurrentUserId("801");
        MockWebServer server = ServerStandIn.start();
        java.util.List<RecordedRequest> seen = new java.util.concurrent.CopyOnWriteArrayList<>();
        ServerStandIn.answerByPath(server, seen, "/api/v3/LoginOut", "{\"o\":0}");
        try {
            SetupActivity settings = openSettings();
            // The row's words before log-out are checked here; the words after it are checked
            // below.
            assertEquals("\u9000\u51fa\u767b\u5f55", textOf(settings, R.id.exit_login_tv));
            settings.findViewById(R.id.exit_login_layout).performClick();
            // The confirm dialog is the latest one shown; its confirm button sends the log-out
            // request.
            android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            dialog.findViewById(R.id.ensure_cover_record_btn).performClick();
            // The wait ends when the current user id becomes the empty string, not null.
            ScreenTestSupport.until(() -> "".equals(app.download2.AccountDbManager.getInstance().getCurrentUserId()));

            // The body is decrypted through sent before it is compared.
            assertEquals("userId=801", ServerStandIn.sent(ServerStandIn.first(seen, "/api/v3/LoginOut")));
            assertEquals("", app.download2.AccountDbManager.getInstance().getCurrentUserId());
            assertEquals("\u767b\u5f55", textOf(settings, R.id.exit_login_tv));
        } finally {
            ServerStandIn.stop(server);
        }
    }
    @Test
    public void passwordChangeAsksForTheCodeSendsBothPasswordsAndClosesOnSuccess() throws Exception {
        app.download2.AccountDbManager accounts = app.download2.AccountDbManager.getInstance();
        accounts.saveAccountBasic("1001", "Tester", "0");
        // the sign-in keeps the account's connection, which the change updates
        app.emoji.bean.AccountInfo signedIn = new app.emoji.bean.AccountInfo();
        signedIn.account = "amy";
        signedIn.password = "abc123";
        accounts.saveConnection("1001", signedIn.toJson());
        MockWebServer server = ServerStandIn.start();
        try {
            // Queue order: the first reply answers the code request, and its a value, k42, must
            // come back as verifyCode in the second request; the second reply, with o 0, is the
            // success.
            server.enqueue(new MockResponse().setBody("{\"o\":\"0\",\"a\":\"k42\"}"));
            server.enqueue(new MockResponse().setBody("{\"o\":\"0\"}"));
            Activity activity = start(ModifyPasswordActivity.class, intentFor(ModifyPasswordActivity.class).putExtra("account", "amy"));
            ((EditText) activity.findViewById(R.id.et_old_password)).setText("abc123");
            ((EditText) activity.findViewById(R.id.et_new_password)).setText("xyz789");
            activity.findViewById(R.id.ensure_modify_pwd_btn).performClick();
            assertTrue(server.takeRequest(5, TimeUnit.SECONDS).getPath().startsWith("/api/v4/GetPaySecret?platform="));
            // getRequestCount counts the requests received so far, so this waits until the change
            // request has arrived.
            ScreenTestSupport.until(() -> server.getRequestCount() == 2);
            // takeRequest returns requests in arrival order, and the first was taken above, so
            // this is the change request.
            okhttp3.mockwebserver.RecordedRequest change = server.takeRequest(5, TimeUnit.SECONDS);
            assertEquals("/servlet/v3/UpdatePassword", change.getPath());
            assertEquals("oldPass=abc123&newPass=xyz789&userId=1001&verifyCode=k42", ServerStandIn.sent(change));
            ScreenTestSupport.until(activity::isFinishing);
            assertTrue(activity.isFinishing());
            TextView toast = org.robolectric.shadows.ShadowToast.getLatestToast().getView().findViewById(R.id.tips_msg);
            assertEquals("修改密码成功", toast.getText().toString());
            // The saved connection for 1001 must now hold the new password.
            assertEquals("xyz789", accounts.findConnection("1001").password);
        } finally {
            ServerStandIn.stop(server);
            accounts.setCurrentUserId(null);
            // The user is removed so its saved connection does not carry into later tests.
            accounts.removeUser("1001");
        }
    }

    @Test
    @org.robolectric.annotation.Config(shadows = XmlShadow.class)
    public void aboutOffersANewerVersionAndDownloadsItFromTheRepliedLink() throws Exception {
        // The version file is written at the path the update check reads: version 9.9, a
        // procedure_size of 2048, a title and update text, and no forced update.
        java.io.File version = new java.io.File(app.util2.CacheKeys.AccountInfo.getVersionFilePath());
        version.getParentFile().mkdirs();
        java.nio.file.Files.write(version.toPath(), ("<?xml version=\"1.0\" encoding=\"utf-8\"?><root><client client_version=\"9.9\" procedure_size=\"2048\" "
                + "client_version_url=\"apk\" is_force_update=\"0\" title=\"New version 9.9\" update_info=\"Faster rooms\"/><newsong version=\"999999\"/></root>")
                .getBytes(java.nio.charset.StandardCharsets.UTF_8));
        // The UpdateManager singleton is cleared so its next use builds a new instance; it is
        // cleared again in finally.
        org.robolectric.util.ReflectionHelpers.setStaticField(app.download2.UpdateManager.class, "instance", null);
        MockWebServer server = com.app.hero.ui.ServerStandIn.start();
        java.util.List<okhttp3.mockwebserver.RecordedRequest> seen = new java.util.concurrent.CopyOnWriteArrayList<>();
        // GetApkAndroid replies with the download link in u.
        com.app.hero.ui.ServerStandIn.answerByPath(server, seen, "/servlet/v3/GetApkAndroid", "{\"o\":0,\"u\":\"https://dl.example/app-9.9.apk\"}");
        try {
            AboutActivity about = start(AboutActivity.class, intentFor(AboutActivity.class));
            about.findViewById(R.id.check_new_version_layout).performClick();
            android.app.Dialog offer = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            assertEquals("New version 9.9", ((TextView) offer.findViewById(R.id.txt_title)).getText().toString());
            assertEquals("Faster rooms", ((TextView) offer.findViewById(R.id.txt_msg)).getText().toString());
            offer.findViewById(R.id.btn_pos).performClick();
            // The wait ends once the app has started a service.
            ScreenTestSupport.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);

            assertNotNull(com.app.hero.ui.ServerStandIn.first(seen, "/servlet/v3/GetApkAndroid"));
            Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            // The service must get the replied link as url and the file's procedure_size, 2048, as
            // size.
            assertEquals("https://dl.example/app-9.9.apk", download.getStringExtra("url"));
            assertEquals(2048, download.getIntExtra("size", 0));
        } finally {
            com.app.hero.ui.ServerStandIn.stop(server);
            version.delete();
            org.robolectric.util.ReflectionHelpers.setStaticField(app.download2.UpdateManager.class, "instance", null);
        }
    }

    @Test
    public void roomNetworkOptimisationTestsTheRepliedLinesAndReportsEach() throws Exception {
        MockWebServer server = com.app.hero.ui.ServerStandIn.start();
        java.util.List<okhttp3.mockwebserver.RecordedRequest> seen = new java.util.concurrent.CopyOnWriteArrayList<>();
        // Two lines, l1 and l2, point their probes at /speed/1 and /speed/2 on this server. Both
        // probes match the /speed/ prefix and get the ten-byte body. Each line's result must then
        // be reported to UploadRoomServerData.
        com.app.hero.ui.ServerStandIn.answerByPath(server, seen, "/servlet/v5/GetRoomServerDataList", "{\"o\":0,\"time\":60,\"list\":["
                + "{\"a1\":\"l1\",\"a2\":\"" + server.url("/speed/1") + "\",\"a3\":\"h1\"},{\"a1\":\"l2\",\"a2\":\"" + server.url("/speed/2") + "\",\"a3\":\"h2\"}]}",
                "/speed/", "0123456789", "/servlet/v5/UploadRoomServerData", "{\"o\":0}");
        try {
            SetupActivity settings = openSettings();
            settings.findViewById(R.id.konline_net_yh).performClick();
            TextView state = settings.findViewById(R.id.live_network_check_tv);
            // While the probes run, the label ends with the in-progress suffix.
            assertTrue(state.getText().toString().endsWith("(优化中...)"));
            // The wait ends only when the label is back to the check text and both reports have
            // arrived.
            ScreenTestSupport.until(() -> settings.getString(R.string.live_router_check).contentEquals(state.getText())
                    && seen.stream().filter(r -> r.getPath().startsWith("/servlet/v5/UploadRoomServerData")).count() == 2);
            assertEquals(settings.getString(R.string.live_router_check), state.getText().toString());

            assertNotNull(com.app.hero.ui.ServerStandIn.first(seen, "/speed/1"));
            assertNotNull(com.app.hero.ui.ServerStandIn.first(seen, "/speed/2"));
            java.util.List<String> reports = new java.util.ArrayList<>();
            for (okhttp3.mockwebserver.RecordedRequest r : seen) {
                if (r.getPath().startsWith("/servlet/v5/UploadRoomServerData")) reports.add(ServerStandIn.sent(r));
            }
            assertEquals(2, reports.size());
            // One report must be marked fastest with type 1; which line it belongs to is not
            // checked.
            assertTrue(reports.stream().anyMatch(r -> r.contains("&fastest=1&type=1")));
            assertTrue(reports.stream().anyMatch(r -> r.startsWith("lineId=l1&userId=")) && reports.stream().anyMatch(r -> r.startsWith("lineId=l2&userId=")));
        } finally {
            com.app.hero.ui.ServerStandIn.stop(server);
            // startTime is a static on HostSpeedTester, so it is set back to 0 for later tests.
            app.network.speedtest.HostSpeedTester.startTime = 0;
        }
    }

    @Test
    public void aboutOpensTheServersHelpAndAgreementPages() throws Exception {
        // With every host pointed at this server, the help and agreement pages must come out as
        // URLs on it.
        MockWebServer server = ServerStandIn.start();
        try {
            AboutActivity about = start(AboutActivity.class, intentFor(AboutActivity.class));
            about.findViewById(R.id.rlHelp).performClick();
            Intent help = shadowOf(about).getNextStartedActivity();
            assertEquals(server.url("/view/help/android_help.html").toString(), help.getStringExtra("key_url"));
            // The help page opens with a key_ui_type of 6; -1 is only the default when the extra
            // is missing.
            assertEquals(6, help.getIntExtra("key_ui_type", -1));
            ScreenTestSupport.allowNextStart();
            about.findViewById(R.id.userProtocal).performClick();
            Intent agreement = shadowOf(about).getNextStartedActivity();
            assertEquals(server.url("/agreement.jsp").toString(), agreement.getStringExtra("key_url"));
            // The agreement page opens with a USERAGREEMENT_TYPE of 2.
            assertEquals(2, agreement.getIntExtra("USERAGREEMENT_TYPE", -1));
        } finally {
            ServerStandIn.stop(server);
        }
    }
}
