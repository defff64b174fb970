/*
 * Shows a lottery result card inside the given ViewGroup, inflating it on the first show call and
 * reusing it on later calls. The constructor's isMe flag picks one of two setups: a know button
 * with a live countdown label and a multi-line intro, or a close button with a one-line intro
 * whose title is colored. A once-per-second Timer counts down on the UI thread and, at zero, runs
 * the same dispatchState path as a button click. That path stops the timer and sends a numbered
 * empty message to the handler given through setHandler. Call release when the overlay is
 * discarded, so the timer stops and the handler is dropped.
 */
package app.live.gift

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Handler
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.GridView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import app.live.lottery.LotteryResultAdapter
import app.model2.Gift
import app.model2.RoomInfo
import app.util2.AppUtils
import com.app.hero.ui.R
import java.util.Timer
import java.util.TimerTask

class LotteryResultOverlay(
    private val activity: FragmentActivity,
    private val layout: ViewGroup,
    private val isMe: Boolean,
) {

    /**
     * Stays null until the first show call, so getContainer returns null before then.
     */
    private var container: ConstraintLayout? = null
    private var resultGrid: GridView? = null
    private var knowButton: Button? = null
    private var introText: TextView? = null
    private var alertText: TextView? = null
    private var adapter: LotteryResultAdapter? = null

    private var handler: Handler? = null
    private var timer: Timer? = null
    private var countdown: Int = 5
    /**
     * Copied from laveLotteryCount on each show; a value above zero picks message 1 and the first
     * button label, otherwise message 2 and the second label.
     */
    private var remainingCount: Int = 0

    /**
     * Must be set before a click or the end of the countdown, because with a null handler
     * dispatchState sends nothing.
     */
    fun setHandler(handler: Handler?) {
        this.handler = handler
    }

    fun getContainer(): ConstraintLayout? = container

    @SuppressLint("InflateParams")
    fun show(
        list: List<Gift>,
        laveLotteryCount: Int,
        lotteryInfo: RoomInfo,
    ) {
        remainingCount = laveLotteryCount
        countdown = lotteryInfo.rank

        // Inflation and the isMe-specific setup run only once; later calls reuse these views and
        // only refresh the data, the texts and the timer.
        if (container == null) {
            container = LayoutInflater.from(activity)
                .inflate(R.layout.live_room_lottery_result_layout, null) as ConstraintLayout
            // A constraint target of 0 is the parent id, so the card is centered horizontally and
            // placed 28% of the way down the free vertical space.
            val lp = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                topToTop = 0
                bottomToBottom = 0
                leftToLeft = 0
                rightToRight = 0
                verticalBias = 0.28f
            }
            container!!.layoutParams = lp
            layout.addView(container)

            resultGrid = container!!.findViewById(R.id.lottery_result_gridView)
            adapter = LotteryResultAdapter().also {
                resultGrid?.adapter = it
            }
            introText = container!!.findViewById(R.id.lottery_intro)
            alertText = container!!.findViewById(R.id.lottery_bottom_alert)
            knowButton = container!!.findViewById(R.id.lottery_know_btn)
            val closeButton = container!!.findViewById<Button>(R.id.lottery_result_close_btn)

            if (isMe) {
                knowButton?.visibility = View.VISIBLE
                closeButton.visibility = View.GONE
                knowButton?.setOnClickListener { onKnowClicked() }
                introText?.maxLines = 2
                introText?.ellipsize = TextUtils.TruncateAt.END
                introText?.gravity = Gravity.START
            } else {
                knowButton?.visibility = View.GONE
                closeButton.visibility = View.VISIBLE
                closeButton.setOnClickListener { onCloseClicked() }
                val introLp = introText!!.layoutParams as ConstraintLayout.LayoutParams
                introLp.topMargin = AppUtils.getDimensionPixels(R.dimen.dimens_size_85)
                introText!!.layoutParams = introLp
                introText!!.textSize = 14f
                val gridLp = resultGrid!!.layoutParams as ConstraintLayout.LayoutParams
                gridLp.topMargin = AppUtils.getDimensionPixels(R.dimen.dimens_size_18)
                resultGrid!!.layoutParams = gridLp
                introText?.maxLines = 1
                introText?.ellipsize = TextUtils.TruncateAt.MIDDLE
                introText?.gravity = Gravity.CENTER
            }
        }

        // More than one gift gives a three-column grid; a single gift or an empty list gives one
        // column.
        if (list.size > 1) {
            resultGrid?.numColumns = 3
        } else {
            resultGrid?.numColumns = 1
        }
        adapter?.setItems(list)
        adapter?.notifyDataSetChanged()

        if (isMe) {
            // The label text depends on remainingCount and shows the seconds left; the timer's
            // first tick, at zero delay, rewrites it at once.
            knowButton?.text = if (remainingCount > 0) {
                "继续抽奖(${countdown}秒)"
            } else {
                "我知道了(${countdown}秒)"
            }
            introText?.text = if (list.size > 1) {
                "恭喜您在\u201C${lotteryInfo.summary}\u201D大抽奖\n中获得${list.size}次抽奖机会，奖励如下："
            } else {
                "恭喜您在\u201C${lotteryInfo.summary}\u201D大抽奖\n中获得以下奖励："
            }
            alertText?.text = "可在活动页面查看中奖详情"
            startCountdown()
        } else {
            // Viewers get the auto-dismiss countdown only when no draws are left; their button is
            // hidden, so here the timer only ends in dispatchState.
            if (remainingCount <= 0) {
                startCountdown()
            }
            // The span runs from index 3 to length minus 3, which skips the fixed three-character
            // prefix and suffix so that only the title is colored; for the title "abc" the text
            // has 9 characters and 3..6 covers exactly it.
            val winText = "恭喜 ${lotteryInfo.title} 获得"
            val ss = SpannableStringBuilder(winText)
            ss.setSpan(
                ForegroundColorSpan(Color.parseColor("#FFFF4D3D")),
                3,
                winText.length - 3,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
            )
            introText?.text = ss
            alertText?.text = ""
        }

        // Plays on every show: the card scales from 60% to full size while turning from -180 to 0
        // degrees around Y, over 300 ms.
        val anim = ObjectAnimator.ofFloat(container, "scaleX", 0.6f, 1.0f)
        val scaleY = ObjectAnimator.ofFloat(container, "scaleY", 0.6f, 1.0f)
        val rotateY = ObjectAnimator.ofFloat(container, "rotationY", -180f, 0f)
        val set = AnimatorSet()
        set.playTogether(anim, scaleY, rotateY)
        set.duration = 300
        set.start()
    }

    private fun onKnowClicked() {
        dispatchState()
    }

    private fun onCloseClicked() {
        dispatchState()
    }

    /**
     * Both buttons and the end of the countdown lead here. The timer is cancelled first so that no
     * further ticks are scheduled. isMe sends 1 or 2, depending on remainingCount, and the other
     * case sends 3.
     */
    private fun dispatchState() {
        cancelTimer()
        if (isMe) {
            if (remainingCount > 0) {
                handler?.sendEmptyMessage(1)
            } else {
                handler?.sendEmptyMessage(2)
            }
        } else {
            handler?.sendEmptyMessage(3)
        }
    }

    /**
     * Cancels any running timer first, so calls restart the countdown instead of stacking timers.
     * TimerTask runs off the main thread, so each tick moves to the UI thread before it touches
     * views. With countdown 5, the tick at 0 s shows 5 and the tick at 4 s shows 1; the tick at 5
     * s sees 0 and dispatches.
     */
    private fun startCountdown() {
        cancelTimer()
        timer = Timer()
        timer?.schedule(object : TimerTask() {
            override fun run() {
                activity.runOnUiThread {
                    if (countdown <= 0) {
                        dispatchState()
                    } else if (knowButton?.visibility == View.VISIBLE) {
                        knowButton?.text = if (remainingCount > 0) {
                            "继续抽奖(${countdown}秒)"
                        } else {
                            "我知道了(${countdown}秒)"
                        }
                    }
                    countdown--
                }
            }
        }, 0, 1000)
    }

    private fun cancelTimer() {
        timer?.cancel()
        timer = null
    }

    /**
     * Leaves the container in the layout; it only stops the countdown and drops the handler, so no
     * message is sent afterwards.
     */
    fun release() {
        cancelTimer()
        handler = null
    }
}
