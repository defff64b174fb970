/*
 * Shows a sliding image ad banner inside a ConstraintLayout and loops it through a ViewPager.
 * bindInfo builds one ImageView page per item, adds a copy of the last item at the front and of
 * the first at the end when there are several, and gives every real item one dot. slideIn and
 * slideOut move the container's translationX and hand off to each other through animHandler, using
 * showDuration and hideDuration seconds. scrollHandler advances the pager every intervalMs. The
 * page callbacks keep the dots and the endless loop in step, and a drag pauses auto-scroll and
 * holds back a pending slide-out.
 */
package app.live.ad

import android.animation.Animator
import android.animation.ObjectAnimator
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager.widget.ViewPager
import app.image.ImageLoader
import app.util2.AppUtils
import com.app.hero.ui.R
import com.app.hero.ui.context.BaseFragmentActivity
import com.app.hero.ui.webview.WebViewController

/**
 * 포인트 이미지 슬라이드 광고 배너
 * (슬라이드 인/아웃 + 자동 슬라이드)
 */
open class BannerCarousel(
    val parentView: ConstraintLayout,
    protected open val liveActivity: BaseFragmentActivity,
    private val onClose: (() -> Unit)? = null,
) : ViewPager.OnPageChangeListener, View.OnClickListener {

    private val pager: ViewPager = parentView.findViewById(R.id.ktv_room_ad_point_img_pager)
    private val dotLayout: LinearLayout = parentView.findViewById(R.id.ktv_room_ad_point_dot_layout)
    private val closeButton: LinearLayout = parentView.findViewById(R.id.ktv_room_ad_point_close)
    /**
     * Holds the page ImageViews, including the two padding copies, not the dot views; its size is
     * the padded page count used by every index calculation below.
     */
    private val dots = ArrayList<ImageView>()
    /**
     * Last selected pager position in padded indexing, used to clear the previously highlighted
     * dot.
     */
    private var currentPage = 0
    /**
     * Auto-advance and slide timing use separate handlers so that clearing one schedule never
     * cancels the other.
     */
    protected var scrollHandler = Handler(Looper.getMainLooper())
        private set
    private var animHandler = Handler(Looper.getMainLooper())
    /**
     * dragging spans from drag start to the next idle state; hideDeferred records a slideOut that
     * arrived during that span.
     */
    private var dragging = false
    private var hideDeferred = false

    protected var info: BannerInfo? = null

    init {
        parentView.visibility = View.GONE
        closeButton.setOnClickListener {
            scrollHandler.removeCallbacksAndMessages(null)
            animHandler.removeCallbacksAndMessages(null)
            parentView.visibility = View.GONE
            // dismissed lives in the companion, so after a close every instance's slideIn and
            // slideOut return early.
            dismissed = true
            onClose?.invoke()
        }
        pager.addOnPageChangeListener(this)
    }

    fun bindInfo(data: BannerInfo) {
        info = data
        val count = data.items.size
        val display = ArrayList<AdItem>()
        // Example: items A,B,C give pages C,A,B,C,A; positions 1 to 3 are real and positions 0 and
        // 4 are loop copies.
        if (count > 1) {
            display.add(data.items.last())
            display.addAll(data.items)
            display.add(data.items.first())
        } else {
            display.addAll(data.items)
        }
        var idx = 0
        display.forEach { item ->
            val ivImg = ImageView(liveActivity).also { it.id = idx }
            val url = data.baseUrl + item.imageUrl
            ImageLoader.loadUrlWithPlaceholder(ivImg, url, R.drawable.user_default_icon)
            dots.add(ivImg)
            ivImg.setOnClickListener(this)

            // Only the first count pages create a dot, so the dot count equals the item count even
            // though there are count+2 pages.
            if (idx < count) {
                View(liveActivity).also { dotView ->
                    dotView.setBackgroundResource(R.drawable.ktv_room_ad_point_def)
                    val size = AppUtils.dpToPxWithContext(liveActivity, 4f)
                    val dotParams = LinearLayout.LayoutParams(size, size)
                    if (idx > 0) dotParams.leftMargin = size
                    dotLayout.addView(dotView, dotParams)
                }
            }
            idx++
        }
        // With no items there is no child, so the null-safe call does nothing.
        dotLayout.getChildAt(0)?.setBackgroundResource(R.drawable.ktv_room_ad_point_curr)
        pager.adapter = BannerPagerAdapter(dots, pager)
        // Starts on the first real item; a single item stays at position 0 with no copies.
        if (count > 1) pager.setCurrentItem(1, false)
        slideIn()
    }

    /**
     * Clears views and pending callbacks but keeps info, currentPage and the dismissed flag, so
     * bindInfo must run again to repopulate.
     */
    fun reset() {
        parentView.visibility = View.GONE
        scrollHandler.removeCallbacksAndMessages(null)
        animHandler.removeCallbacksAndMessages(null)
        dotLayout.removeAllViews()
        pager.removeAllViews()
        dots.clear()
    }

    fun slideIn() {
        animHandler.removeCallbacksAndMessages(null)
        if (dismissed) return
        parentView.visibility = View.VISIBLE
        val startX2 = AppUtils.getDimensionPixels(R.dimen.dimens_size_70)
        val endX2   = -AppUtils.getDimensionPixels(R.dimen.dimens_size_16)
        val slide2 = ObjectAnimator.ofFloat(parentView, "translationX", startX2.toFloat(), endX2.toFloat()).apply {
            duration = 1_000L
            interpolator = LinearInterpolator()
            setEvaluator(DropEvaluator().apply {
                reversed = true
                startPosition = startX2.toFloat()
                startOffset = endX2.toFloat()
            })
            start()
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationEnd(animation: Animator) {
                    if (dismissed) return
                    // Auto-scroll starts only once the slide-in has finished; with showDuration 5
                    // the banner slides out after 5000 ms, and with 0 it stays shown.
                    scheduleAutoScroll()
                    val cfg = info ?: return
                    if (cfg.showDuration > 0) {
                        animHandler.removeCallbacksAndMessages(null)
                        animHandler.postDelayed({ slideOut() }, (cfg.showDuration * 1000).toLong())
                    }
                }
                override fun onAnimationStart(animation: Animator) {}
                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
            })
        }
    }

    fun slideOut() {
        animHandler.removeCallbacksAndMessages(null)
        if (dismissed) return
        // A slide-out requested mid-drag is postponed; the idle branch of onPageScrollStateChanged
        // re-posts it 3 s later.
        if (dragging) { hideDeferred = true; return }
        hideDeferred = false
        // Auto-scroll stops while the banner is hidden; slideIn's end listener starts it again.
        scrollHandler.removeCallbacksAndMessages(null)
        val endX = AppUtils.getDimensionPixels(R.dimen.dimens_size_70)
        val startX = -AppUtils.getDimensionPixels(R.dimen.dimens_size_12)
        ObjectAnimator.ofFloat(parentView, "translationX", startX.toFloat(), endX.toFloat()).apply {
            duration = 1_000L
            interpolator = LinearInterpolator()
            setEvaluator(DropEvaluator().apply {
                reversed = false
                startPosition = startX.toFloat()
                startOffset = endX.toFloat()
            })
            start()
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationEnd(animation: Animator) {
                    if (dismissed) return
                    // Hiding and then scheduling slideIn after hideDuration seconds makes a
                    // show/hide cycle that runs while both durations are positive.
                    parentView.visibility = View.GONE
                    val cfg = info ?: return
                    if (cfg.hideDuration > 0) {
                        animHandler.removeCallbacksAndMessages(null)
                        animHandler.postDelayed({ slideIn() }, (cfg.hideDuration * 1000).toLong())
                    }
                }
                override fun onAnimationStart(animation: Animator) {}
                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
            })
        }
    }

    protected fun isActivityAlive(): Boolean =
        !liveActivity.isFinishing && !liveActivity.destroyed

    private fun scheduleAutoScroll() {
        val cfg = info
        // A single page has no padding copies, so there is nothing to scroll.
        if (!isActivityAlive() || cfg == null || dots.size <= 1) return
        scrollHandler.removeCallbacksAndMessages(null)
        scrollHandler.postDelayed({ scrollToNext() }, cfg.intervalMs.toLong())
    }

    private fun scrollToNext() {
        val total = dots.size
        val cur = pager.currentItem
        when {
            // Example with items A,B,C (total 5): from 3 it animates to 4, the copy of A; the next
            // tick finds 4 and takes the else branch.
            cur < total - 1 -> pager.setCurrentItem(cur + 1, true)
            else -> {
                // 마지막(복제) 페이지에서는 첫 실제 페이지로 점프 후 다음으로 이동
                pager.setCurrentItem(1, false)
                // Jumping from the copy to its twin at 1 without animation, then animating to 2,
                // makes the wrap look seamless.
                pager.setCurrentItem(2, true)
            }
        }
        scheduleAutoScroll()
    }

    override fun onPageScrolled(position: Int, offsetPct: Float, offsetPx: Int) {}

    override fun onPageSelected(position: Int) {
        val count = dots.size
        if (count <= 1) return
        val size = count - 2
        // Maps a padded position to a dot index; with 3 items, position 0 gives dot 2, position 4
        // gives dot 0, and position 2 gives dot 1.
        val cur = if (position - 1 < 0) size - 1 else if (position - 1 < size) position - 1 else 0
        // Same mapping on the previous position so its dot is reset before the new one is
        // highlighted.
        val prev = if (currentPage - 1 < 0) size - 1 else if (currentPage - 1 < size) currentPage - 1 else 0
        dotLayout.getChildAt(prev)?.setBackgroundResource(R.drawable.ktv_room_ad_point_def)
        dotLayout.getChildAt(cur)?.setBackgroundResource(R.drawable.ktv_room_ad_point_curr)
        currentPage = position
    }

    override fun onPageScrollStateChanged(state: Int) {
        when (state) {
            ViewPager.SCROLL_STATE_DRAGGING -> {
                dragging = true
                scrollHandler.removeCallbacksAndMessages(null)
                if (info == null || dots.size <= 1) return
                val total = dots.size
                val cur = pager.currentItem
                when {
                    // A drag that starts on a copy page jumps silently to its real twin, so with 5
                    // pages position 4 goes to 1 and 0 goes to 3, and swiping can continue both
                    // ways.
                    cur >= total - 1 -> pager.setCurrentItem(1, false)
                    cur <= 0     -> pager.setCurrentItem(total - 2, false)
                    else         -> {}
                }
            }
            ViewPager.SCROLL_STATE_SETTLING -> {}
            // Only an idle state that follows a user drag acts here; idle after a programmatic
            // scroll is ignored because dragging is false.
            ViewPager.SCROLL_STATE_IDLE -> {
                if (dragging) {
                    dragging = false
                    if (hideDeferred) {
                        animHandler.removeCallbacksAndMessages(null)
                        animHandler.postDelayed({ slideOut() }, 3_000L)
                    } else {
                        scheduleAutoScroll()
                    }
                }
            }
        }
    }

    override fun onClick(v: View) {
        val cfg = info ?: return
        val total = cfg.items.size
        var idx = v.id
        if (total > 1) {
            // Reverses the padding offset; with 3 items, view id 0 opens item 2, id 4 opens item
            // 0, and id 2 opens item 1.
            idx = if (idx - 1 < 0) total - 1 else if (idx - 1 >= total) 0 else idx - 1
        }
        WebViewController(liveActivity).handleOrder(cfg.items[idx].linkUrl, null)
    }

    companion object {
        /**
         * Nothing in this class sets it back to false, so one close suppresses the banner for the
         * rest of the process.
         */
        private var dismissed = false  // 닫기 버튼 누르면 true, 주기적 재슬라이드 방지
        fun isDismissed() = dismissed
    }
}
