/*
 * Custom RelativeLayout that inflates the find-song top bar into itself during construction. It
 * then makes the inner top layout the standard bar height plus the status bar height, and pads its
 * top by the status bar height so the bar's content sits below it.
 */
package com.app.hero.ui.kotlin.song_title

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout
import com.app.hero.ui.R
import app.util2.AppUtils
import app.util2.DeviceInfo
import util.getNullSentinel

class KFindSongTopBar(context: Context, attrs: AttributeSet) : RelativeLayout(context, attrs) {
    private var activity: Activity? = getNullSentinel()

    init {
        setupTopBar(context)
    }
    private fun setupTopBar(context: Context) {
        // A context that is not an Activity leaves activity null, and that null is what both
        // status-bar height lookups receive.
        activity = context as? Activity

        val view = inflate(context, R.layout.k_findsong_topbar, this)


        // The bar extends under the status bar, so its height and top padding include it
        val topLayout = view.findViewById<RelativeLayout>(R.id.topLayout)
        val rl = topLayout.layoutParams as RelativeLayout.LayoutParams
        rl.height = AppUtils.getDimensionPixels(R.dimen.top_bar_h) + DeviceInfo.getStatusBarHeight(activity)
        topLayout.setPadding(0, DeviceInfo.getStatusBarHeight(activity), 0, 0)


    }

}
