/*
 * Shows the current user's room entry history as a two-column grid, with paging and a
 * clear-history action. Every request goes through requestData, which builds a WeakAsyncTask.
 * ManagerInitializer prepares the RoomApi, MessageFactory calls one of the build*Message methods
 * to produce an android.os.Message, and MessageDispatcher hands that message to handleMessage
 * unless fragmentFinish is set. handleMessage then updates historyList, pageIndex and the footer
 * views. The inherited requestDataing flag is true while no paging request is outstanding; only
 * loadMore sets it to false, and handleMessage sets it back for every delivered result.
 */
package com.app.hero.ui.live.view

import android.widget.RelativeLayout

import androidx.recyclerview.widget.GridLayoutManager

import com.app.hero.ui.R
import com.app.hero.ui.context.HeroApplication
import com.app.hero.ui.context.ScreenAdapter
import com.app.hero.ui.live.LiveFootprintActivity

import api.RoomApi

import app.download2.AccountDbManager
import app.emoji.bean.SongDetail
import app.live.lottery.RoomListAdapter2
import app.talent.widget.GridSpacingDecoration
import app.task.WeakAsyncTask
import app.ui.dialog.RecordDialog
import app.util2.AppUtils
import app.util2.ToastDialogHelper

class KLiveHistoryGateView : LiveRoomBaseView, android.view.View.OnClickListener {

    /**
     * Besides the room items, holds the header and footer positions that the span lookup asks
     * about.
     */
    private var historyAdapter: RoomListAdapter2? = null

    private var footerView: android.view.View? = null
    private var moreLayout: android.widget.LinearLayout? = null
    private var moreTxt: android.widget.TextView? = null
    private var loadFinishTxt: android.widget.TextView? = null

    /**
     * Pages are appended in arrival order. A first-page result replaces the whole list, and a
     * clear empties it in place.
     */
    private var historyList: ArrayList<SongDetail?>? = null
    /**
     * Read once at construction and sent with every request; refreshLoginUserId brings it up to
     * date.
     */
    private var loginUserId: String? = null

    /**
     * Created on first use and reused for every later confirmation.
     */
    private var confirmDialog: RecordDialog? = null

    // Message codes for the clear-history request
    private val clearWhat = 4
    private val clearFailWhat = 5

    // 1 while further pages can be requested
    private var hasMore = 1
    /**
     * Number of the last page merged into historyList; the next-page request asks for pageIndex +
     * 1.
     */
    private var pageIndex = 1

    constructor(context: android.content.Context) : super(context) {
        initViews()
    }

    constructor(context: android.content.Context, attrs: android.util.AttributeSet?) : super(context, attrs) {
        initViews()
    }

    private fun initViews() {
        // rootLayout is filled in by the base constructor, which runs before this method.
        val root = rootLayout ?: return
        loginUserId = AccountDbManager.getInstance().currentUserId

        // The header shows otherLayout and the clear button and hides balconyLayout.
        root.findViewById<RelativeLayout>(R.id.otherLayout).visibility = android.view.View.VISIBLE
        root.findViewById<RelativeLayout>(R.id.balconyLayout).visibility = android.view.View.GONE
        root.findViewById<android.widget.TextView>(R.id.clearHistoyBtn).visibility = android.view.View.VISIBLE
        root.findViewById<android.widget.TextView>(R.id.clearHistoyBtn).setOnClickListener(this)

        val layoutManager = GridLayoutManager(context, 2)
        val RoomWidth = 157f
        val itemSpacing: Int = AppUtils.dpToPxWithContext(context, 20f)
        // Space left over when two room items share the screen width
        val totalWidth = (ScreenAdapter.screenWidth -
                AppUtils.dpToPxWithContext(context, RoomWidth) * 2 - itemSpacing) / 4
        // Screens too narrow for two items would give a negative margin, so it is clamped to 0.
        val width = 0.coerceAtLeast(totalWidth)
        val widthDp = AppUtils.dpToPxDisplay(context, width.toFloat())

        mRecyclerView!!.addItemDecoration(GridSpacingDecoration(
            widthDp, itemSpacing
        ))

        // Header and footer span both columns, so they sit on their own row; every room item takes
        // one column.
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return if (historyAdapter!!.isFooterPosition(position)
                    || historyAdapter!!.isHeaderPosition(position)) {
                    2
                } else 1
            }
        }
        // The lookup was just replaced, so any cached span indexes are dropped.
        layoutManager.spanSizeLookup.invalidateSpanIndexCache()
        mRecyclerView!!.layoutManager = layoutManager

        // The adapter has to exist before initFooter and before the first layout, because both
        // dereference historyAdapter with !!.
        historyAdapter = RoomListAdapter2(context)
        initFooter()

        mRecyclerView!!.adapter = historyAdapter

        // Scroll-triggered paging is wired only when the host is LiveFootprintActivity; in any
        // other host, paging comes from onLoadEnd or a tap on moreTxt.
        if (context is LiveFootprintActivity) {
            mRecyclerView!!.addOnScrollListener(object : androidx.recyclerview.widget.RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: androidx.recyclerview.widget.RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // Fires only on a downward scroll once layoutManager.findLastVisibleItemPosition() reaches the last
                    // adapter index, with more pages still available.
                    if (dy > 0 && historyAdapter != null
                        && historyAdapter!!.itemCount > 0
                        && layoutManager.findLastVisibleItemPosition() >= historyAdapter!!.itemCount - 1
                        && hasMore == 1) {
                        updateFooterState()
                    }
                }
            })
        }
    }

    private fun initFooter() {
        // Inflated without a parent; the adapter places it as the footer row.
        val inflater = android.view.LayoutInflater.from(activity)
        footerView = inflater.inflate(R.layout.footer_more_view, null)

        moreLayout = footerView!!.findViewById(R.id.moreLayout)
        moreLayout!!.visibility = android.view.View.VISIBLE
        moreTxt = footerView!!.findViewById(R.id.moreTxt)
        loadFinishTxt = footerView!!.findViewById(R.id.loadFinish)
        moreTxt!!.setOnClickListener(this)
        historyAdapter!!.setFooterView(footerView)
    }

    private fun loadMore() {
        // Another next-page request is still in flight, so this call does nothing.
        if (!requestDataing) return
        requestDataing = false
        requestData(1)
    }

    private fun handleMessage(msg: android.os.Message?) {
        // The gate reopens before anything else, so even a null result or a failure lets the next
        // page be requested.
        requestDataing = true
        if (msg == null) return

        if (msg.what == LOAD_DATA_SUCC) {
            @Suppress("UNCHECKED_CAST")
            val tempList = msg.obj as ArrayList<SongDetail?>?
            pageIndex = 1
            historyList = tempList

            // An empty or null first page shows the empty-state text in the footer instead of the
            // grid items.
            if (historyList == null || historyList!!.size <= 0) {
                historyAdapter?.setRoomList(historyList)
                historyAdapter?.notifyDataSetChanged()
                footerView!!.visibility = android.view.View.VISIBLE
                moreLayout!!.visibility = android.view.View.GONE
                moreTxt!!.visibility = android.view.View.GONE
                loadFinishTxt!!.visibility = android.view.View.VISIBLE
                loadFinishTxt!!.text = "空空如也~"
            } else {
                refreshAdapter()
            }

            // When no more pages remain, a non-empty list hides the footer entirely; an empty list
            // keeps the empty-state text.
            if (hasMore == 0 && footerView != null) {
                if (historyList != null && historyList!!.size > 0) {
                    if (footerView!!.visibility != android.view.View.GONE) {
                        footerView!!.visibility = android.view.View.GONE
                        moreLayout!!.visibility = android.view.View.GONE
                        moreTxt!!.visibility = android.view.View.GONE
                        loadFinishTxt!!.visibility = android.view.View.GONE
                    }
                    return
                }
                footerView!!.visibility = android.view.View.VISIBLE
                moreLayout!!.visibility = android.view.View.GONE
                moreTxt!!.visibility = android.view.View.GONE
                loadFinishTxt!!.visibility = android.view.View.VISIBLE
                loadFinishTxt!!.text = "空空如也~"
            }
        } else if (msg.what == LOAD_DATA_FAIL) {
            // The retry text appears only if nothing is shown yet; a failed reload leaves existing
            // items as they are.
            if (historyList == null || historyList!!.size <= 0) {
                moreTxt!!.visibility = android.view.View.VISIBLE
                moreLayout!!.visibility = android.view.View.GONE
            }
        } else if (msg.what == LOAD_MORE_DATA_SUCC) {
            @Suppress("UNCHECKED_CAST")
            val moreList = msg.obj as ArrayList<SongDetail>?
            if (moreList != null && moreList.size > 0) {
                if (historyList == null) {
                    historyList = ArrayList()
                }
                historyList!!.addAll(moreList)
                pageIndex++
                refreshAdapter()
            }
        } else if (msg.what == LOAD_MORE_DATA_FAIL) {
            moreTxt!!.visibility = android.view.View.VISIBLE
            moreLayout!!.visibility = android.view.View.GONE
        } else if (msg.what == clearWhat) {
            ToastDialogHelper.showSuccessToast("已清空")
            // The list is emptied in place, so the adapter receives the same, now empty, instance.
            if (historyAdapter != null) {
                historyList?.clear()
                historyAdapter!!.setRoomList(historyList)
                historyAdapter!!.notifyDataSetChanged()
            }
            pageIndex = 1
            footerView!!.visibility = android.view.View.VISIBLE
            moreLayout!!.visibility = android.view.View.GONE
            moreTxt!!.visibility = android.view.View.GONE
            loadFinishTxt!!.visibility = android.view.View.VISIBLE
            loadFinishTxt!!.text = "空空如也~"
        } else if (msg.what == clearFailWhat) {
            // Shows the server's message when it is non-blank; an exception or a blank message
            // falls back to the default text.
            val txt = (msg.obj as? String)?.takeIf { it.trim().isNotEmpty() } ?: "清空失败"
            ToastDialogHelper.showFailToast(txt)
        }
    }

    private fun showClearConfirm() {
        // Confirming closes the dialog and starts request type 2, the clear request.
        val contrl = object : RecordDialog.RecordDialogListener {
            override fun onCancel(isNeverTips: Boolean) {
                confirmDialog!!.dismiss()
            }
            override fun onConfirm() {
                confirmDialog!!.dismiss()
                requestData(2)
            }
        }
        if (confirmDialog == null) {
            confirmDialog = RecordDialog(context, contrl, 1)
        }
        confirmDialog!!.setEnsureText("确定")
        confirmDialog!!.setTipText("您确定清空K歌房历史记录吗？")
        confirmDialog!!.show()
    }

    // requestType 0: first page, 1: next page, 2: clear history
    private fun requestData(requestType: Int) {
        // The pre-execute step, the async step and the done callback all receive this view; the
        // request type selects the builder inside MessageFactory.
        WeakAsyncTask.AsyncFactory
            .create<KLiveHistoryGateView, android.os.Message>(this)
            .setPreExecute(ManagerInitializer(requestType))
            .setAsyncExec(MessageFactory(requestType))
            .setDoneCallback(MessageDispatcher())
            .start()
    }

    private fun buildClearMessage(): android.os.Message {
        val msg = android.os.Message.obtain()
        // Creates the RoomApi itself here, since ManagerInitializer only prepares it for request
        // type 0.
        if (manager == null) manager = RoomApi()
        try {
            val result = manager!!.deleteEnterHistory(loginUserId)
            // A code of 0 counts as success; any other code carries the server's message along for
            // the failure toast.
            if (result.code == 0) {
                msg.what = clearWhat
            } else {
                msg.what = clearFailWhat
                msg.obj = result.message
            }
        } catch (e: Exception) {
            msg.what = clearFailWhat
        }
        return msg
    }

    private fun buildFirstPageMessage(): android.os.Message {
        val msg = android.os.Message.obtain()
        msg.what = -1000
        try {
            // Uses the current pageIndex, which handleMessage resets to 1 when the result arrives.
            val data = manager!!.getEnterHistory(loginUserId, pageIndex)
            if (data != null) {
                // A response that reports success as false still delivers its songs, but it stops
                // further paging.
                if (!data.success) hasMore = 0
                msg.what = LOAD_DATA_SUCC
                msg.obj = data.songs
            } else {
                msg.what = LOAD_DATA_FAIL
            }
        } catch (e: Exception) {
            msg.what = LOAD_DATA_FAIL
        }
        return msg
    }

    private fun buildNextPageMessage(): android.os.Message {
        val msg = android.os.Message.obtain()
        msg.what = -1000
        try {
            // Example: with two pages merged, pageIndex is 2, so this asks for page 3; pageIndex
            // becomes 3 only if that page is non-empty.
            val data = manager!!.getEnterHistory(loginUserId, pageIndex + 1)
            if (data != null) {
                if (!data.success) hasMore = 0
                msg.what = LOAD_MORE_DATA_SUCC
                msg.obj = data.songs
            } else {
                msg.what = LOAD_MORE_DATA_FAIL
            }
        } catch (e: Exception) {
            msg.what = LOAD_MORE_DATA_FAIL
        } finally {
            // The gate reopens here only when MessageDispatcher will drop the result because
            // fragmentFinish is set. Otherwise handleMessage reopens it.
            if (fragmentFinish) requestDataing = true
        }
        return msg
    }

    fun updateFooterState() {
        // While pages remain, shows the loading layout and asks for the next page; loadMore
        // ignores the call if a request is already running.
        if (hasMore == 1) {
            moreLayout!!.visibility = android.view.View.VISIBLE
            moreTxt!!.visibility = android.view.View.GONE
            loadMore()
        } else if (footerView != null) {
            if (historyList != null && historyList!!.size > 0) {
                if (footerView!!.visibility != android.view.View.GONE) {
                    footerView!!.visibility = android.view.View.GONE
                    moreLayout!!.visibility = android.view.View.GONE
                    moreTxt!!.visibility = android.view.View.GONE
                    loadFinishTxt!!.visibility = android.view.View.GONE
                    // The footer row changed visibility, so the adapter re-binds it.
                    historyAdapter!!.notifyDataSetChanged()
                }
            } else {
                // Nothing is loaded, so the footer shows the empty-state text and paging restarts
                // at page 1.
                pageIndex = 1
                footerView!!.visibility = android.view.View.VISIBLE
                moreLayout!!.visibility = android.view.View.GONE
                moreTxt!!.visibility = android.view.View.GONE
                loadFinishTxt!!.visibility = android.view.View.VISIBLE
                loadFinishTxt!!.text = "空空如也~"
            }
        }
    }

    fun refreshLoginUserId() {
        val accountId = AccountDbManager.getInstance().currentUserId
        // The stored id follows the current account whenever the two differ.
        if (loginUserId != accountId) {
            loginUserId = accountId
        }
    }

    fun refreshAdapter() {
        // An empty list is not pushed here; callers that can produce one update the adapter
        // themselves.
        if (historyList != null && historyList!!.size > 0 && historyAdapter != null) {
            historyAdapter!!.setRoomList(historyList)
            historyAdapter!!.notifyDataSetChanged()
        }
    }

    override fun onPageShow(type: Int) {
        super.onPageShow(type)
        // The 250 ms delay posts the first-page request to the main thread. The gate and finish
        // flags are checked when it is posted, not when it runs.
        if (!fragmentFinish && requestDataing) {
            HeroApplication.postDelayedToMainThread({
                requestData(0)
            }, 250L)
        }
    }

    override fun onLoadEnd(type: Int) {
        super.onLoadEnd(type)
        // The end of a load event is treated as a request for the next page or a final footer
        // state.
        updateFooterState()
    }

    override fun onRefresh() {
        super.onRefresh()
        if (!fragmentFinish && requestDataing) {
            HeroApplication.postDelayedToMainThread({
                requestData(0)
            }, 250L)
        }
    }

    override fun onClick(v: android.view.View) {
        when (v.id) {
            R.id.clearHistoyBtn -> showClearConfirm()
            // Tapping the retry text hides it and retries the next page through the same gate.
            R.id.moreTxt -> {
                moreTxt!!.visibility = android.view.View.GONE
                historyList?.size
                loadMore()
            }
        }
    }

    /**
     * Give the helper classes access to the private message builders and to handleMessage.
     */
    companion object {
        fun obtainClearMessage(view: KLiveHistoryGateView): android.os.Message = view.buildClearMessage()
        fun obtainFirstPageMessage(view: KLiveHistoryGateView): android.os.Message = view.buildFirstPageMessage()
        fun obtainNextPageMessage(view: KLiveHistoryGateView): android.os.Message = view.buildNextPageMessage()
        fun dispatchMessage(view: KLiveHistoryGateView, msg: android.os.Message?) = view.handleMessage(msg)
    }
}
