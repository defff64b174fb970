/*
 * Exercises the app's web-view screens under Robolectric: the first-use agreement page, the
 * help/agreement page, the browse page, the share card, the share controller and deep-link
 * routing. Tests that need the network start a MockWebServer through ServerStandIn. They stop it
 * in finally, along with any cache file or saved account they made, so later tests start clean.
 * Link handling is driven through the WebViewClient taken from the shadow WebView. Button effects
 * are read back as the next activity the screen started.
 */
package com.app.hero.ui.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.app.hero.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {

    @Test
    public void firstAgreementBackClosesThePageAtOnce() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FirstUserAgreementActivity.class)
                .putExtra("key_url", "https://terms.example/").putExtra("key_ui_type", 4).putExtra("USERAGREEMENT_TYPE", 4);
        FirstUserAgreementActivity activity = Robolectric.buildActivity(FirstUserAgreementActivity.class, intent).setup().get();

        // The back key-down is reported as handled, and that single event already finishes the
        // page.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void firstAgreementKeepsPagesOfTheAppsHostsAndOpensOtherLinksInTheBrowser() throws Exception {
        okhttp3.mockwebserver.MockWebServer server = com.app.hero.ui.ServerStandIn.start();
        // This link sits on the mock server's host, while the second link in the cached text
        // points elsewhere; the test checks how the page treats each.
        String rules = server.url("/view/rules.html").toString();
        // the agreement text as the start-up fetch stores it
        app.util2.DataCacheUtil.INSTANCE.saveText(app.util2.CacheKeys.AccountInfo.getUserAgreementPath(),
                "<p>The terms</p><a href=\"" + rules + "\">Rules</a> <a href=\"https://maps.example/privacy\">Map privacy</a>");
        try {
            // opened as the launcher opens it
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), FirstUserAgreementActivity.class)
                    .putExtra("key_url", app.net.UrlConfig.resolveUrl(app.net.ApiEndpoint.USER_AGREEMENT))
                    .putExtra("key_ui_type", 4).putExtra("USERAGREEMENT_TYPE", 4);
            FirstUserAgreementActivity activity = Robolectric.buildActivity(FirstUserAgreementActivity.class, intent).setup().get();
            WebView webView = activity.findViewById(R.id.webView);
            // The agreement arrives through loadDataWithBaseURL with the cached text rather than a
            // URL load. It may come later, so the test polls until that call happens before
            // checking its content.
            com.app.hero.ui.ScreenTestSupport.until(() -> shadowOf(webView).getLastLoadDataWithBaseURL() != null);
            assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("The terms"));
            android.webkit.WebViewClient client = shadowOf(webView).getWebViewClient();

            // allowNextStart comes right before each click or link that is expected to start an
            // activity.
            com.app.hero.ui.ScreenTestSupport.allowNextStart();
            // The client returns true for both kinds of link, so the WebView never loads them
            // itself. The foreign host goes to an ACTION_VIEW intent, and nothing is loaded in the
            // page.
            assertTrue(client.shouldOverrideUrlLoading(webView, "https://maps.example/privacy"));
            Intent opened = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, opened.getAction());
            assertEquals("https://maps.example/privacy", opened.getDataString());
            assertNull(shadowOf(webView).getLastLoadedUrl());

            // A link on the server's host is loaded into the same WebView instead, and no activity
            // is started.
            assertTrue(client.shouldOverrideUrlLoading(webView, rules));
            assertEquals(rules, shadowOf(webView).getLastLoadedUrl());
            assertNull(shadowOf(activity).getNextStartedActivity());
        } finally {
            com.app.hero.ui.ServerStandIn.stop(server);
            // Deleting the cached agreement file keeps its text out of later tests that read the
            // same path.
            new java.io.File(app.util2.CacheKeys.AccountInfo.getUserAgreementPath()).delete();
        }
    }

    @Test
    public void webDeepLinkOpensPagesOfTheAppsHostsOnly() throws Exception {
        okhttp3.mockwebserver.MockWebServer server = com.app.hero.ui.ServerStandIn.start();
        // The started intent is read from this activity's shadow, so it must be running before the
        // router is called.
        org.robolectric.android.controller.ActivityController<com.app.hero.ui.context.BaseActivity> home =
                Robolectric.buildActivity(com.app.hero.ui.context.BaseActivity.class).setup();
        try {
            String event = server.url("/view/event.html?id=7").toString();
            // webUrl is encoded so its own query (id=7) stays inside the one parameter. The
            // started page receives the decoded URL unchanged as key_url.
            com.app.hero.ui.context.DeepLinkRouter.getInstance().route(android.net.Uri.parse("hero://open/webInfo?webUrl=" + android.net.Uri.encode(event)));
            assertEquals(event, shadowOf(home.get()).getNextStartedActivity().getStringExtra("key_url"));

            com.app.hero.ui.context.DeepLinkRouter.getInstance().route(android.net.Uri.parse("hero://open/webInfo?webUrl="
                    + android.net.Uri.encode("https://maps.example/event.html")));
            // A webUrl whose host is not the server's starts no activity at all.
            assertNull(shadowOf(home.get()).getNextStartedActivity());
        } finally {
            // The activity is taken through pause, stop and destroy so it does not outlive this
            // test.
            home.pause().stop().destroy();
            com.app.hero.ui.ServerStandIn.stop(server);
        }
    }

    @Test
    public void agreementPageLoadsItsUrlUnderTheHelpTitle() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewOfUserAgreementActivity.class)
                .putExtra("key_url", "https://help.example/faq").putExtra("key_ui_type", 6);
        WebViewOfUserAgreementActivity activity = Robolectric.buildActivity(WebViewOfUserAgreementActivity.class, intent).setup().get();

        // With this ui type the title bar shows the help title string, and key_url is loaded
        // exactly as passed.
        assertEquals(activity.getString(R.string.help_title), ((TextView) activity.findViewById(R.id.titleTV)).getText().toString());
        assertEquals("https://help.example/faq", shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void agreementPageBackKeyGoesBackInThePageBeforeClosingIt() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewOfUserAgreementActivity.class)
                .putExtra("key_url", "https://help.example/faq").putExtra("key_ui_type", 6);
        WebViewOfUserAgreementActivity activity = Robolectric.buildActivity(WebViewOfUserAgreementActivity.class, intent).setup().get();
        org.robolectric.shadows.ShadowWebView page = shadowOf((WebView) activity.findViewById(R.id.webView));
        // A faked page history makes a full back press (down then up) call goBack once and keep
        // the activity open.
        page.setCanGoBack(true);

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(1, page.getGoBackInvocations());
        assertFalse(activity.isFinishing());

        // With no history left, the key-down alone finishes the page.
        page.setCanGoBack(false);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shareCardShowsTheSongCountFromItsEncodedContent() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebShareActivity.class)
                .putExtra("shareType", "4").putExtra("dataType", "0")
                .putExtra("content", "317C31327C787C797C7172"); // "1|12|x|y|qr"
        WebShareActivity activity = Robolectric.buildActivity(WebShareActivity.class, intent).setup().get();

        // The song-count row is shown and holds 12, the count carried in the encoded content.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.web_share_song_num_layout).getVisibility());
        assertEquals("12", ((TextView) activity.findViewById(R.id.web_share_song_num_tv)).getText().toString());
    }
    @Test
    public void weChatItemSharesTheImageToFriendsAndMomentsItemToMoments() throws Exception {
        // A one-byte file is written at the share image path first, so an image exists there
        // before sharing.
        java.nio.file.Files.write(app.util2.DataCacheUtil.INSTANCE.createFileWithDirs(
                app.util2.CacheKeys.AccountInfo.getShareImagePath()).toPath(), new byte[]{1});
        android.app.Activity activity = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        java.util.List<String> sent = new java.util.ArrayList<>();
        app.download2.ShareController share = new app.download2.ShareController(activity);
        // setField swaps the controller's private helper for a WeChatApi that reports an
        // installed, supported client needing no file URI. Its share methods only record which one
        // was called.
        org.robolectric.util.ReflectionHelpers.setField(share, "shareImageHelper", new app.share.WeChatApi(activity) {
            @Override public boolean isInstalled() { return true; }
            @Override public boolean isVersionSupported() { return true; }
            @Override public boolean isFileUriRequired() { return false; }
            // List.add returns true, so each share call reports success.
            @Override public boolean shareImageSession(String path) { return sent.add("friends"); }
            @Override public boolean shareImageTimeline(String path) { return sent.add("moments"); }
        });
        share.setShareKind(8);
        // The share kind is set once, then channels 7 and 8 are shared in turn. The recorded order
        // shows 7 went to shareImageSession and 8 to shareImageTimeline.
        for (int item : new int[]{7, 8}) {
            share.setShareChannel(item);
            share.checkAndShare();
        }
        assertEquals(java.util.Arrays.asList("friends", "moments"), sent);
    }

    @Test
    public void signPageListsTheReminderTimesAndSavesTheChosenOnesOnLeaving() throws Exception {
        // Account 811 is saved first, because both server paths below are matched against
        // user_id=811.
        app.download2.AccountDbManager.getInstance().saveAccountBasic("811", "Guest", "0");
        okhttp3.mockwebserver.MockWebServer server = com.app.hero.ui.ServerStandIn.start();
        java.util.concurrent.LinkedBlockingQueue<okhttp3.mockwebserver.RecordedRequest> saved = new java.util.concurrent.LinkedBlockingQueue<>();
        // The time list holds two entries: id 1 at 08:30 with d3 1, and id 2 at 20:00 with d3 0.
        // Every save request is queued, and any other path gets {"o":0}.
        server.setDispatcher(new okhttp3.mockwebserver.Dispatcher() {
            @Override
            public okhttp3.mockwebserver.MockResponse dispatch(okhttp3.mockwebserver.RecordedRequest request) {
                if (request.getPath().startsWith("/servlet/v3/GetPushTimeListServlet?user_id=811")) {
                    return new okhttp3.mockwebserver.MockResponse().setBody("{\"o\":0,\"a\":\"Sign in at $time$\",\"b\":\"page?u=x\",\"c\":5,"
                            + "\"d\":[{\"d1\":\"1\",\"d2\":\"08:30\",\"d3\":1},{\"d1\":\"2\",\"d2\":\"20:00\",\"d3\":0}]}");
                }
                if (request.getPath().startsWith("/servlet/v3/SaveSignPushSetList")) {
                    saved.add(request);
                }
                return new okhttp3.mockwebserver.MockResponse().setBody("{\"o\":0}");
            }
        });
        try {
            // opened as the sign reminder's notification opens it; the page then asks for its sign button
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewOfBrowseActivity.class)
                    .putExtra("key_url", "https://sign.example/today").putExtra("key_ui_type", 0);
            WebViewOfBrowseActivity activity = Robolectric.buildActivity(WebViewOfBrowseActivity.class, intent).setup().get();
            activity.onWebError(8, null);
            // The sign button appears only after the page's request is handled, so the test polls
            // for it.
            com.app.hero.ui.ScreenTestSupport.until(() -> activity.findViewById(R.id.topRightIView).getVisibility() == View.VISIBLE);
            activity.findViewById(R.id.topRightLayout).performClick();
            com.app.hero.ui.ScreenTestSupport.until(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
            android.widget.GridView times = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                    .getContentView().findViewById(R.id.sign_list_gridview);
            // The grid holds one cell for each entry in the server's d list.
            assertEquals(2, times.getAdapter().getCount());

            // Position 1 is the second entry, 20:00, which arrived with d3 0. The save below sends
            // 2-1 for it, so the click switched it on.
            times.performItemClick(null, 1, 1);
            activity.findViewById(R.id.topRightLayout).performClick();
            // Leaving through the top-left button is what sends the saved choices, and the test
            // polls the queue until that request arrives.
            activity.findViewById(R.id.topLeftLayout).performClick();
            com.app.hero.ui.ScreenTestSupport.until(() -> !saved.isEmpty());

            // Entries are written as id-flag and joined by '|', which shows encoded as %7C. Here
            // 1-1 and 2-1 mean both times are on.
            assertEquals("/servlet/v3/SaveSignPushSetList?user_id=811&list=1-1%7C2-1", saved.poll().getPath());
            android.app.AlarmManager alarms = (android.app.AlarmManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.ALARM_SERVICE);
            // Two alarms are scheduled, one for each chosen time.
            assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());
        } finally {
            com.app.hero.ui.ServerStandIn.stop(server);
            // signOut removes the account saved at the start, so later tests run signed out.
            com.app.hero.ui.ScreenTestSupport.signOut();
        }
    }

    @Test
    public void carPagesButtonsOpenTheServersCarInfoAndCarMarketPages() throws Exception {
        okhttp3.mockwebserver.MockWebServer server = com.app.hero.ui.ServerStandIn.start();
        try {
            // This is the server's drive-tips page, which the car-store page's button is expected
            // to open.
            String info = server.url("/view/car/carinfo/drivetips.html").toString();
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewOfBrowseActivity.class)
                    .putExtra("key_url", server.url("/view/car/carstore/index.html").toString()).putExtra("key_ui_type", 0);
            WebViewOfBrowseActivity store = Robolectric.buildActivity(WebViewOfBrowseActivity.class, intent).setup().get();
            store.onWebError(4, null); // the page asks for its car-info button
            // The button's setup is posted to the main looper, so it is run before the click.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            com.app.hero.ui.ScreenTestSupport.allowNextStart();
            store.findViewById(R.id.topRightLayout).performClick();
            Intent opened = shadowOf(store).getNextStartedActivity();
            assertEquals(info, opened.getStringExtra("key_url"));
            // The started intent is launched as its own activity to show it loads the same URL.
            // Its button then points back to the store index.
            WebViewOfBrowseActivity infoPage = Robolectric.buildActivity(WebViewOfBrowseActivity.class, opened).setup().get();
            assertEquals(info, shadowOf((WebView) infoPage.findViewById(R.id.webView)).getLastLoadedUrl());
            infoPage.onWebError(2, null); // its store button opens the car market
            shadowOf(android.os.Looper.getMainLooper()).idle();
            com.app.hero.ui.ScreenTestSupport.allowNextStart();
            infoPage.findViewById(R.id.topRightLayout).performClick();
            assertEquals(server.url("/view/car/carstore/index.html").toString(), shadowOf(infoPage).getNextStartedActivity().getStringExtra("key_url"));

            Intent agreementIntent = new Intent(RuntimeEnvironment.getApplication(), WebViewOfUserAgreementActivity.class)
                    .putExtra("key_url", "https://help.example/faq").putExtra("key_ui_type", 0);
            WebViewOfUserAgreementActivity agreement = Robolectric.buildActivity(WebViewOfUserAgreementActivity.class, agreementIntent).setup().get();
            // The agreement page, given the same call, opens the same car-info page, though its
            // key_url is on another host.
            agreement.onWebError(4, null);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            com.app.hero.ui.ScreenTestSupport.allowNextStart();
            agreement.findViewById(R.id.topRightLayout).performClick();
            assertEquals(info, shadowOf(agreement).getNextStartedActivity().getStringExtra("key_url"));
        } finally {
            com.app.hero.ui.ServerStandIn.stop(server);
        }
    }
}
