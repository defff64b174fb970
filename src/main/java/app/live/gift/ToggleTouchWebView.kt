/*
 * WebView whose touch handling can be switched on and off at runtime, with a teardown method that
 * disables and destroys it.
 */
package app.live.gift

import android.annotation.SuppressLint
import android.content.Context
import android.view.MotionEvent
import android.webkit.WebView

class ToggleTouchWebView(context: Context) : WebView(context) {

    private var mIsTouch = false

    // Touch events are swallowed until enabled through setTouchEvent
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Returning false claims no event, so the gesture passes on to the parent views.
        return if (mIsTouch) super.onTouchEvent(event) else mIsTouch
    }

    fun setTouchEvent(touch: Boolean) {
        mIsTouch = touch
    }

    /**
     * destroy comes last because the WebView must not be used after it.
     */
    fun release() {
        removeJavascriptInterface("AndroidInterface")
        setWebChromeClient(null)
        stopLoading()
        settings.javaScriptEnabled = false
        clearHistory()
        removeAllViews()
        destroyDrawingCache()
        destroy()
    }
}
