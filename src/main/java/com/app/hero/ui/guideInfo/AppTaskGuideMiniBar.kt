/*
 * Yellow-backed guide bar that inflates its layout into itself and starts hidden. applyTheme
 * recolours the bar and its child views for another theme, and getViewHeight reports the bar's
 * height only while it is visible.
 */
package com.app.hero.ui.guideInfo

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.app.hero.ui.R

class AppTaskGuideMiniBar(
    context: Context?,
    attrs: AttributeSet?
):  RelativeLayout(context, attrs)
{

    private var guideView: View? = null

    init {
        initView(context)
    }

    private fun initView(context: Context?)
    {
        // With a non-null root, inflate attaches the layout and returns that root, so guideView
        // refers to this bar itself.
        guideView = inflate(context, R.layout.app_task_guide_minibar_layout, this)

        setBackgroundColor(Color.parseColor("#FFF794"))
        val iconView = findViewById<View>(R.id.iconView)
        iconView?.setOnClickListener { onIconClick(it) }

        // Because the bar starts as GONE, getViewHeight returns 0 until a caller makes the bar
        // visible.
        visibility = View.GONE
    }


    fun applyTheme()
    {
        setBackgroundColor(Color.parseColor("#33FFFFFF"))

        val titleView: TextView? = guideView?.findViewById<TextView>(R.id.taskTitleView)
        titleView?.setTextColor(Color.WHITE)

        val btnTitleView: TextView? = guideView?.findViewById(R.id.task_go_btn_txt)
        btnTitleView?.setTextColor(Color.WHITE)

        val btnBgView: ImageView? = guideView?.findViewById(R.id.task_go_btn_bg)
        btnBgView?.setImageResource(R.drawable.app_task_guide_go_btn2)
    }


    /**
     * Returns 0 when the bar is GONE or INVISIBLE, otherwise its laid-out height, which is also 0
     * before the first layout.
     */
    fun getViewHeight(): Int
    {
        return if (guideView == null || this.visibility != VISIBLE) 0 else guideView!!.height
    }

    private fun onIconClick(view: View)
    {
    }
}
