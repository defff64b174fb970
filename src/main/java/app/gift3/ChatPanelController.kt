/*
 * Lets the user drag a chat panel up and down by changing its top padding, resizing two lyric
 * layouts and keeping a background view's offset in step with every change. Touches on the chat
 * view flow from handleTouch to onChatMove while dragging and to onChatTouchUp on release. On
 * release, a SlidePoller animates three SlidePanels either down to offsetHeight or up to the
 * screen top. A down arrow appears after an upward slide and slides the panel back when tapped.
 * bindViews must run before any touch or background call, because those methods dereference the
 * views with !!.
 */
package app.gift3

import android.view.MotionEvent
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import app.listener2.SlideListener
import app.listener2.SlidePanel
import app.listener2.SlidePoller
import com.app.hero.ui.R
import com.app.hero.ui.context.ScreenAdapter
import com.app.hero.ui.customview.KuroChatBgView
import com.app.hero.ui.live.LiveMainActivity
import com.gyf.immersionbar.ImmersionBar
import kotlin.math.abs
import app.util2.AppLog
import app.util2.DeviceInfo
import app.util2.ImageUtils
import app.prefs.PreferenceUtils

/**
 * Receives slide callbacks from the SlidePanels it builds, and animation callbacks from the
 * arrow's hide animation, which is the only animation given this listener.
 */
class ChatPanelController(private val activity: LiveMainActivity) : SlideListener,
    Animation.AnimationListener {

    // View 引用
    private var backgroundView: KuroChatBgView? = null
    private var roomInfoLayout: LinearLayout? = null
    private var chatLayout: LinearLayout? = null
    private var topLyricLayout: LinearLayout? = null
    private var lrcRootLayout: RelativeLayout? = null
    private var ivDown: ImageView? = null

    // 状态参数
    private val statusBarHeight = DeviceInfo.getStatusBarHeight(activity)
    /**
     * Top padding of the chat layout in its resting, lowered position; drags are clamped to it and
     * downward slides end at it.
     */
    private var offsetHeight = 0
    /**
     * Last touch y; reset after each handled move so every move applies only the delta since the
     * previous event.
     */
    private var startY = 0f
    private var currentY = 0f
    private var moving = false
    /**
     * Created lazily on the first slide and reused for every later one.
     */
    private var animator: SlidePoller? = null
    /**
     * Both arrow animations are built once and cached, then reused on each show or hide.
     */
    private var showAnimation: TranslateAnimation? = null
    private var hideAnimation: TranslateAnimation? = null
    /**
     * Cached drawable height of the arrow, fetched at most once, so the arrow travels exactly its
     * own height.
     */
    private var ivDownHeight = 0

    /**
     * 绑定 View 引用
     */
    fun bindViews(
        publicChatBackgroundIv: KuroChatBgView,
        roomInfoLayout: LinearLayout,
        chatLayout: LinearLayout,
        topLyricLayout: LinearLayout,
        lrcRootViewLayout: RelativeLayout,
        ivDown: ImageView
    ) {
        // Views are kept as nullable fields, and most methods use !! on them, so calling anything
        // before this throws.
        this.backgroundView = publicChatBackgroundIv
        this.roomInfoLayout = roomInfoLayout
        this.chatLayout = chatLayout
        this.topLyricLayout = topLyricLayout
        this.lrcRootLayout = lrcRootViewLayout
        this.ivDown = ivDown

        // 设置向下箭头的点击监听
        ivDown.setOnClickListener(View.OnClickListener { expandChat() })
    }

    /**
     * 验证是否为聊天或向下箭头相关的视图
     */
    fun isChatOrDownView(v: View): Boolean {
        // Compares identity, not equality, so only these exact bound instances match.
        return v === chatLayout || v === ivDown
    }

    /**
     * 处理触摸事件
     * @return true 代表事件已被消费
     */
    fun handleTouch(v: View, event: MotionEvent): Boolean {
        // The chat view consumes every event; ACTION_DOWN just records the y from which drag
        // deltas are measured.
        if (v === chatLayout) {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    startY = event.y
                    return true
                }
                MotionEvent.ACTION_MOVE -> return onChatMove(v, event)
                MotionEvent.ACTION_UP -> return onChatTouchUp(v, event)
            }
            return true // 默认消费掉所有聊天区域的其他事件
        }
        // For the arrow, every event is consumed, and lifting the finger starts the hide
        // animation.
        if (v === ivDown) {
            if (event.action == MotionEvent.ACTION_UP) {
                hideDownArrow()
            }
            return true
        }
        // Other views are left unconsumed so normal handling continues.
        return false
    }

    /**
     * 加载聊天背景图片
     */
    fun loadChatBackground() {
        // The cast assumes the stored value is a String; the trim lambda strips spaces and control
        // characters, so a blank URL skips loading but the offset below is still applied.
        val imgUrl = PreferenceUtils.get(activity, "chatBackgroundUrl", "") as String
        if (imgUrl.trim { it <= ' ' }.isNotEmpty()) {
            AppLog.getInstance().logDebug("背景。。。。$imgUrl")
            try {
                val bitmap = ImageUtils.loadCenterCropped(
                    imgUrl,
                    ScreenAdapter.screenWidth,
                    ScreenAdapter.screenHeight
                )
                backgroundView!!.setBgImage(bitmap)
            } catch (e: Exception) {
                // On any load failure the image is cleared and the stored URL removed, so later
                // loads don't retry it.
                backgroundView!!.setBgImage(null)
                PreferenceUtils.remove(activity, "chatBackgroundUrl")
            }
        }
        // The background starts drawing at the chat's top edge in screen terms; for example,
        // padding 400 with a 60 px status bar gives an offset of 460.
        backgroundView!!.offsetTop = chatLayout!!.paddingTop + statusBarHeight
        backgroundView!!.invalidate()
    }

    /**
     * Only stores the resting height; the background offset is recomputed from the current
     * padding, not from the new value.
     */
    fun setOffsetHeight(offsetHeight: Int) {
        this.offsetHeight = offsetHeight
        if (chatLayout != null) {
            backgroundView?.offsetTop = chatLayout!!.paddingTop + statusBarHeight
            backgroundView?.invalidate()
        }
    }

    /**
     * 释放资源
     */
    fun releaseBackground() {
        if (backgroundView != null) {
            backgroundView!!.recycleBgImage()
            backgroundView = null
        }
    }

    /**
     * Returns false once a drag is under way and true for jitter of one pixel or less.
     */
    private fun onChatMove(v: View?, event: MotionEvent): Boolean {
        currentY = event.y
        AppLog.logKlog("moveY:" + currentY + " startY:" + startY)
        moving = abs((currentY - startY).toDouble()) > 1
        if (moving) {
            // This flag is what onChatTouchUp reads to tell a drag from a tap, so it must be set
            // here.
            PreferenceUtils.put(activity, "chatMoveing", true)

            // New padding is the current padding plus the finger delta; with padding 500, startY
            // 300 and currentY 280, top becomes 480.
            val top = (currentY - startY).toInt() + chatLayout!!.paddingTop
            if (top <= offsetHeight) {
                // Lyric layouts grow by this amount, the delta plus the lyric layout's own top
                // padding, so they shrink as the chat rises.
                val lrcLayoutHeight = topLyricLayout!!.paddingTop + (currentY - startY).toInt()
                AppLog.logKlog("向上:chatLayoutPadding:$top")
                // Steps that would take the padding to zero or below are ignored, so the padding
                // stops at its last positive value.
                if (top > 0) {
                    chatLayout!!.setPadding(0, top, 0, 0)
                    topLyricLayout!!.layoutParams.height += lrcLayoutHeight
                    lrcRootLayout!!.layoutParams.height += lrcLayoutHeight
                    backgroundView?.offsetTop = chatLayout!!.paddingTop + statusBarHeight
                    backgroundView?.invalidate()
                }
            } else {
                AppLog.logKlog("向下:offsetHeight:$offsetHeight")
                chatLayout!!.setPadding(0, offsetHeight, 0, 0)
                topLyricLayout!!.layoutParams.height = offsetHeight
                lrcRootLayout!!.layoutParams.height = offsetHeight + statusBarHeight
                backgroundView?.offsetTop = chatLayout!!.paddingTop + statusBarHeight
                backgroundView?.invalidate()
            }
            startY = currentY
            updateVisibility(2)
            return false
        }
        return true
    }

    /**
     * Chooses between three outcomes: slide down to rest, slide up to the top, or treat the touch
     * as a tap on the tab strip.
     */
    private fun onChatTouchUp(v: View?, event: MotionEvent): Boolean {
        val moved = PreferenceUtils.get(activity, "chatMoveing", false) as Boolean
        if (moved) {
            // Padding between a quarter of the screen and offsetHeight slides down; for a 2000 px
            // screen, offsetHeight 700 and padding 600, touchUpY is 100 and the range is 100,
            // while padding 500 gives a 200 px gap capped at a range of 120.
            if (chatLayout!!.paddingTop <= offsetHeight && chatLayout!!.paddingTop >= ScreenAdapter.screenHeight / 4) {
                val touchUpY = offsetHeight - chatLayout!!.paddingTop
                AppLog.logKlog("向下移动  touchUp-Y:$touchUpY")
                if (touchUpY > 0) {
                    // The lyric root's remaining growth is its collapsed height, offsetHeight plus
                    // the status bar, minus its current height.
                    val offsetLrcHeight =
                        offsetHeight + statusBarHeight - lrcRootLayout!!.layoutParams.height
                    if (animator == null) animator = SlidePoller()
                    val panel = SlidePanel(touchUpY, chatLayout, false, true)
                    panel.listener = this
                    panel.slideRange = if (touchUpY < 120) touchUpY else 120
                    val lrcPanel = SlidePanel(offsetLrcHeight, lrcRootLayout, false, false)
                    lrcPanel.slideRange = if (offsetLrcHeight < 120) offsetLrcHeight else 120
                    val topPanel = SlidePanel(offsetLrcHeight, topLyricLayout, false, false)
                    topPanel.slideRange = lrcPanel.slideRange

                    animator?.setSlides(arrayListOf(panel, lrcPanel, topPanel))
                    animator?.start()
                }
                // These run even when touchUpY is zero and no slide starts.
                activity.resumeTopBarState()
                hideDownArrow()
                AppLog.logKlog("移动停止")
                PreferenceUtils.put(activity, "chatMoveing", false)
                return false
            }

            // Padding above zero but under a quarter of the screen slides all three panels up by
            // the whole padding, ending at the top.
            if (chatLayout!!.paddingTop > 0 && chatLayout!!.paddingTop < ScreenAdapter.screenHeight / 4) {
                val touchUpY = chatLayout!!.paddingTop
                if (animator == null) animator = SlidePoller()
                AppLog.logKlog("向上移动  touchUp-Y:$touchUpY")
                val panel = SlidePanel(touchUpY, chatLayout, true, true)
                panel.listener = this
                panel.slideRange = if (touchUpY < 120) touchUpY else 120
                val lrcPanel = SlidePanel(touchUpY, lrcRootLayout, true, false)
                lrcPanel.slideRange = if (touchUpY < 120) touchUpY else 120
                val topPanel = SlidePanel(touchUpY, topLyricLayout, true, false)
                topPanel.slideRange = lrcPanel.slideRange

                animator?.setSlides(arrayListOf(panel, lrcPanel, topPanel))
                animator?.start()

                if (chatLayout!!.paddingTop != 0) showDownArrow()
                activity.saveTopBarState()
                activity.hideTopBar()
                activity.showTopBar()
            }
            AppLog.logKlog("移动停止")
            PreferenceUtils.put(activity, "chatMoveing", false)
            return false
        } else {
            PreferenceUtils.put(activity, "chatMoveing", false)
            // Taps only count when the panel rests at one of its two end positions.
            if (chatLayout!!.paddingTop == offsetHeight || chatLayout!!.paddingTop == 0) {
                var dis = 150
                // Notched screens widen the hit band by the status bar height.
                if (ImmersionBar.hasNotchScreen(activity)) dis += statusBarHeight
                val downY = event.rawY
                // Accepts taps within dis pixels below the chat's top edge; with padding 700 and
                // rawY 760 the gap is 60, which is under 150.
                if (downY > chatLayout!!.paddingTop && abs((event.rawY - chatLayout!!.paddingTop).toDouble()) < dis) {
                    // 处理显示逻辑切换 Tab
                    val x = event.x
                    // x is split into bands of width previousTab, and the band picks the tab;
                    // strict comparisons mean an x exactly on a band edge selects nothing.
                    if (x < activity.previousTab) {
                        activity.switchTab(activity.typeCodeA)
                        activity.refreshHonorList()
                    } else if (x > activity.previousTab && x < activity.previousTab * 2) {
                        activity.switchTab(activity.seatCount)
                        activity.refreshHonorList()
                    } else if (x > activity.previousTab * 2 && x < activity.previousTab * 3) {
                        activity.switchTab(activity.typeCodeC)
                    } else if (x > activity.previousTab * 3 && x < activity.previousTab * 4) {
                        activity.switchTab(activity.maxMicCount)
                    } else if (x > activity.previousTab * 4 && x < activity.previousTab * 5) {
                        if (activity.hasExtraTab) activity.switchTab(activity.maxMicCount2)
                        else activity.switchTab(activity.maxSeats)
                    } else if (x > activity.previousTab * 5 && x < activity.previousTab * 6) {
                        activity.switchTab(activity.maxSeats)
                    }
                }
            }
            return false
        }
    }

    /**
     * At or above the status bar line the top bar and lyric layouts are hidden; below it, only the
     * lyric layouts are shown again.
     */
    private fun updateVisibility(type: Int) {
        val offset = chatLayout!!.paddingTop
        if (offset <= statusBarHeight) {
            activity.hideTopBar()
            topLyricLayout!!.visibility = View.GONE
            lrcRootLayout!!.visibility = View.GONE
        } else {
            topLyricLayout!!.visibility = View.VISIBLE
            lrcRootLayout!!.visibility = View.VISIBLE
        }
    }

    /**
     * Slides all three panels across offsetHeight with a fixed range of 180; the lyric root panel
     * also gets this listener, so onSlideOpened resizes it.
     */
    private fun expandChat() {
        hideDownArrow()
        if (animator == null) animator = SlidePoller()
        val panel = SlidePanel(offsetHeight, chatLayout, false, true)
        panel.listener = this
        panel.slideRange = 180
        val lrcPanel = SlidePanel(offsetHeight, lrcRootLayout, false, false)
        lrcPanel.listener = this
        lrcPanel.slideRange = 180
        val topPanel = SlidePanel(offsetHeight, topLyricLayout, false, false)
        topPanel.slideRange = 180
        animator!!.setSlides(arrayListOf(panel, lrcPanel, topPanel))
        animator!!.start()
    }

    /**
     * Moves the arrow down from one arrow height above its place over 500 ms; fillAfter keeps it
     * at the end position.
     */
    private fun showDownArrow() {
        if (showAnimation == null) {
            if (ivDownHeight == 0) ivDownHeight =
                ImageUtils.getResourceHeight(R.drawable.live_down)
            showAnimation = TranslateAnimation(
                0f, 0f,
                (-ivDownHeight).toFloat(), 0f
            )
            showAnimation!!.setDuration(500)
            showAnimation!!.setFillAfter(true)
        }
        ivDown?.visibility = View.VISIBLE
        ivDown?.startAnimation(showAnimation)
    }

    fun hideDownArrow() {
        // Mirror of the show animation, and the only one that reports start and end to this class.
        if (hideAnimation == null) {
            if (ivDownHeight == 0) ivDownHeight =
                ImageUtils.getResourceHeight(R.drawable.live_down)
            hideAnimation = TranslateAnimation(
                0f, 0f,
                0f, (-ivDownHeight).toFloat()
            )
            hideAnimation!!.setDuration(500)
            hideAnimation!!.setFillAfter(true)
            hideAnimation!!.setAnimationListener(this)
        }
        // The arrow keeps its visibility, so a shown arrow animates out. onAnimationEnd sets it
        // GONE and restores the top bar.
        ivDown?.startAnimation(hideAnimation)
    }

    // --- SlideListener & Animation 回调 ---
    override fun onSlideOpened(v: View?) {
        // The lyric root is set to the same collapsed height that onChatMove uses when the chat
        // snaps back to rest.
        if (v != null) {
            if (v === lrcRootLayout) {
                v.getLayoutParams().height = offsetHeight + statusBarHeight
            } else if (v === chatLayout) {
                updateVisibility(1)
                val maxMicCount = activity.currentTab == activity.maxMicCount
                if (maxMicCount && activity.queueAdapter != null) {
                    // The current tab's list holds its updates while the chat slide opens.
                    // onSlideChanged lets them through again.
                    activity.queueAdapter.setDragging(true)
                } else if (activity.currentTab == activity.typeCodeC) {
                    // The chat tab's loading flag is set here and cleared in onSlideChanged,
                    // paired like the queue adapter's dragging flag.
                    if (activity.chatController != null) activity.chatController.setLoading(
                        true
                    )
                }
            }
        }
    }

    /**
     * Re-syncs the background with the chat padding after it changes and releases the hold placed
     * by onSlideOpened.
     */
    override fun onSlideChanged(v: View?) {
        if (v != null && v === chatLayout) {
            backgroundView?.offsetTop = chatLayout!!.paddingTop + statusBarHeight
            backgroundView?.invalidate()
            if (activity.currentTab == activity.maxMicCount && activity.queueAdapter != null) {
                activity.queueAdapter.setDragging(false)
            } else if ((activity.currentTab == activity.typeCodeC)) {
                if ((activity.chatController != null)) activity.chatController.setLoading(
                    false
                )
            }
        }
    }

    override fun onAnimationStart(animation: Animation?) {
        // Stays true until onAnimationEnd clears it on the UI thread.
        activity.isAnimating = true
    }

    override fun onAnimationEnd(animation: Animation?) {
        // When the activity is destroyed or finishing, nothing is posted, so isAnimating is left
        // true.
        if (!activity.destroyed && !activity.isFinishing) {
            activity.runOnUiThread(Runnable {
                // Checked by identity because the show animation could also end here if it were
                // ever given this listener.
                if ((animation === hideAnimation)) {
                    ivDown?.visibility = View.GONE
                    activity.resumeTopBarState()
                }
                activity.isAnimating = false
            })
        }
    }

    /**
     * Neither arrow animation sets a repeat count, so there is nothing to handle here.
     */
    override fun onAnimationRepeat(animation: Animation?) {
    }
}
