/*
 * Lets an object be bound to a WebViewOfBrowseActivity instance.
 */
package com.app.hero.ui.webview;

public interface WebViewBrowseBinder {
    public void bindActivity(WebViewOfBrowseActivity activity);
}
