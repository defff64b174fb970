package com.app.hero.ui.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class WebViewControllerTest {

    private static class Overlay implements WebLoadListener {
        final List<String> events = new ArrayList<>();

        @Override
        public void onWebError(int errorCode, String errorMsg) {
            events.add("error " + errorCode + " " + errorMsg);
        }

        @Override
        public void onUrlChanged2(String url) {
            events.add("url " + url);
        }

        @Override
        public void onLoadStateChanged(boolean loadFinish) {
            events.add("loaded " + loadFinish);
        }
    }

    @Test
    public void reloadShowsThePageAndTellsTheOverlayOfItsLoadAndErrors() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WebView webView = new WebView(activity);
        WebViewController controller = new WebViewController(activity, webView, "file:///ad/index.html");
        Overlay overlay = new Overlay();
        controller.setOverlay(overlay);

        controller.reloadPage();
        assertEquals("file:///ad/index.html", Shadows.shadowOf(webView).getLastLoadedUrl());

        WebViewClient client = Shadows.shadowOf(webView).getWebViewClient();
        client.onPageStarted(webView, "file:///ad/index.html", null);
        client.onPageFinished(webView, "file:///ad/index.html");
        client.onReceivedError(webView, -2, "host lookup", "file:///ad/index.html");
        assertEquals("[url file:///ad/index.html, loaded false, loaded true, error -2 host lookup]",
                overlay.events.toString());
    }

    @Test
    public void backClosesAFullScreenViewOnlyWhileOneIsShown() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WebView webView = new WebView(activity);
        WebViewController controller = new WebViewController(activity, webView, null);
        assertFalse(controller.hideCustomView());

        View video = new View(activity);
        final boolean[] hidden = {false};
        WebChromeClient chrome = Shadows.shadowOf(webView).getWebChromeClient();
        chrome.onShowCustomView(video, () -> hidden[0] = true);
        assertTrue(controller.hideCustomView());
        assertNull(video.getParent());
        assertTrue(hidden[0]);
        assertFalse(controller.hideCustomView());
    }
}
