/*
 * Displays each prepared LiveRoomItem. A directory payload for type 2 becomes a HostWebView in the
 * burst layout, and a Bitmap payload becomes a SimpleGiftAnimator in the gift layout. Items with a
 * null payload, or type 2 items without a String path, are ignored. The score field decides how a
 * new HTML animation treats one already on screen. The view model is told when the web view is
 * about to show and when it is ready.
 */
package app.audio.volume

import android.graphics.Bitmap
import android.os.Message
import android.view.View
import android.widget.RelativeLayout
import androidx.core.view.children
import app.live.gift.HostWebView
import app.live.gift.SimpleGiftAnimator
import app.live.gift.ToggleTouchWebView
import app.live.gift.WebViewListener
import app.util2.DataCacheUtil
import com.app.hero.ui.page.live.LiveActivity
import com.app.hero.ui.page.live.LiveEvent
import com.app.hero.ui.page.live.LiveViewModel
import com.app.hero.ui.page.live.utils.LiveRoomItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

/**
 * 收集 LiveRoomItem 消息，根据类型分发到 WebView（HTML 动画）或 SimpleGiftAnimator（图片动画）。
 */
internal class GiftMessageCollector(
    private val viewModel: LiveViewModel,
    private val activity: LiveActivity,
    private val burstLayout: Lazy<RelativeLayout>,
    private val giftLayout: Lazy<RelativeLayout>,
    private val scope: CoroutineScope
) : FlowCollector<LiveRoomItem> {
    override suspend fun emit(value: LiveRoomItem) {
        val payload = value.payload
        // The payload was set by the map step in bindGiftAnimation.
        if (value.type == 2 && payload is String) {
            if (DataCacheUtil.fileExists(payload)) {
                val indexPath = findIndexHtml(payload)
                if (indexPath == null) {
                    // Without an entry page the extracted directory is deleted, so the next item
                    // for the same package extracts again from its zip.
                    DataCacheUtil.deleteDir(payload)
                } else {
                    // 1 >》已有动画时跳过
                    if (value.score == 1 && burstLayout.value
                            .children.any { it is ToggleTouchWebView }
                    ) {
                        // Score 1 keeps the existing animation: the new one is dropped if any
                        // ToggleTouchWebView is already in the burst layout.
                        return
                    } else if (value.score == 2) {
                        // 2 >》 替换事件
                        val view =
                            burstLayout.value.children
                                .filter { it is ToggleTouchWebView }
                                .toList()
                        // Score 2 replaces the existing animation, removing and releasing only the
                        // first ToggleTouchWebView found. Any other score adds the new one
                        // alongside existing ones.
                        if (view.size > 0) {
                            val touchWebView = view[0] as ToggleTouchWebView
                            burstLayout.value.removeView(touchWebView)
                            touchWebView.release()
                        }
                    }

                    // 通知显示 WebView
                    viewModel.handleIntent(LiveEvent.ShowWebView(true))

                    // 显示动画
                    val hostWebView = HostWebView(activity, burstLayout.value)
                    hostWebView.setListener(object : WebViewListener {
                        override fun onWebViewReady(webView: HostWebView?) {
                            // Readiness sets the web view flag back to false and sends Exit.
                            viewModel.handleIntent(LiveEvent.ShowWebView(false))
                            viewModel.handleIntent(LiveEvent.Exit)
                        }
                    })
                    // The subtitle and isActive values are passed to the page unchanged.
                    hostWebView.load(indexPath, value.subtitle, value.isActive)
                }
            }

        } else if (payload is Bitmap) {
            val simpleGiftAnimator = SimpleGiftAnimator(activity, giftLayout.value, payload)
            // The show callback passes a Message whose obj is the animated view to remove.
            simpleGiftAnimator.show {
                handleBitmapMessage(scope, giftLayout, it)
            }
        }
    }

    private fun handleBitmapMessage(scope: CoroutineScope, giftAnimation: Lazy<RelativeLayout>, message: Message?) {
        // A null message or a non-View obj ends here with nothing removed.
        val view = (message?.obj as? View) ?: return
        // Removal goes to the main dispatcher, because view hierarchy changes belong on the UI
        // thread.
        scope.launch(Dispatchers.Main) {
            giftAnimation.value.removeView(view)
        }
    }

}
