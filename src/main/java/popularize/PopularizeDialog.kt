/*
 * Builds and shows a non-cancelable promotion dialog from a SessionState, choosing which texts,
 * countdowns and buttons appear from info.version and info.status, and reports button presses to a
 * PopularizeListener. show() drives everything: buildDialog inflates and fills the views, the
 * dialog is shown, then for version 1 one-second CountDownTimers rewrite the countdown texts.
 * Every press, including the close icon, ends in cancelAndDismiss, which stops both timers before
 * dismissing; the close icon notifies no listener.
 */
package popularize

import android.app.Activity
import android.app.Dialog
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.app.hero.ui.R

import app.data.model.SessionState

import app.util2.AppUtils
import app.util2.TextUtil
import app.util2.TimeUtils

/**
 * 推广弹窗
 */
class PopularizeDialog(
        private var activity: Activity,
        private var info: SessionState,
        private var listener: PopularizeListener
) : View.OnClickListener {

    /**
     * Assigned only in buildDialog, so it exists once show() has run; onClick relies on that
     * through cancelAndDismiss.
     */
    private lateinit var dialog: Dialog

    private lateinit var countdownView: TextView
    private lateinit var subCountdownView: TextView
    private lateinit var subContent: TextView
    private lateinit var leftBtn: TextView
    private lateinit var rightBtn: TextView

    private var countdownTimer: CountDownTimer? = null
    private var subCountdownTimer: CountDownTimer? = null

    /**
     * Converts second counts to timer milliseconds and back, e.g. totalDuration 90 gives a 90000
     * ms timer whose tick at 45000 ms displays formatHms(45).
     */
    private val tickInterval = 1000L

    private fun buildDialog() {
        val inflater = LayoutInflater.from(activity)
        val root = inflater.inflate(R.layout.family_popularize_dialog, null)
        val titleView = root.findViewById<TextView>(R.id.popularize_title)
        val closeBtn = root.findViewById<ImageView>(R.id.popularize_close)
        closeBtn.setOnClickListener(this)
        val textContent = root.findViewById<TextView>(R.id.popularize_content)
        countdownView = root.findViewById(R.id.popularize_countdown)
        subCountdownView = root.findViewById(R.id.popularize_sub_countdown)
        subContent = root.findViewById(R.id.sub_popularize_content)
        leftBtn = root.findViewById(R.id.popularize_btn_1)
        rightBtn = root.findViewById(R.id.popularize_btn_2)
        textContent.text = info.token
        titleView.setText(R.string.family_popularize_title)
        // Version 1 is the countdown layout; any other version shows only the left button with the
        // plain promotion text.
        if (info.version == 1) {
            countdownView.text = TextUtil.concat(AppUtils.getStringRes(R.string.family_popularize_countdown), TimeUtils.formatHms(info.totalDuration))
            countdownView.visibility = View.VISIBLE
            // Status 1 with a positive lastUpdateTime is the claim-time state: second countdown,
            // extra message and a single left button.
            if (info.status == 1 && info.lastUpdateTime > 0) { //推广时间领取状态
                titleView.setText(R.string.family_sub_popularize_time_title)
                subCountdownView.text = TextUtil.concat(AppUtils.getStringRes(R.string.family_popularize_sub_countdown), TimeUtils.formatHms(info.lastUpdateTime))
                subCountdownView.visibility = View.VISIBLE
                subContent.text = info.message
                subContent.visibility = View.VISIBLE
                leftBtn.setText(R.string.family_sub_popularize_time_btn)
                rightBtn.visibility = View.GONE
            } else {
                rightBtn.visibility = View.VISIBLE
                subCountdownView.visibility = View.GONE
                subContent.visibility = View.GONE
                leftBtn.setText(R.string.family_popularize_again_btn)
                // Here status 1 means lastUpdateTime is zero or less; only then is the right
                // button kept and made clickable, while other statuses hide it.
                if (info.status == 1) {
                    rightBtn.setOnClickListener(this)
                } else {
                    rightBtn.visibility = View.GONE
                }
            }
            // Both version-1 branches need the left button wired, so it is attached once after
            // them.
            leftBtn.setOnClickListener(this)
        } else {
            countdownView.visibility = View.GONE
            subCountdownView.visibility = View.GONE
            subContent.visibility = View.GONE
            rightBtn.visibility = View.GONE
            leftBtn.setText(R.string.family_popularize_btn)
            leftBtn.setOnClickListener(this)
        }
        dialog = Dialog(activity, R.style.AlertDialogIOSStyle)
        // With back and outside taps disabled, the only exits run through onClick, which also
        // cancels the timers.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setContentView(root)
    }

    /**
     * Each timer is cancelled and cleared before dismissing, so no tick rewrites a view once the
     * dialog has closed.
     */
    private fun cancelAndDismiss() {
        if (countdownTimer != null) {
            countdownTimer!!.cancel()
            countdownTimer = null
        }
        if (subCountdownTimer != null) {
            subCountdownTimer!!.cancel()
            subCountdownTimer = null
        }
        dialog.dismiss()
    }

    fun show() {
        buildDialog()
        dialog.show()
        // Timers start only after the dialog is visible; the texts set in buildDialog show the
        // full duration until the first tick.
        if (info.version == 1) {
            countdownTimer = object : CountDownTimer(info.totalDuration * tickInterval, tickInterval) {

                override fun onTick(millisUntilFinished: Long) {
                    countdownView.text = TextUtil.concat(AppUtils.getStringRes(R.string.family_popularize_countdown),
                            TimeUtils.formatHms(millisUntilFinished / tickInterval))
                }

                override fun onFinish() {
                    // Writes a fixed zero time, since the last onTick may leave a second or more
                    // showing.
                    countdownView.text = TextUtil.concat(AppUtils.getStringRes(R.string.family_popularize_countdown), "00:00:00")
                }
            }
            countdownTimer!!.start()
            if (info.status == 1) {
                subCountdownTimer = object : CountDownTimer(info.lastUpdateTime * tickInterval, tickInterval) {

                    override fun onTick(millisUntilFinished: Long) {
                        subCountdownView.text = TextUtil.concat(
                                AppUtils.getStringRes(R.string.family_popularize_sub_countdown),
                                TimeUtils.formatHms(millisUntilFinished / tickInterval)
                        )
                    }

                    override fun onFinish() {
                        subCountdownView.text = TextUtil.concat(AppUtils.getStringRes(R.string.family_popularize_sub_countdown), "00:00:00")
                    }
                }
                subCountdownTimer!!.start()
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.popularize_btn_1 -> {
                // Repeats the claim-time test from buildDialog so the callback matches the layout
                // the user saw.
                if (info.version == 1 && info.status == 1 && info.lastUpdateTime > 0) {
                    listener.onTimedPopularizeClick()
                } else {
                    // Passes true only for the version-1 countdown layout.
                    listener.onPopularizeAgain(if (info.version == 1) true else false)
                }
                cancelAndDismiss()
            }
            R.id.popularize_btn_2 -> {
                // The right button is clickable only in version 1 with status 1 outside the
                // claim-time state; it always reports false.
                listener.onPopularizeLater(false)
                cancelAndDismiss()
            }
            R.id.popularize_close -> {
                // Closing just stops the timers and dismisses, with no listener call.
                cancelAndDismiss()
            }
        }
    }
}
