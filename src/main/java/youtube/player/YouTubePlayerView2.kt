/*
 * A WebView that hosts an embedded player page read from a raw resource, sends it commands as
 * JavaScript calls and receives player callbacks through a JavaScript bridge. Commands such as
 * load, play, pause, seek, stop, mute and volume are each launched as a coroutine on this view's
 * own scope. Callbacks update playerState, duration, currentTime, mute and volume, then pass
 * events on to registered listeners. initialize must run first, and onPlayerReady then hands this
 * player to the init listener. destroy cancels the scope, which also cancels any command or
 * page-timeout coroutine still pending.
 */
package youtube.player

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.MotionEvent
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.app.hero.ui.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import app.crypto.detachFromParent
import app.flow3.callJavascript
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.TimeUnit
import kotlin.coroutines.CoroutineContext

@SuppressLint("SetJavaScriptEnabled")
class YouTubePlayerView2 @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : WebView(context, attrs, defStyleAttr), CoroutineScope, YouTubePlayer, PlayerJsBridge.BridgeListener {

    /**
     * Set only by onPlayerReady; once it is true, initialize returns without reloading the page.
     */
    private var ready = false
    private var readyListener: YouTubePlayerInitListener? = null

    /** 初始播放位置。 */
    private var startOffset = 0F

    /** 播放结束的位置。 */
    private var clipEnd = 0F

    /** 如果此视频是是被截取的，使用真实的时间戳。*/
    private var timestampMapping: Boolean = false

    /**
     * 为 false 时始终按可见状态上报窗口可见性，使页面在不可见时不会暂停。
     */
    private var keepPlayingInBackground = false

    /**
     * The copy-on-write set lets listeners be added while a callback is iterating, and a second
     * add of the same listener returns false.
     */
    private val listeners: CopyOnWriteArraySet<PlayerEventListener> by lazy { CopyOnWriteArraySet() }

    private val clock = PlaybackClock()

    /**
     * SupervisorJob keeps one failed command or emission from cancelling the whole scope;
     * Main.immediate runs a launch at once when already on the main thread.
     */
    private val scopeContext = SupervisorJob() + Dispatchers.Main.immediate

    private val playerStateFlow = MutableStateFlow(YouTubePlayer.PlayerState.UN_STARTED)

    val playerState: StateFlow<YouTubePlayer.PlayerState> = playerStateFlow.asStateFlow()

    /**
     * With no replay or buffer, an error emitted while nothing collects `error` is dropped.
     */
    private val errorFlow = MutableSharedFlow<YouTubePlayer.PlayerError>()

    val error: SharedFlow<YouTubePlayer.PlayerError> = errorFlow.asSharedFlow()

    var videoId = ""

    /**
     * When not PLAYING, the clock re-anchors on the stored value and returns it. While PLAYING,
     * the first read anchors, and later reads extrapolate from that anchor and ignore newer stored
     * values until the next state change. For example, an anchor of 10 read 1.5 s later gives
     * 11.5, capped at duration.
     */
    override var currentTime = 0F
        get() = clock.estimateTime(
            field,
            playerState.value != YouTubePlayer.PlayerState.PLAYING
        ).coerceAtMost(duration)

    override val coroutineContext: CoroutineContext
        get() = scopeContext

    init {
        settings.apply {
            javaScriptEnabled = true
            cacheMode = WebSettings.LOAD_NO_CACHE
            mediaPlaybackRequiresUserGesture = false
            useWideViewPort = true
            loadWithOverviewMode = true
        }
        // Zero is a fully transparent colour, so the view shows no background of its own.
        setBackgroundColor(0)
        // Page scripts reach PlayerJsBridge under this name, and its callbacks arrive in the
        // BridgeListener methods below.
        addJavascriptInterface(PlayerJsBridge(this), "YouTubePlayerBridge")
        webViewClient = PageLoadClient(this)
        webChromeClient = PosterChromeClient()
    }

    fun initialize(mappingTimestamp: Boolean = false, listener: YouTubePlayerInitListener) {
        if (ready) return
        this.timestampMapping = mappingTimestamp
        this.readyListener = listener
        val inputStream = resources.openRawResource(R.raw.youtube_player_x)
        val content = inputStream.reader().buffered().use { it.readText() }
        // The youtube.com base URL gives the inline page that origin rather than a blank one.
        loadDataWithBaseURL("https://www.youtube.com", content, "text/html", "utf-8", null)
    }

    override fun loadVideoById(videoId: String, startSeconds: Float, endSeconds: Float) {
        // Loading the same id again is ignored; stopVideo(clear = true) resets videoId so that it
        // can be reloaded.
        if (videoId == this.videoId) return
        this.videoId = videoId
        this.startOffset = startSeconds.coerceAtLeast(0F)
        this.clipEnd = endSeconds.coerceAtLeast(startSeconds)
        // For example, start 30 and end 90 give a duration of 60, and an end below the start gives
        // 0. The page still receives the unclamped start and end.
        this.duration = (endSeconds - startSeconds).coerceAtLeast(0F)
        callFunction("loadVideoById", this.videoId, startSeconds, endSeconds)
    }

    override fun destroy() {
        // The scope is cancelled before the view is torn down, so no queued JavaScript call runs
        // against a destroyed WebView.
        cancel()
        listeners.clear()
        detachFromParent()
        super.destroy()
    }

    override fun onPlayerReady() {
        this.ready = true
        this.readyListener?.onYouTubePlayerReady(this)
    }

    override var duration: Float = 0F

    override fun onDuration(duration: Float) {
        // With timestamp mapping, a positive clip length already set from loadVideoById is kept
        // when the page reports a longer full length, so 60 stays over 300. Otherwise the reported
        // value wins.
        this.duration = when {
            timestampMapping && 0F < this.duration && this.duration < duration -> this.duration
            else -> duration
        }
    }

    override fun onError(error: YouTubePlayer.PlayerError) {
        stopVideo()
        // Errors are emitted on the flow first and then passed to listeners, both on the main
        // scope.
        launch {
            errorFlow.emit(error)
            listeners.forEach { it.onError(error) }
        }
    }

    override fun seekTo(seconds: Float, allowSeekAhead: Boolean) {
        if (videoId.isEmpty()) return
        callFunction("seekTo", seconds, allowSeekAhead)
    }

    override fun stopVideo(clear: Boolean) {
        if (videoId.isEmpty()) return
        callFunction("stopVideo")
        if (clear) videoId = ""
    }

    override fun onStateChange(state: YouTubePlayer.PlayerState) {
        playerStateFlow.value = state
        // Clearing the anchor makes the next currentTime read start extrapolating from the newest
        // reported time.
        clock.reset()
        listeners.forEach { it.onStateChange(state) }
    }

    override fun playVideo() {
        if (videoId.isEmpty()) return
        callFunction("playVideo")
    }

    override fun addListener(listener: PlayerEventListener): Boolean {
        // Throws IllegalArgumentException when the view itself is passed.
        require(listener !is YouTubePlayerView2) { "listener can not be YouTubePlayerView instance." }
        return listeners.add(listener)
    }

    override fun pauseVideo() {
        if (videoId.isEmpty()) return
        callFunction("pauseVideo")
    }

    override fun onCurrentTime(time: Float) {
        this.currentTime = when {
            // Converts page time to clip-relative time: 45 with a start offset of 30 gives 15, and
            // times before the offset give 0.
            timestampMapping -> (time - startOffset).coerceAtLeast(0F)
            else -> time
        }
    }

    override fun onVideoLoadedFraction(fraction: Float) {
        /* no-op */
    }

    private var muted: Boolean = false

    var mute: Boolean
        get() = muted
        set(value) {
            // The local flag changes before the page confirms; onMute later syncs it to the page's
            // real state.
            muted = value
            callFunction(if (value) "mute" else "unMute")
        }

    override fun onMute(isMuted: Boolean) {
        muted = isMuted
    }

    override val isMuted: Boolean get() {
        return muted
    }

    private var currentVolume: Int = 100

    var volume: Int
        get() = currentVolume
        set(value) {
            // For example, 150 is sent as 100 and -5 as 0.
            currentVolume = value.coerceIn(0, 100)
            callFunction("setVolume", currentVolume)
        }

    override fun onVolume(volume: Int) {
        currentVolume = volume
    }

    private fun callFunction(name: String, vararg args: Any): Job = launch {
        callJavascript(name, *args)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // Returning false without calling super keeps touches from the page and lets them fall
        // through to views behind.
        return false
    }

    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(if (!keepPlayingInBackground) VISIBLE else visibility)
    }

    /**
     * 时钟。
     */
    private class PlaybackClock {

        private var baseTime = 0F
        private var startMillis = -1L

        fun estimateTime(time: Float, reset: Boolean): Float {
            // nanoTime is monotonic, so wall-clock changes do not skew the estimate.
            val now = TimeUnit.NANOSECONDS.toMillis(System.nanoTime())
            if (reset || startMillis < 0L) {
                baseTime = time
                startMillis = now
                return time
            }
            // Milliseconds are scaled to seconds, so a base of 10 read 2500 ms later yields 12.5.
            return baseTime + (now - startMillis) * 1e-3F
        }

        fun reset() {
            startMillis = -1L
        }
    }
    
    /**
     * 定制默认的视频截图。
     */
    private class PosterChromeClient : WebChromeClient() {
        override fun getDefaultVideoPoster(): Bitmap {
            val defaultPoster = super.getDefaultVideoPoster()
            // The platform may return null here, so a 1×1 bitmap is used instead.
            return defaultPoster ?: Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565)
        }
    }

    /**
     * 页面客户端。
     */
    private class PageLoadClient<T>(
        private val context: T,
        private val pageTimeOut: Long = 30_000L
    ) : WebViewClient() where T : CoroutineScope, T : PlayerEventListener {

        /**
         * Holds the timeout for the page load in progress; onPageFinished cancels it and clears
         * it.
         */
        private var pageTimeoutJob: Job? = null

        private val errorCodes by lazy { YouTubePlayer.PlayerError.values() }

        override fun onPageFinished(view: WebView, url: String?) {
            super.onPageFinished(view, url)
            pageTimeoutJob?.cancel()
            pageTimeoutJob = null
        }

        override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            // Runs on the player's scope, so destroy also cancels it. After pageTimeOut, 30 s by
            // default, a page still below 100 % progress is reported as NET_ERR_TIME_OUT.
            pageTimeoutJob = context.launch {
                delay(pageTimeOut)
                if (view.progress < 100) {
                    context.onError(YouTubePlayer.PlayerError.NET_ERR_TIME_OUT)
                }
            }
        }

        @Suppress("DEPRECATION")
        @Deprecated(
            "Deprecated in Java",
            ReplaceWith("super.onReceivedError(view, errorCode, description, failingUrl)", "android.webkit.WebViewClient")
        )
        override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
            // NET_ERR_FAILED is skipped. Other codes become an error only when some PlayerError
            // has the same value, and unknown codes are ignored.
            if (errorCode == YouTubePlayer.PlayerError.NET_ERR_FAILED.value) return
            errorCodes.find { it.value == errorCode }?.let {
                context.onError(it)
            }
        }
    }
}
