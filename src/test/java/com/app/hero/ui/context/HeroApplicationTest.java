/*
 * Checks HeroApplication's startup work: registering itself for the app-wide lookups, tracking
 * whether an activity is visible, resetting the display flags after a version change, fetching the
 * agreement and web page addresses, and settling a leftover pay order. The network tests point the
 * app at a local MockWebServer, wait with ScreenTestSupport.until for results that arrive
 * asynchronously, and undo their cached files, signed-in user and server in finally blocks. The
 * order test also quits the pay manager's work looper and drops its singleton, so that the next
 * test builds a fresh one.
 */
package com.app.hero.ui.context;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.core.AppContextHolder;
import app.util2.AppUtils;
import app.util2.DeviceInfo;
import app.util2.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class HeroApplicationTest {

    @Test
    public void onCreateRegistersTheApplicationForTheAppWideLookups() {
        // Robolectric builds the manifest's application class before the test runs, so the cast
        // holds.
        HeroApplication app = (HeroApplication) RuntimeEnvironment.getApplication();
        assertSame(app, HeroApplication.getInstance());
        assertSame(app, AppContextHolder.Companion.getAppContext());
        assertSame(ActivityStackManager.getInstance(), app.getActivityStack());
    }

    @Test
    public void lifecycleTrackerFollowsWhetherAnActivityIsVisible() {
        HeroApplication app = HeroApplication.getInstance();
        // No activity has been started in this test yet.
        assertFalse(app.activityVisible);
        // Reaching resume marks an activity as visible.
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        assertTrue(app.activityVisible);
        // Stopping the only visible activity clears the flag again.
        controller.pause().stop();
        assertFalse(app.activityVisible);
    }

    @Test
    public void startupResetsTheDisplayFlagsOnlyAfterAVersionChange() {
        // as after the user agreed to the terms (MainActivity); before that, preferences are inert
        HeroApplication.getInstance().servicesEnabled = true;
        int version = DeviceInfo.getAppVersionCode();
        // With the stored version equal to the current one, startup sees no version change.
        PrefsHelper.putIntPref("KURO_OK_LAST_START_APP_VERSION", version);
        PrefsHelper.putBooleanPref("kurook_is_show_ad_btn_id", false);
        HeroApplication.getInstance().initializeApp();
        // The stored false is kept, because nothing was reset.
        assertFalse(AppUtils.showAdButton);

        // Storing version + 1 makes it differ from the current version, so the next startup counts
        // it as a change.
        PrefsHelper.putIntPref("KURO_OK_LAST_START_APP_VERSION", version + 1);
        HeroApplication.getInstance().initializeApp();
        assertTrue(AppUtils.showAdButton);
        // After the reset, startup writes the current version back in place of version + 1.
        assertEquals(version, PrefsHelper.getIntPref("KURO_OK_LAST_START_APP_VERSION", 0));
    }

    @Test
    public void startupFetchesTheAgreementAndTheWebPageAddressesThatThePagesOpen() throws Exception {
        // Signs in user 1001 before the fetch.
        app.download2.AccountDbManager.getInstance().saveAccountBasic("1001", "Tester", "0");
        // Deletes the cached address file so that the wait below ends only after a fresh fetch.
        new java.io.File(app.util2.CacheKeys.AccountInfo.getWebUrlsPath()).delete();
        okhttp3.mockwebserver.MockWebServer server = com.app.hero.ui.ServerStandIn.start();
        java.util.List<okhttp3.mockwebserver.RecordedRequest> seen = new java.util.concurrent.CopyOnWriteArrayList<>();
        // Answers the agreement path and both GetWebUrl types; the second type carries two
        // addresses.
        com.app.hero.ui.ServerStandIn.answerByPath(server, seen, "/agreement.jsp", "The terms",
                "/servlet/v3/GetWebUrl?type=1", "{\"o\":0,\"a\":\"http://cars.example/\"}",
                "/servlet/v3/GetWebUrl?type=2", "{\"o\":0,\"a\":\"http://free.example/\",\"b\":\"http://family.example/\"}");
        api.WelfareApi urls = new api.WelfareApi();
        try {
            HeroApplication.requestUserAgreement();
            // Polls until the family task address is cached, then checks all four results.
            com.app.hero.ui.ScreenTestSupport.until(() -> urls.getCachedWebUrl(com.app.hero.ui.R.string.FAMILY_TASK_URL) != null);
            assertEquals("The terms", app.util2.DataCacheUtil.INSTANCE.readText(app.util2.CacheKeys.AccountInfo.getUserAgreementPath()));
            assertEquals("http://cars.example/", urls.getCachedWebUrl(com.app.hero.ui.R.string.CAR_URL));
            assertEquals("http://free.example/", urls.getCachedWebUrl(com.app.hero.ui.R.string.FREE_REWARD_URL));
            assertEquals("http://family.example/", urls.getCachedWebUrl(com.app.hero.ui.R.string.FAMILY_TASK_URL));
        } finally {
            com.app.hero.ui.ServerStandIn.stop(server);
            new java.io.File(app.util2.CacheKeys.AccountInfo.getWebUrlsPath()).delete();
            new java.io.File(app.util2.CacheKeys.AccountInfo.getUserAgreementPath()).delete();
            // Clears the current user instead of removing the account.
            app.download2.AccountDbManager.getInstance().setCurrentUserId(null);
        }
    }

    /** A song order left open by the last run is asked about at start; the server's refusal clears it, the user is told and nothing counts as paid. */
    @Test
    @org.robolectric.annotation.Config(shadows = com.app.hero.ui.XmlShadow.class)
    public void startupAsksAboutALeftOrderAndDropsItWhenTheServerRefusesIt() throws Exception {
        HeroApplication.getInstance().servicesEnabled = true;
        // Leaves order A100 recorded as not yet paid, as a previous run would.
        PrefsHelper.putStringPref("kurok_order_no_pay", "A100");
        okhttp3.mockwebserver.MockWebServer server = com.app.hero.ui.ServerStandIn.start();
        java.util.List<okhttp3.mockwebserver.RecordedRequest> seen = new java.util.concurrent.CopyOnWriteArrayList<>();
        com.app.hero.ui.ServerStandIn.answerByPath(server, seen, "/PaySdk/api/QueryOrderResultV2", "<order state=\"1\" serviceType=\"1\"/>");
        try {
            HeroApplication.getInstance().initializeApp();
            // Reads the text of tips_msg in the latest custom toast view, or null when no toast
            // has been shown.
            java.util.function.Supplier<String> toast = () -> org.robolectric.shadows.ShadowToast.getLatestToast() == null ? null : ((android.widget.TextView)
                    org.robolectric.shadows.ShadowToast.getLatestToast().getView().findViewById(com.app.hero.ui.R.id.tips_msg)).getText().toString();
            String feeFail = AppUtils.getStringRes(com.app.hero.ui.R.string.fee_fail);
            com.app.hero.ui.ScreenTestSupport.until(() -> feeFail.equals(toast.get()));
            // The query body carries the order id and merchant id, and the sign is the MD5 of
            // order id, merchant id and key concatenated in that order.
            assertEquals("orderId=A100&bargainorId=YOUR_BARGAINOR_ID&sign=" + app.pay.Md5Util.md5("A100YOUR_BARGAINOR_IDYOUR_SIGN_KEY", "UTF-8"),
                    com.app.hero.ui.ServerStandIn.first(seen, "/PaySdk/api/QueryOrderResultV2").getBody().readUtf8());
            assertEquals(feeFail, toast.get());
            // The pending order is set to an empty string rather than removed.
            assertEquals("", PrefsHelper.getStringPref("kurok_order_no_pay", null));
            assertFalse(app.pay.PayOrderManager.isInProgress());
        } finally {
            com.app.hero.ui.ServerStandIn.stop(server);
            // The manager's work thread keeps running after the test; quitting its looper and
            // nulling the singleton lets the next test start with a new manager.
            android.os.Handler work = org.robolectric.util.ReflectionHelpers.getField(app.pay.PayOrderManager.getInstance(), "workHandler");
            work.getLooper().quit();
            org.robolectric.util.ReflectionHelpers.setStaticField(app.pay.PayOrderManager.class, "instance", null);
            // Resets a static flag so it does not carry into later tests.
            AppUtils.chatHeaderLoaded = false;
        }
    }
}
