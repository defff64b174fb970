/*
 * Lambda-friendly callback that hands over a HostWebView, which may be null.
 */
package app.live.gift

fun interface WebViewListener {
    fun onWebViewReady(webView: HostWebView?)
}
