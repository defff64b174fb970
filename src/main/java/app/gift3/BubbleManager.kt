/*
 * Shows tappable animated bubbles on a RelativeLayout, driven by gift messages of serverMsgType 4.
 * handleLuckyInfo loads a start animation, either from a cached, decrypted file or, failing that,
 * a bundled asset. showLuckyBubble then places it in a random cell of a 3x3 grid that is built in
 * init, and addBubbleView attaches it and schedules its fade-out after the bubble's duration. A
 * tap reports a claim, swaps in a burst animation, then fades the view out and returns its cell to
 * the pool. State is shared between the main thread, worker threads and timer threads: the
 * availableRects/usedRects cell pools, the pendingDownloads claim map, and the enabled flag, which
 * only clear() turns off.
 */
package app.gift3

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.RelativeLayout
import app.gift2.GiftMessage
import app.util2.AppLog
import app.util2.DataCacheUtil
import app.util2.DeviceInfo
import app.util2.JsonUtil
import app.util2.Md5Util
import app.util2.PrefsHelper
import com.app.hero.ui.R
import com.app.hero.ui.context.HeroApplication
import com.app.hero.ui.context.ScreenAdapter
import com.app.hero.ui.live.view.SvgaAnimaView
import com.opensource.svgaplayer.SVGACallback
import com.opensource.svgaplayer.SVGAClickAreaListener
import com.opensource.svgaplayer.SVGAVideoEntity
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGAParser
import java.io.ByteArrayInputStream
import java.util.Hashtable
import java.util.Timer
import java.util.TimerTask
import java.util.Vector
import kotlin.random.Random
import org.json.JSONObject

/**
 * The constructor activity is kept for creating bubble views and for the finishing/destroyed
 * checks made before detaching a faded view; init fills the cell pool.
 */
class BubbleManager(activity1: Activity) {
    /**
     * handleLuckyInfo calls this when it has nothing to show or has handed the bubble off. It is
     * not called for a null root view, a disabled manager or a message that is not serverMsgType
     * 4.
     */
    interface BubbleInfoCallback {
        fun onComplete()
    }

    /**
     * startDownload invokes this on its download thread after every attempt, successful or not,
     * with the target path.
     */
    interface FileCallback {
        fun onFileReady(filePath: String)
    }

    class BubbleInfo {
        var bubbleId: Int = 0

        /**
         * In seconds; addBubbleView multiplies it by 1000 for the auto-hide timer, so 2.5 becomes
         * 2500 ms.
         */
        var duration: Double = 0.0

        var count: Int = 0

        var startInfo: LiveResourceManager.ResourceItem? = null

        var enterInfo: LiveResourceManager.ResourceItem? = null

        var showInfo: LiveResourceManager.ResourceItem? = null

        var closeInfo: LiveResourceManager.ResourceItem? = null

        companion object {
            /**
             * The start and show animations resolve through getActivityItem, while the enter and
             * close sounds resolve through getLiveItem.
             */
            fun fromJson(json: JSONObject): BubbleInfo {
                val itemJson = BubbleInfo()
                itemJson.bubbleId = JsonUtil.getJsonInt(json, "a")
                itemJson.count = JsonUtil.getJsonInt(json, "g")
                itemJson.duration = JsonUtil.getJsonDouble(json, "b")

                val startId = JsonUtil.getJsonInt(json, "c")
                val enterId = JsonUtil.getJsonInt(json, "d")
                val closeId = JsonUtil.getJsonInt(json, "e")
                val showId = JsonUtil.getJsonInt(json, "f")

                itemJson.startInfo = LiveResourceManager.instance.getActivityItem(startId)
                itemJson.enterInfo = LiveResourceManager.instance.getLiveItem(enterId)
                itemJson.closeInfo = LiveResourceManager.instance.getLiveItem(closeId)
                itemJson.showInfo = LiveResourceManager.instance.getActivityItem(showId)
                return itemJson
            }
        }
    }

    /**
     * Nullable even though init sets it, so every use goes through a null check or safe call.
     */
    private var activity: Activity? = null
    /**
     * Replaced on each handleLuckyInfo call, even with null, so new bubbles attach to the latest
     * layout while older views stay in the earlier one.
     */
    private var rootView: RelativeLayout? = null
    /**
     * Only clear() assigns this, and only to false, so a cleared manager never shows bubbles or
     * starts downloads again.
     */
    private var enabled: Boolean = true
    /**
     * Grid cells free for a new bubble; a cell moves to usedRects when taken and back here when
     * its view is detached.
     */
    private val availableRects = Vector<Rect>()
    private val usedRects = Vector<Rect>()
    /**
     * Maps a "svga_<id>" key to 1 while a download for it runs; the entry is removed when the
     * download thread ends.
     */
    private val pendingDownloads = Hashtable<String, Int>()


    /**
     * Downloads into a "_tmp" file and only then moves it to locFilePath, so the cached path never
     * holds a partial file. The version pref is written only after a successful move.
     */
    private fun startDownload(dlkey: String, aUrl: String, locFilePath: String, aVersonKey: String, aVersion: Int,
                              dlCallback: FileCallback?) {
        // Check-and-set under the lock so two threads asking for the same key cannot both start a
        // download. A disabled manager claims nothing.
        val claimed = synchronized(pendingDownloads) {
            val downloading: Int? = pendingDownloads[dlkey]
            if ((downloading == null || downloading != 1) && this.enabled) {
                pendingDownloads[dlkey] = 1
                true
            } else {
                false
            }
        }
        if (claimed) {
            val downloadThread = Thread {
                val tmpFile = locFilePath + "_tmp"
                val success = DataCacheUtil.downloadTo(aUrl, tmpFile)
                if (success) {
                    DataCacheUtil.moveFile(tmpFile, locFilePath)
                    PrefsHelper.putIntPref(aVersonKey, aVersion)
                }
                // Released whether or not the download worked, so a later call can retry the same
                // key.
                pendingDownloads.remove(dlkey)

                if (dlCallback != null) {
                    dlCallback.onFileReady(locFilePath)
                }
            }
            downloadThread.start()
        } else {
            AppLog.logKlog("已经有下载任务 (" + aUrl + ")")
        }
    }

    /**
     * On a worker thread, decodes the cached file if it exists and decrypts; otherwise it posts
     * callback.onError to the main thread. Separately, it refreshes the cache when the file is
     * missing or its stored version differs from aVersion. Example: stored version 3, aVersion 4,
     * file present: the old animation is shown now and version 4 is downloaded for next time.
     */
    private fun loadBubbleSvga(amId: Int, aUrl: String, aVersion: Int, callback: SVGAParser.ParseCompletion,
                               dlCallback: FileCallback) {

        val currThread = Thread {
            var cacheLoaded = false
            val key = "bubble_svga_version_$amId"
            val version = aVersion
            // This path and the key above must match the ones built in the callers' callbacks.
            // Otherwise their onError deletes and re-downloads a different file.
            val filePath = DataCacheUtil.getLiveAnimPath(Md5Util.stringMd5("bubble_svga") + amId)
            val lastVersion = PrefsHelper.getIntPref(key, 0)
            var contents: ByteArray?
            val exist = DataCacheUtil.fileExists(filePath)
            if (exist) {
                contents = DataCacheUtil.readDecryptedBytes(filePath)
                if (contents != null) {
                    cacheLoaded = true
                    val parser = SVGAParser(HeroApplication.getInstance())
                    // The parser's own cache is turned off; this code manages caching itself
                    // through the encrypted file and the version pref.
                    parser.config.setCached(false)
                    parser.decodeFromInputStream(ByteArrayInputStream(contents), key, callback, true)
                } else {
                    HeroApplication.postToMainThread {
                        callback.onError()
                    }
                }
            } else {
                HeroApplication.postToMainThread {
                    callback.onError()
                }
            }
            val svgaKey = "svga_" + amId
            if (!cacheLoaded || lastVersion != version) {
                // This unlocked pre-check only skips a needless call; startDownload repeats the
                // check under the lock.
                val downLoading = pendingDownloads[svgaKey]
                if (downLoading == null || downLoading != 1) {
                    startDownload(svgaKey, aUrl, filePath, key, version, dlCallback)
                }
            }
        }
        currThread.start()

    }

    /**
     * Picks a random free cell for the decoded animation. The cell moves to usedRects before the
     * view is posted to the main thread.
     */
    private fun showLuckyBubble(videoItem: SVGAVideoEntity, bubbleInfo: BubbleInfo) {
        val drawable = SVGADrawable(videoItem)

        // When every cell is taken, all used cells are recycled, so a new bubble can land on a
        // cell whose bubble is still on screen.
        if (availableRects.size <= 0) {
            availableRects.addAll(usedRects)
            usedRects.clear()
            AppLog.logKlog("重置可用位，共有" + availableRects.size + "位可用")
        }

        try {
            // With 9 cells and 2 taken, index falls in 0..6. If the pool is still empty after the
            // refill, as after clear(), random throws and the catch below swallows it.
            val index = (0 until availableRects.size).random(Random.Default)
            AppLog.logKlog("showLuckyBubble index:" + index)
            if (index < availableRects.size) {
                val screenRect = availableRects.removeAt(index)
                usedRects.add(screenRect)
                HeroApplication.postToMainThread {
                    addBubbleView(screenRect, rootView, bubbleInfo, drawable, View.OnClickListener { v ->
                        AppLog.logKlog("泡泡 " + bubbleInfo.bubbleId + " 被戳破了")
                        if (v is SvgaAnimaView) {
                            onBubbleClick(v, bubbleInfo)
                        }
                    })
                }

            } else {
                AppLog.logKlog("没有多余的位置了")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Returns silently if the activity, info, layout or drawable is null or the manager is
     * disabled; the cell taken by showLuckyBubble then stays in usedRects until the next refill.
     */
    private fun addBubbleView(screenRect: Rect, rootView: RelativeLayout?, bubbleInfo: BubbleInfo?, drawable: SVGADrawable?, onClickEvent: View.OnClickListener) {
        if (activity == null) {
            return
        }
        if (bubbleInfo == null) {
            return
        }
        if (rootView == null) {
            return
        }
        if (drawable == null) {
            return
        }

        if (!this.enabled) {
            return
        }


        val svgaAnimaView = SvgaAnimaView(activity)
        val layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
        layoutParams.leftMargin = screenRect.left
        layoutParams.topMargin = screenRect.top

        // right and bottom hold the bubble's width and height
        val width = screenRect.right
        val height = screenRect.bottom

        // Grid cells from init always have a size, so the 200x200 fallback applies only to
        // zero-sized rects, such as when the surface is narrower than 3 px.
        if (width != 0 && height != 0) {
            layoutParams.width = width
            layoutParams.height = height
        } else {
            layoutParams.width = 200
            layoutParams.height = 200
        }
        svgaAnimaView.anRect = screenRect
        svgaAnimaView.layoutParams = layoutParams
        // Loops the idle animation until a tap replaces the drawable or the timer hides the view.
        svgaAnimaView.loops = Int.MAX_VALUE
        svgaAnimaView.clearsAfterStop = true
        svgaAnimaView.isHeartType = false
        svgaAnimaView.setCallback(null)
        drawable.scaleType = ImageView.ScaleType.CENTER_CROP
        svgaAnimaView.scaleType = ImageView.ScaleType.CENTER_CROP
        svgaAnimaView.setImageDrawable(drawable)
        // Index 0 puts the new bubble behind the layout's existing children.
        rootView.addView(svgaAnimaView, 0)
        svgaAnimaView.startAnimation()

        // Each bubble gets its own Timer. The task cancels it so its thread ends, and it hides the
        // view only if autoPlay is still true. onBubbleClick sets autoPlay to false, so a tapped
        // bubble is left to its burst animation.
        val timer = Timer()
        val timerTask = object : TimerTask() {
            override fun run() {
                timer.cancel()
                val canHide = svgaAnimaView.autoPlay
                if (canHide) {
                    HeroApplication.postToMainThread {
                        hideBubbleView(svgaAnimaView, true)
                    }
                }
            }
        }
        timer.schedule(timerTask, (bubbleInfo.duration * 1000).toLong())

        // The plain view click and the SVGA click-area callback both go to the same listener, so a
        // tap on a keyed region counts like a tap on the view.
        svgaAnimaView.setOnClickListener(onClickEvent)
        svgaAnimaView.setOnAnimKeyClickListener(object : SVGAClickAreaListener {
            override fun onClick(clickKey: String) {
                onClickEvent.onClick(svgaAnimaView)
            }
        })
        val animSet = AnimationSet(true)
        val alpha = AlphaAnimation(0.0f, 1.0f)
        // Slides up by the bubble's own height while fading in over 800 ms; a 360 px cell starts
        // 360 px lower and ends at its margins.
        val anim = TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, layoutParams.height.toFloat(), Animation.ABSOLUTE, 0.0f)
        animSet.addAnimation(alpha)
        animSet.addAnimation(anim)
        animSet.duration = 800

        animSet.fillAfter = false
        // This is the view-level entrance animation, separate from the SVGA playback started above
        // with the no-argument call.
        svgaAnimaView.startAnimation(animSet)

        val imageInfo = bubbleInfo.enterInfo
        if (imageInfo?.url != null) {
            SoundEffectManager.get().playEffect(imageInfo.url!!, imageInfo.id, imageInfo.sortOrder, R.raw.gift_reward_sound)
        }
    }

    /**
     * Bundled fallback used when there is no downloadable start animation or it failed to load; a
     * decode error here is ignored, so no bubble appears.
     */
    private fun playIdleAnimation(bubbleInfo: BubbleInfo) {
        val parser = SVGAParser(HeroApplication.getInstance())
        parser.decodeFromAssets("bubble_am/bubble_am.svga", object : SVGAParser.ParseCompletion {
            override fun onError() {

            }

            override fun onComplete(videoItem: SVGAVideoEntity) {
                showLuckyBubble(videoItem, bubbleInfo)
            }
        })
    }

    /**
     * Bundled burst used when the tapped bubble has no usable show animation. Detaching relies on
     * onFinished, and the close sound starts with the burst.
     */
    private fun playTouchAnimation(svgaAnimaView: SvgaAnimaView, bubbleInfo: BubbleInfo) {
        val parser = SVGAParser(HeroApplication.getInstance())
        parser.decodeFromAssets("bubble_am/bubble_touch_am.svga", object : SVGAParser.ParseCompletion {
            override fun onError() {

            }

            override fun onComplete(videoItem: SVGAVideoEntity) {
                val drawable = SVGADrawable(videoItem)
                drawable.scaleType = ImageView.ScaleType.CENTER_CROP
                svgaAnimaView.scaleType = ImageView.ScaleType.CENTER_CROP
                svgaAnimaView.setImageDrawable(drawable)
                svgaAnimaView.loops = 0
                svgaAnimaView.setCallback(object : SVGACallback {
                    override fun onStep(frame: Int, percentage: Double) {

                    }

                    override fun onRepeat() {

                    }

                    override fun onFinished() {
                        hideBubbleView(svgaAnimaView, true)
                    }

                    override fun onPause() {

                    }
                })
                svgaAnimaView.startAnimation()

                val imageInfo = bubbleInfo.closeInfo
                if (imageInfo?.url != null) {
                    SoundEffectManager.get().playEffect(imageInfo.url!!, imageInfo.id, imageInfo.sortOrder, null)
                }
            }
        })
    }

    /**
     * Works in two phases. With isAnimation true, it fades out over 300 ms and then re-enters with
     * false on the UI thread. The second phase detaches the view and returns its cell. If the
     * activity is finishing or destroyed at the end of the fade, the second phase is skipped.
     */
    private fun hideBubbleView(v: SvgaAnimaView, isAnimation: Boolean) {
        if (isAnimation) {
            val alpha = AlphaAnimation(1.0f, 0.0f)
            alpha.duration = 300
            alpha.fillAfter = false
            alpha.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {}

                override fun onAnimationEnd(animation: Animation?) {
                    if (this@BubbleManager.activity?.isFinishing == true) {
                        return
                    }

                    if (this@BubbleManager.activity?.isDestroyed == true) {
                        return
                    }

                    this@BubbleManager.activity?.runOnUiThread {
                        hideBubbleView(v, false)
                    }
                }

                override fun onAnimationRepeat(animation: Animation?) {}
            })
            v.startAnimation(alpha)
        } else {
            // After clear() the cell pools are empty and clear() posts its own removeAllViews, so
            // nothing is done here.
            if (!this.enabled) {
                return
            }

            // The timer and a tap can both lead here; returning early keeps a cell from being
            // returned twice.
            if (rootView?.indexOfChild(v) == -1) {
                // 已经移除了，就不用去动rootView
                return
            }
            val aRect: Rect? = v.anRect
            if (aRect != null) {
                usedRects.remove(aRect)
                // Rect equality compares coordinates, so this keeps a cell from appearing twice in
                // the free pool.
                if (availableRects.indexOf(aRect) == -1) {
                    availableRects.add(aRect)
                }
            }

            rootView?.removeView(v)
        }
    }

    /**
     * Disables further taps, so a bubble is claimed only once, and clears autoPlay so the
     * auto-hide timer leaves this view alone. It then plays the downloaded show animation, the
     * bundled touch animation, or just a fade when there is no show info.
     */
    private fun onBubbleClick(view: SvgaAnimaView, bubbleInfo: BubbleInfo) {
        view.isClickable = false
        AppLog.logKlog("点击泡泡")
        LuckyBubbleClickManager.getInstance().claimBubble(bubbleInfo)
        view.autoPlay = false
        val showInfo = bubbleInfo.showInfo
        if (showInfo != null) { // 点破泡泡的动画
            // DEBUG_MODE is a false constant; when it is on, clearing the URL forces the bundled
            // touch animation. This changes the shared resource item itself.
            if (DEBUG_MODE) {
                showInfo.url = null
            }
            if (showInfo.url != null) {
                loadBubbleSvga(showInfo.id, showInfo.url!!, showInfo.sortOrder, object : SVGAParser.ParseCompletion {
                    private val svgaKey = "svga_${showInfo.id}"
                    private val versionKey = "bubble_svga_version_${showInfo.id}"
                    private val filePath = DataCacheUtil.getLiveAnimPath(Md5Util.stringMd5("bubble_svga") + showInfo.id)

                    // Deletes the cached file and asks for a fresh download, which is skipped if
                    // loadBubbleSvga already claimed the same key. The bundled burst plays
                    // meanwhile.
                    override fun onError() {
                        HeroApplication.postToMainThread {
                            DataCacheUtil.deleteFile(this.filePath)
                            startDownload(svgaKey, showInfo.url!!, filePath, versionKey, showInfo.sortOrder, null)

                            playTouchAnimation(view, bubbleInfo)
                        }
                    }

                    override fun onComplete(videoItem: SVGAVideoEntity) {
                        // Drawable swap and playback are posted to the main thread because the
                        // view is changed here.
                        HeroApplication.postToMainThread {
                            val drawable = SVGADrawable(videoItem)
                            drawable.scaleType = ImageView.ScaleType.CENTER_CROP
                            view.scaleType = ImageView.ScaleType.CENTER_CROP
                            view.setImageDrawable(drawable)
                            view.loops = 0
                            view.setCallback(object : SVGACallback {
                                override fun onStep(frame: Int, percentage: Double) {}

                                override fun onRepeat() {}

                                override fun onFinished() {
                                    hideBubbleView(view, true)
                                }

                                override fun onPause() {

                                }
                            })
                            view.startAnimation()

                            val imageInfo = bubbleInfo.closeInfo
                            if (imageInfo?.url != null) {
                                SoundEffectManager.get().playEffect(imageInfo.url!!, imageInfo.id, imageInfo.sortOrder, null)
                            }
                        }
                    }
                }, object : FileCallback {
                    override fun onFileReady(aFile: String) {
                    }
                })
            } else {
                playTouchAnimation(view, bubbleInfo)
            }
        } else {
            hideBubbleView(view, true)

            val imageInfo = bubbleInfo.closeInfo
            if (imageInfo?.url != null) {
                SoundEffectManager.get().playEffect(imageInfo.url!!, imageInfo.id, imageInfo.sortOrder, null)
            }
        }
    }


    /**
     * Handles only serverMsgType 4 with a positive bubbleId; other types do nothing beyond
     * replacing rootView. The downloaded start animation is tried first. On success it is shown;
     * on failure the cache is deleted, a re-download is requested and the bundled idle animation
     * is shown. The delegate is notified in both cases.
     */
    fun handleLuckyInfo(aInfo: GiftMessage?, rootView: RelativeLayout?, delegate: BubbleInfoCallback?) {
        if (aInfo?.serverMsgType == 4) {
            val e = aInfo.richAnim
            if (e == null || e.bubbleId <= 0) {
                if (delegate != null) {
                    delegate.onComplete()
                }
                return
            }
        }

        // Set before the null check below, so a null layout clears the stored one.
        this.rootView = rootView

        if (aInfo?.serverMsgType == 4) {
            val e = aInfo.richAnim

            if (e == null) {
                return
            }

            if (rootView == null) {
                return
            }

            if (!this.enabled) {
                return
            }

            var loadUrl: String? = null
            val startImageInfo = e.startInfo
            if (DEBUG_MODE && startImageInfo != null) {
                startImageInfo.url = null
            }
            if (startImageInfo?.url != null) {
                loadUrl = startImageInfo.url
                loadBubbleSvga(startImageInfo.id, loadUrl!!, startImageInfo.sortOrder, object : SVGAParser.ParseCompletion {
                    private val svgaKey = "svga_${startImageInfo.id}"
                    private val versionKey = "bubble_svga_version_${startImageInfo.id}"
                    private val filePath = DataCacheUtil.getLiveAnimPath(Md5Util.stringMd5("bubble_svga") + startImageInfo.id)

                    // Posted to the main thread by loadBubbleSvga, whereas onComplete runs on the
                    // parser's callback thread; showLuckyBubble posts its view work either way.
                    override fun onError() {
                        DataCacheUtil.deleteFile(this.filePath)
                        startDownload(svgaKey, startImageInfo.url!!, filePath, versionKey, startImageInfo.sortOrder, object : FileCallback {
                            override fun onFileReady(filePath: String) {

                            }
                        })

                        playIdleAnimation(aInfo.richAnim!!)
                        if (delegate != null) {
                            delegate.onComplete()
                        }
                    }

                    override fun onComplete(videoItem: SVGAVideoEntity) {
                        showLuckyBubble(videoItem, aInfo.richAnim!!)
                        if (delegate != null) {
                            delegate.onComplete()
                        }
                    }
                }, object : FileCallback {
                    override fun onFileReady(aFile: String) {

                    }
                })

            } else {
                playIdleAnimation(e)
                if (delegate != null) {
                    delegate.onComplete()
                }
            }

        }
    }

    /**
     * Disables the manager and empties the cell pools and the download claims. It then removes
     * every child of rootView on the main thread, including views this class did not add. Download
     * threads and timers already running still finish; the timers then find the manager disabled.
     */
    fun clear() {
        this.enabled = false
        usedRects.clear()
        pendingDownloads.clear()
        availableRects.clear()
        HeroApplication.postToMainThread{
            rootView?.removeAllViews()
        }
    }

    companion object {
        private val DEBUG_MODE = false
    }

    /**
     * Builds a 3x3 grid of square cells starting 40 px below the status bar, with 20 px between
     * rows. With surfaceWidth 1080 and a 60 px status bar, cells are 360 wide at x 0, 360 and 720,
     * with rows at y 100, 480 and 860.
     */
    init {
        this.activity = activity1

        val statusBarHeight = DeviceInfo.getStatusBarHeight(activity1)
        var startDrawY = statusBarHeight + 40

        val surfaceWidth = ScreenAdapter.surfaceWidth
        val itemWidth = surfaceWidth / 3

        for (y in 0..2) {
            var startDrawX = 0
            for (x in 0..2) {
                // Right and bottom here are the cell's width and height, matching how
                // addBubbleView reads them.
                val rect = Rect(startDrawX, startDrawY, itemWidth, itemWidth)
                availableRects.add(rect)
                startDrawX += itemWidth
            }
            startDrawY += itemWidth + 20
        }
    }
}
