/*
 * Container that inflates the tips layout into itself and holds a listener and a Timer; the timer
 * is cancelled when the listener is cleared or the view is detached.
 */
package com.app.hero.ui.guideInfo

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import com.app.hero.ui.R
import app.stub.TipsViewListener
import java.util.Timer

class TaskGuideTipsView(context: Context?, attrs: AttributeSet?) : RelativeLayout(context, attrs) {

    private var tipsView: View? = null
    private var tipsViewListener: TipsViewListener? = null
    private val timer = Timer()

    init {
        initView(context)
    }

    /**
     * Passing null cancels the timer permanently: a cancelled java.util.Timer cannot schedule
     * tasks, and setting a listener later does not replace it.
     */
    fun setTipsViewListener(listener: TipsViewListener?) {
        tipsViewListener = listener
        if (listener == null) {
            timer.cancel()
        }
    }

    private fun initView(context: Context?) {
        tipsView = inflate(context, R.layout.app_task_guide_tips_layout, this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        timer.cancel()
    }
}
