/*
 * Serves as the base for room list pages: inflates the shared layout into this RelativeLayout,
 * finds its RecyclerView, and holds the request state flags that subclasses and their async
 * helpers read and write. The page lifecycle hooks do nothing here and are overridden as needed.
 */
package com.app.hero.ui.live.view

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout

import androidx.recyclerview.widget.RecyclerView

import com.app.hero.ui.R

import api.RoomApi

open class LiveRoomBaseView : RelativeLayout {

    protected var activity: Activity? = null
    protected var rootLayout: View? = null
    protected var mRecyclerView: RecyclerView? = null

    /**
     * Result codes 0 to 3 are shared with subclasses, which must pick other values for their own
     * codes, as the clear codes 4 and 5 do.
     */
    protected var LOAD_DATA_SUCC = 0
        private set
    protected val LOAD_DATA_FAIL = 1
    protected val LOAD_MORE_DATA_SUCC = 2
    protected val LOAD_MORE_DATA_FAIL = 3

    /**
     * Once true, MessageDispatcher drops results and no first-page requests are posted.
     */
    var fragmentFinish = false
    /**
     * True means no paging request is outstanding.
     */
    var requestDataing = true
    var manager: RoomApi? = null
    val DUE_MILL = 30 * 1000L

    constructor(context: Context) : super(context) { initLayout(context) }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) { initLayout(context) }

    private fun initLayout(context: Context) {
        activity = context as? Activity
        fragmentFinish = false
        requestDataing = true
        manager = RoomApi()
        // Inflating into a non-null root returns that root, so rootLayout is this view itself, and
        // the next lines set its own layout params.
        rootLayout = View.inflate(context, R.layout.ktlive_room_viewpager_item_layout, this) as RelativeLayout
        val paramsRL = RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        rootLayout!!.layoutParams = paramsRL
        mRecyclerView = rootLayout!!.findViewById(R.id.mRecyclerView) as RecyclerView?
    }

    open fun onPageShow(type: Int) {}

    open fun onLoadEnd(type: Int) {}

    open fun onRefresh() {}

    /** Called when the owning fragment resumes while this page is the current one. */
    open fun onPageResume() {}
}
