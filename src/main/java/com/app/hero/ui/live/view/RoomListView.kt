/*
 * Shows a two-column grid of SongDetail room entries with a load-more footer. The first page comes
 * from cache, the bundled asset or the network, and later pages come from the network. Loads the
 * view starts itself go through startLoad, which pairs a page code with three callbacks: negative
 * codes mean the first page (-1 forced refresh, -2 normal load) and positive codes a further page.
 * Results arrive as Messages in dispatchResult, either from the async task's done callback or
 * through handler from a background cache-refresh thread. requestDataing is true when idle:
 * requestPage clears it, dispatchResult sets it again, and page, hasMore and roomInfos track what
 * is shown.
 */
package com.app.hero.ui.live.view

import android.content.Context
import android.os.Handler
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import app.async.function.BiCallback
import app.async.function.Consumer
import app.async.function.Transformer
import app.emoji.bean.SongDetail
import app.live.lottery.RoomListAdapter2
import app.task.WeakAsyncTask
import app.talent.widget.GridSpacingDecoration
import app.util2.AppLog
import app.util2.AppUtils
import app.util2.DataCacheUtil
import app.util2.SongFileUtils
import api.RoomApi
import com.app.hero.ui.R
import com.app.hero.ui.context.HeroApplication
import com.app.hero.ui.context.ScreenAdapter

/**
 * Loads start 200 ms after construction and after a refresh request, and every result is dropped
 * once fragmentFinish is true.
 */
class RoomListView(context: Context?) : LiveRoomBaseView(context!!), View.OnClickListener {
    private var roomAdapter: RoomListAdapter2? = null
    private var footerView: View? = null
    private var moreLayout: LinearLayout? = null
    private var moreTxt: TextView? = null
    private var loadFinishTxt: TextView? = null
    /**
     * Holds the shown entries; it is replaced on a first-page success and appended to on each
     * further page.
     */
    private val roomInfos: ArrayList<SongDetail?>? = ArrayList<SongDetail?>()
    /**
     * 1 while more pages may exist. It drops to 0 once a null or short page arrives or the first
     * entry is not downloaded, and setAdapter and onLoadMore hide the footer at 0.
     */
    private var hasMore = 1
    /**
     * Number of the last page appended; it is reset to 1 on each first-page success, so the next
     * request asks for page + 1.
     */
    private var page = 1
    /**
     * Created with no Looper argument, so messages are handled on the thread that builds the view;
     * fetchInBackground uses it to pass its worker-thread result to dispatchResult.
     */
    private val handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            if (!fragmentFinish) dispatchResult(msg)
        }
    }

    init {
        initViews()
        // Deferred 200 ms on the main thread; postLoadDelayed then skips the load if the fragment
        // has already finished.
        HeroApplication.postDelayedToMainThread({ this.postLoadDelayed() }, 200)
    }

    private fun initViews() {
        // Without a root layout nothing is set up, which leaves roomAdapter and the footer views
        // null.
        if (this.rootLayout == null) {
            return
        }
        val root = this.rootLayout
        val otherLayout = root!!.findViewById<RelativeLayout>(R.id.otherLayout)
        otherLayout.visibility = View.GONE
        val gridLayoutManager = GridLayoutManager(this.context, 2)
        val margin = AppUtils.dpToPxWithContext(this.context, 20f)
        // Leftover width beside two 157dp cards and the 20dp margin. For example, on a 1080 px
        // screen at density 3 this is 1080 - 471*2 - 60 = 78 px, and the division below gives 19
        // px.
        var spaceW: Int =
            ScreenAdapter.screenWidth - AppUtils.dpToPxWithContext(this.context, 157f) * 2 - margin
        // Divided by 2 columns plus 2. A negative result, from a screen narrower than two cards
        // plus the margin, is clamped to 0.
        spaceW = spaceW / (2 + 2)
        if (spaceW <= 0) {
            spaceW = 0
        }
        val decor = GridSpacingDecoration(spaceW, margin)
        this.mRecyclerView!!.addItemDecoration(decor)
        gridLayoutManager.setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
            /**
             * Returns the span size for the given adapter position.
             *
             * @param adapterPosition The position in the adapter
             * @return The number of span occupied by the item at the provided position
             */
            override fun getSpanSize(adapterPosition: Int): Int {
                // Footer and header rows take both spans so they fill a whole row, and every room
                // card takes one. The lookup is read only during layout, after roomAdapter is
                // assigned below.
                val isFooter = roomAdapter!!.isFooterPosition(adapterPosition)
                return if (isFooter || roomAdapter!!.isHeaderPosition(adapterPosition)) {
                    2
                } else {
                    1
                }
            }
        })
        gridLayoutManager.spanSizeLookup.invalidateSpanIndexCache()
        this.mRecyclerView!!.setLayoutManager(gridLayoutManager)
        roomAdapter = RoomListAdapter2(this.context)
        // Must run after roomAdapter is created, because initFooter hands the footer to it.
        this.initFooter()
        this.mRecyclerView!!.setAdapter(this.roomAdapter)
    }

    private fun initFooter() {
        val inflater = LayoutInflater.from(this.activity)
        val footerView = inflater.inflate(R.layout.footer_more_view, null)
        this.footerView = footerView
        this.moreLayout = this.footerView!!.findViewById<LinearLayout?>(R.id.moreLayout)
        // moreLayout is shown while a next page is requested and moreTxt after a load fails;
        // tapping moreTxt requests again through onClick.
        this.moreLayout!!.visibility = View.VISIBLE
        moreTxt = this.footerView!!.findViewById<TextView?>(R.id.moreTxt) as TextView?
        loadFinishTxt = this.footerView!!.findViewById<TextView?>(R.id.loadFinish) as TextView?
        moreTxt!!.setOnClickListener(this)
        roomAdapter!!.setFooterView(footerView)
    }

    private fun requestPage(page: Int) {
        // Ignores the call while requestDataing is false, so repeated scroll-end or tap events
        // start at most one page load at a time.
        if (!this.requestDataing) {
            return
        }
        // dispatchResult sets this back to true when the request's result is handled.
        this.requestDataing = false
        startLoad(page)
    }


    private fun dispatchResult(msg: Message?) {
        // Requests are re-armed before anything else, so even a null or unhandled message leaves
        // the view able to load again.
        this.requestDataing = true
        AppLog.logKlog("msg.what:" + msg?.what + " np:" + hasMore)
        if (msg == null) {
            return
        }

        if (msg.what == LOAD_DATA_SUCC) {
            val roomList = msg.obj as ArrayList<SongDetail?>?
            page = 1
            roomInfos!!.clear()
            roomInfos.addAll(roomList!!)
            // hasMore follows the first entry's isDownloaded flag: it is 1 only if the list is
            // non-empty and that flag is set, and 0 otherwise.
            hasMore = if (roomInfos.size > 0 && roomInfos.get(0)!!.isDownloaded) {
                1
            } else {
                0
            }
            this.setAdapter(roomList)
        } else if (msg.what == LOAD_DATA_FAIL) {
            // On a first-page failure the cached or bundled list is shown instead; the retry text
            // appears only when that parse gives null.
            val roomInfos = getFristPageFromCach()
            if (roomInfos != null && roomInfos.size >= 0) {
                this.setAdapter(roomInfos)
            } else {
                moreTxt!!.visibility = View.VISIBLE
                moreLayout!!.visibility = View.GONE
            }
        } else if (msg.what == LOAD_MORE_DATA_SUCC) {
            var info: ArrayList<SongDetail?>? = null
            val obj = msg.obj
            if (obj != null) info = obj as ArrayList<SongDetail?>?
            if (info == null) return
            roomInfos!!.addAll(info)
            // page advances only after the rows are appended. For example, after page 1 and one
            // success it is 2, and the next request asks for 3.
            page++
            this.setAdapter(roomInfos)
        } else if (msg.what == LOAD_MORE_DATA_FAIL) {
            moreTxt!!.visibility = View.VISIBLE
            moreLayout!!.visibility = View.GONE
        }
    }

    private fun refreshDelayed() {
        if (this.fragmentFinish) return
        // true makes startLoad use code -1, which later makes refreshCache fetch regardless of the
        // cache's age.
        loadData(true)
    }

    override fun onPageShow(position: Int) {
        super.onPageShow(position)
        if (this.fragmentFinish) return
        // Reloads only when no request is pending; requestDataing false means one is in flight.
        if (!this.requestDataing) {
            return
        }
        loadData(false)
    }

    override fun onLoadEnd(position: Int) {
        super.onLoadEnd(position)
        this.onLoadMore()
    }

    override fun onRefresh() {
        super.onRefresh()
        HeroApplication.postDelayedToMainThread({ this.refreshDelayed() }, 200)
    }


    private fun loadData(update: Boolean) {
        // A negative page requests the first page
        val requestCode = if (update) -1 else -2
        // -1 marks a forced refresh and -2 a plain load, and PageResultCallback turns -1 into
        // refreshCache(true). Neither code clears requestDataing.
        this.startLoad(requestCode)
    }

    private fun startLoad(page: Int) {
        // Runs CacheLoadCallback as the pre-execute step, PageSource as the work that produces a
        // Message, and PageResultCallback with that Message. Each step receives this view back as
        // its container.
        WeakAsyncTask.AsyncFactory.create<RoomListView, Message>(this)
            .setPreExecute(CacheLoadCallback(page))
            .setAsyncExec(PageSource(page))
            .setDoneCallback(PageResultCallback(page))
            .start()
    }


    private fun refreshCache(update: Boolean) {
        val lastUpModified = DataCacheUtil.getLastModified("/room/room_public")
        // has is true when the cache was modified less than DUE_MILL ms ago; a fresh cache skips
        // the fetch unless update is set.
        val has = (System.currentTimeMillis() - lastUpModified < this.DUE_MILL)
        if (has && !update) {
            AppLog.getInstance().logDebug("文件未过期直接返回")
            return
        }
        AppLog.getInstance().logDebug("更新缓存文件")
        // The fetch runs on its own thread, so its result comes back through handler instead of
        // touching views directly.
        Thread(Runnable { this.fetchInBackground(update) }).start()
    }

    private fun fetchInBackground(update: Boolean) {
        try {
            // Cleared so that a dispatchResult running during the fetch sets it true again. The
            // check below reads that as newer data having arrived.
            this.requestDataing = false
            val rooms = fetchRoomPage(1)
            if (rooms == null || rooms.size < 0) {
                this.requestDataing = true
                return
            }

            // The fresh page is posted only while requestDataing is false, and without update
            // only while still on page 1, so appended pages are not overwritten.
            if (this.requestDataing || (page != 1 && !update)) {
                this.requestDataing = true
                return
            }
            val msg = Message.obtain()
            msg.what = LOAD_DATA_SUCC
            msg.obj = rooms
            handler.sendMessage(msg)
        } catch (e: Exception) {
            // Any fetch error restores requestDataing so that later loads are not blocked.
            this.requestDataing = true
            e.printStackTrace()
        }
    }


    private fun getFristPageFromCach(): ArrayList<SongDetail?>? {
        // The RoomApi is created lazily by whichever of this method or fetchRoomPage runs first.
        if (this.manager == null) {
            this.manager = RoomApi()
        }
        // The cached text is preferred, and the bundled asset is read only when readText gives
        // null. A null from parseSysRoomList counts as no cached page.
        val content = DataCacheUtil.readText("/room/room_public")
        var json = content
        if (json == null) {
            json = SongFileUtils.readAssetText("room_public")
        }
        return this.manager!!.parseSysRoomList(json)
    }

    private fun postLoadDelayed() {
        if (this.fragmentFinish) return
        loadData(false)
    }

    private fun buildFirstPageMessage(): Message {
        val msg = Message.obtain()
        msg.what = -1000
        val roomInfos = getFristPageFromCach()
        // A parsed cache or asset page is returned as success without touching the network; the
        // fetch below runs only when parsing gave null.
        if (roomInfos != null && roomInfos.size >= 0) {
            msg.what = LOAD_DATA_SUCC
            msg.obj = roomInfos
            return msg
        }
        try {
            AppLog.getInstance().logDebug("没拿到缓存访问网络")
            val rooms = fetchRoomPage(1)
            if (rooms == null || rooms.size < 0) {
                msg.what = LOAD_DATA_FAIL
            } else {
                msg.what = LOAD_DATA_SUCC
                msg.obj = rooms
            }
        } catch (e: Exception) {
            // Both a null page and an exception give LOAD_DATA_FAIL, which dispatchResult answers
            // by reading the cache again.
            msg.what = LOAD_DATA_FAIL
        }
        return msg
    }

    private fun buildMorePageMessage(page: Int): Message {
        val msg = Message.obtain()
        msg.what = -1000
        try {
            val rooms = fetchRoomPage(page)
            msg.what = LOAD_MORE_DATA_SUCC
            msg.obj = rooms
            // AppUtils.textSizeSmall is also the page size passed to getSysRooms, so a null page
            // or one shorter than that is taken as the last, and hasMore drops to 0.
            if (rooms == null || rooms.size < AppUtils.textSizeSmall) {
                hasMore = 0
            }
        } catch (e: Exception) {
            // A failure reports LOAD_MORE_DATA_FAIL and leaves hasMore unchanged, so a retry can
            // follow.
            msg.what = LOAD_MORE_DATA_FAIL
        }
        return msg
    }

    @Throws(Exception::class)
    private fun fetchRoomPage(page: Int): ArrayList<SongDetail?>? {
        if (this.manager == null) {
            this.manager = RoomApi()
        }
        return this.manager!!.getSysRooms(page, AppUtils.textSizeSmall)
    }

    fun onLoadMore() {
        // With more pages available, this shows the loading footer and asks for the next page;
        // requestPage ignores the call if one is pending.
        if (hasMore == 1) {
            moreLayout!!.visibility = View.VISIBLE
            moreTxt!!.visibility = View.GONE
            this.requestPage(this.page + 1)
        } else {
            if (this.footerView == null) return
            // Once hasMore is 0 the footer is hidden a single time, and later calls return here
            // without notifying the adapter again.
            if (footerView!!.visibility == View.GONE) return
            footerView!!.visibility = View.GONE
            moreLayout!!.visibility = View.GONE
            moreTxt!!.visibility = View.GONE
            loadFinishTxt!!.visibility = View.GONE
            roomAdapter!!.notifyDataSetChanged()
        }
    }

    override fun onClick(v: View?) {
        if (v!!.id == R.id.moreTxt) {
            moreTxt!!.visibility = View.GONE
            // Asks for page + 1 if rows are already shown, otherwise for page itself. For example,
            // an empty list at page 1 retries page 1, which as a positive code goes through the
            // more-page path and appends.
            val morePage = if (roomInfos != null && roomInfos.size > 0) page + 1 else page
            this.requestPage(morePage)
        }
    }

    fun setAdapter(infos: ArrayList<SongDetail?>?) {
        if (infos == null) return
        val roomAdapter = roomAdapter ?: return
        roomAdapter.setRoomList(infos)
        roomAdapter.notifyDataSetChanged()
        // At hasMore 0 the loading and retry texts stay hidden, so the list ends with no footer
        // prompt.
        if (hasMore == 0) {
            if (moreTxt != null) moreTxt!!.visibility = View.GONE
            if (moreLayout != null) moreLayout!!.visibility = View.GONE
        }
    }

    private class CacheLoadCallback(private val loadPage: Int) : Consumer<RoomListView> {
        override fun accept(container: RoomListView) {
            // Only first-page loads show the cached list up front, before the async work
            // completes.
            if (loadPage < 0) {
                val roomInfos = container.getFristPageFromCach()
                if (roomInfos != null && roomInfos.size >= 0) {
                    container.setAdapter(roomInfos)
                }
            }
        }
    }

    private class PageSource(private val loadPage: Int) :
        Transformer<RoomListView, Message> {
        override fun apply(container: RoomListView): Message {
            // A negative code builds a first-page message from cache or network; a positive code
            // fetches that page number.
            return if (loadPage < 0) {
                container.buildFirstPageMessage()
            } else {
                container.buildMorePageMessage(loadPage)
            }
        }
    }

    private class PageResultCallback(private val loadPage: Int) :
        BiCallback<RoomListView, Message?> {
        override fun accept(container: RoomListView, msg: Message?) {
            // Results that arrive after the fragment finished are dropped, and requestDataing is
            // not restored for them.
            if (container.fragmentFinish) return

            if (loadPage < 0) {
                container.dispatchResult(msg)
                // After a first-page result, the cache may be refreshed in the background. update
                // is true only for code -1 from onRefresh, which fetches even when the cache is
                // still fresh.
                container.refreshCache(loadPage == -1)
            } else {
                container.dispatchResult(msg)
            }
        }
    }
}
