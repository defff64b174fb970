/*
 * Shows a reward-result message for one TaskItem in a separately built inner CustomDialog. show()
 * rebuilds that inner dialog on each call, and dismiss() and isShowing() delegate to it. The
 * confirm and close buttons both dismiss it. Every dismissal, whether by button, back key or
 * outside touch, hands the task to the optional RewardDismissListener.
 */
package com.app.hero.ui.live.complement

import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.app.hero.ui.R
import com.app.hero.ui.tools.RoundedTextView
import app.ui.dialog.CustomDialog
import app.util2.AppLog
import util.getNullSentinel

class RewardResultDialog(context: Context, listener: RewardDismissListener?, rewardTask: TaskItem) : CustomDialog(context), View.OnClickListener {

    private val context: Context
    private val rewardTask: TaskItem
    private val listener: RewardDismissListener?
    private var dialog: CustomDialog? = getNullSentinel() as CustomDialog?

    init {
        this.context = context
        this.listener = listener
        this.rewardTask = rewardTask
    }

    private fun buildDialog() {
        val view: View = LayoutInflater.from(this.context).inflate(R.layout.on_micro_reward_result_layout, null)
        AppLog.logKlog("KTVOnMicroRewardDialog    onCreate")
        var title: String = rewardTask.tTitle
        var subTitle: String = rewardTask.tSubTitle
        // Swaps one phrase in the subtitle for another before it is joined with the title into the
        // message.
        subTitle = subTitle.replace("可得", "喜获")

        with(view) {
            val contentLayout: LinearLayout = this.findViewById<LinearLayout>(R.id.on_micro_reward_liner_layout)

            contentLayout.findViewById<RoundedTextView>(R.id.on_micro_reward_result_conform_button).setOnClickListener(this@RewardResultDialog)

            val desText: TextView = contentLayout.findViewById<TextView>(R.id.show_on_micro_result_text)
            val finishText: String = "${title}任务完成，${subTitle}"
            desText.setText(finishText)

            this.findViewById<ImageView>(R.id.on_micro_reward_result_close_button).setOnClickListener(this@RewardResultDialog)
        }


        // The inner dialog is what appears on screen. This object only holds and controls it.
        dialog = CustomDialog(this.context, R.style.AlertDialogIOSStyle)
        dialog?.setContentView(view)

        dialog?.setCancelable(true)
        dialog?.setCanceledOnTouchOutside(true)

        // Fires on every way of closing, since cancelable and outside-touch cancel are both
        // enabled.
        dialog?.setOnDismissListener { onDialogDismissed(this@RewardResultDialog, it) }
    }

    override fun show() {
        buildDialog()
        dialog?.show()
    }

    override fun dismiss() {
        dialog?.dismiss()
    }

    private fun onDialogDismissed(resultDialog: RewardResultDialog, dialogInterface: DialogInterface) {
        resultDialog.listener?.onRewardDismissed(rewardTask)
    }

    /**
     * Reports false before the first show(), when no inner dialog has been built.
     */
    override fun isShowing(): Boolean {
        return dialog?.isShowing() ?: false
    }

    /**
     * Confirm and close both route here.
     */
    override fun onClick(v: View?) {
        dialog?.dismiss()
    }
}
