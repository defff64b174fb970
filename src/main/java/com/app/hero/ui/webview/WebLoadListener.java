/*
 * Receives web loading events: errors with code and message, page start, and load-state changes.
 */
package com.app.hero.ui.webview;

public interface WebLoadListener {
    public void onWebError(int errorCode, String errorMsg);

    public void onPageStarted(String url);

    public void onLoadStateChanged(boolean loadFinish);

}
