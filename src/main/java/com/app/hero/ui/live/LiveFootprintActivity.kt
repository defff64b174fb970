/*
 * Swipe-back screen showing a footprint history view. onCreate sets the content layout, titles the
 * page and wires the optional back button. It then has the history view refresh its logged-in user
 * id before calling onPageShow with 3.
 */
package com.app.hero.ui.live

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.app.hero.ui.R
import com.app.hero.ui.context.SwipeBackActivity
import com.app.hero.ui.live.view.KLiveHistoryGateView

class LiveFootprintActivity : SwipeBackActivity() {

    private fun initViews() {
        val titleTextView = findViewById<TextView>(R.id.titleTV)
        titleTextView.text = "K歌房足迹"
        val topLeftLayout = findViewById<View>(R.id.topLeftLayout)
        // The back layout is shown and wired only when this content layout contains it.
        if (topLeftLayout != null) {
            topLeftLayout.visibility = View.VISIBLE
            topLeftLayout.setOnClickListener { finish() }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_live_foot_print)
        initViews()
        // The view lookup needs setContentView to have run first, and the user id is refreshed
        // before the page-shown call.
        val rootFootPrintView = findViewById<KLiveHistoryGateView>(R.id.rootFootPrintView)
        rootFootPrintView.refreshLoginUserId()
        rootFootPrintView.onPageShow(3)
    }
}
