/*
 * Checks the WebView wrapper through Robolectric's ShadowWebView, which records the loaded URLs
 * and goBack calls instead of rendering anything. One test covers page loading and how a script
 * call is written as a javascript: URL. The other covers how the back key is shared between page
 * history and closing the screen.
 */
package com.app.hero.ui.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebViewControllerTest {

    @Test
    public void pageLoadsItsUrlAndScriptArgumentsAreQuoted() {
        // setup() drives the activity through create, start and resume, so the WebView is built on
        // a live context.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WebView webView = new WebView(activity);
        WebViewController controller = new WebViewController(activity, webView, "http://example.com/rank.html");
        ShadowWebView shadow = shadowOf(webView);

        controller.reloadPage();
        assertEquals("http://example.com/rank.html", shadow.getLastLoadedUrl());

        controller.callJsWithArg("get_challenge_data", "it's");
        // The apostrophe in the argument is escaped with a backslash inside the single quotes, so
        // "it's" does not end the script string early.
        assertEquals("javascript:get_challenge_data('it\\'s')", shadow.getLastLoadedUrl());
    }

    @Test
    public void backGoesThroughPageHistoryBeforeTheScreenCloses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WebView webView = new WebView(activity);
        WebViewController controller = new WebViewController(activity, webView, "http://example.com/a.html");
        ShadowWebView shadow = shadowOf(webView);

        shadow.setCanGoBack(true);
        assertFalse(controller.goBackInHistory());
        assertTrue(controller.handleBack());
        // Across the two calls above, the WebView's goBack ran exactly once.
        assertEquals(1, shadow.getGoBackInvocations());

        shadow.setCanGoBack(false);
        assertTrue(controller.goBackInHistory());
        assertFalse(controller.handleBack());
        // With no custom view shown there is nothing to hide, so the call returns false.
        assertFalse(controller.hideCustomView());
    }
}
