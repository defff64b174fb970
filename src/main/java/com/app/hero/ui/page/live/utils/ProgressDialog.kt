package com.app.hero.ui.page.live.utils

import android.app.Dialog
import android.content.Context
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.app.hero.ui.page.live.LiveInfo

/**
 * Shows a room operation's progress under the room's name. The host also gets the switch that
 * [onToggle] reports; closing the dialog by back press cancels the operation through [onCancel].
 */
class ProgressDialog(
    roomInfo: LiveInfo?,
    isHost: Boolean,
    context: Context,
    progress: Int,
    onToggle: (Boolean) -> Unit,
    onCancel: () -> Unit
) : Dialog(context) {

    private val bar = ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal).apply {
        max = 100
        this.progress = progress
    }

    init {
        setCancelable(true)
        setCanceledOnTouchOutside(false)
        setOnCancelListener { onCancel() }
        val layout = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            val pad = (16 * context.resources.displayMetrics.density).toInt()
            setPadding(pad, pad, pad, pad)
        }
        roomInfo?.let { layout.addView(TextView(context).apply { text = it.name }) }
        layout.addView(bar)
        if (isHost) {
            layout.addView(CheckBox(context).apply {
                setOnCheckedChangeListener { _, checked -> onToggle(checked) }
            })
        }
        setContentView(layout)
    }

    fun setProgress(progress: Int) {
        bar.progress = progress
    }
}
