/*
 * Shows recommended rooms in a two-column grid, filling it from a file cache or a bundled asset
 * first and then from RoomApi page by page. refreshData runs CacheFillTask, then InitialLoadTask,
 * then ResultCallback, which passes the Message to handleResult and may start a background refetch
 * of page 1. Paging goes through updateFooter or the footer text into requestPage, whose
 * LoadMoreTask result also ends in handleResult. The inherited requestDataing flag acts as an idle
 * gate: a request clears it, and handleResult or a cancelled callback sets it again. hasMore and
 * currentPage decide whether, and which, next page the footer asks for.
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
import app.talent.widget.GridSpacingDecoration
import app.task.WeakAsyncTask
import app.util2.AppLog
import app.util2.AppUtils
import app.util2.DataCacheUtil
import app.util2.SongFileUtils
import api.RoomApi
import com.app.hero.ui.R
import com.app.hero.ui.context.HeroApplication
import com.app.hero.ui.context.ScreenAdapter

class LiveRecommendView(context: Context?) :
    LiveRoomBaseView(context!!), View.OnClickListener {

    private var roomList: ArrayList<SongDetail?>? = null
    private var adapter: RoomListAdapter2? = null
    private var footerView: View? = null
    private var loadFinishText: TextView? = null
    private var loadMoreText: TextView? = null
    private var loadMoreLayout: LinearLayout? = null
    /**
     * 1 means more pages may exist; loadMoreMessage sets it to 0 after a short or null page, and a
     * fresh first page sets it back to 1.
     */
    private var hasMore = 1
    /**
     * The last page merged into roomList; handleResult sets it to 1 on a first-page load and to
     * msg.arg1 after a successful append.
     */
    private var currentPage = 1

    override fun onPageShow(type: Int) {
        super.onPageShow(type)
        // Reloads only while the view is alive, no request is in flight, and nothing has been
        // shown yet, so revisiting a filled page does no work.
        if (!fragmentFinish && requestDataing &&
            (roomList == null || roomList?.size ?: 0 <= 0)
        ) {
            HeroApplication.postDelayedToMainThread({ refreshData(false) }, 250)
        }
    }

    override fun onLoadEnd(type: Int) {
        super.onLoadEnd(type)
        updateFooter()
    }

    override fun onRefresh() {
        super.onRefresh()
        // A pull-to-refresh forces a reload with isUpdate true after 200 ms, so ResultCallback
        // refetches page 1 even when the cache is fresh.
        HeroApplication.postDelayedToMainThread({
            if (!fragmentFinish) {
                refreshData(true)
            }
        }, 200)
    }

    private fun refreshData(isUpdate: Boolean) {
        // Cached rows are shown first, the initial load runs, and the callback both renders the
        // result and may refresh a stale cache.
        WeakAsyncTask.AsyncFactory.create<LiveRecommendView, Message>(this)
            .setPreExecute(CacheFillTask())
            .setAsyncExec(InitialLoadTask())
            .setDoneCallback(ResultCallback(isUpdate))
            .start()
    }

    fun updateFooter() {
        // With more pages available, the footer shows its loading layout and asks for currentPage
        // + 1; requestPage drops the call while another request is running.
        if (hasMore == 1) {
            loadMoreLayout?.visibility = View.VISIBLE
            loadMoreText?.visibility = View.GONE
            requestPage(currentPage + 1)
        } else if (footerView != null && footerView?.visibility != View.GONE) {
            footerView?.visibility = View.GONE
            loadMoreLayout?.visibility = View.GONE
            loadMoreText?.visibility = View.GONE
            loadFinishText?.visibility = View.GONE
            adapter?.notifyDataSetChanged()
        }
    }

    private fun requestPage(loadPage: Int) {
        // Returns when a request is already running, so a page is never fetched twice at the same
        // time.
        if (!requestDataing) {
            return
        }
        requestDataing = false
        WeakAsyncTask.AsyncFactory.create<LiveRecommendView, Message>(this)
            .setAsyncExec(LoadMoreTask(loadPage))
            .setDoneCallback(object : BiCallback<LiveRecommendView, Message?> {
                override fun accept(view: LiveRecommendView, result: Message?) {
                    // The view is gone, so the result is dropped but the gate is reopened;
                    // otherwise handleResult reopens it.
                    if (view.fragmentFinish) {
                        requestDataing = true
                    } else {
                        view.handleResult(result)
                    }
                }
            })
            .start()
    }

    private fun initView() {
        // Without rootLayout the grid is never set up and adapter stays null, so every later
        // adapter?. call does nothing.
        if (rootLayout == null) {
            return
        }
        rootLayout?.findViewById<RelativeLayout>(R.id.otherLayout)?.visibility = View.GONE
        val ctx = context
        val manager = GridLayoutManager(ctx, 2)
        var spaceWeight = AppUtils.dpToPxWithContext(ctx, 20f)
        // Splits the width left over by two 157dp cells and a 20dp gap into four margins; at 1080
        // px wide and 3 px per dp, (1080 - 471 * 2 - 60) / 4 gives 19 px.
        var caculateWidth = (ScreenAdapter.screenWidth -
                AppUtils.dpToPxWithContext(ctx, 157f) * 2 - spaceWeight) / 4
        if (caculateWidth <= 0) {
            caculateWidth = 0
        }
        mRecyclerView?.addItemDecoration(GridSpacingDecoration(caculateWidth, spaceWeight))
        manager.setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // Header and footer rows take both columns so they span the grid; every room cell
                // takes one.
                return if (adapter?.isFooterPosition(position) == true ||
                    adapter?.isHeaderPosition(position) == true
                ) {
                    2
                } else {
                    1
                }
            }
        })
        manager.spanSizeLookup.invalidateSpanIndexCache()
        mRecyclerView?.layoutManager = manager
        // The adapter must exist before initFooterView, which hands the footer to it.
        adapter = RoomListAdapter2(context)
        initFooterView()
        mRecyclerView?.adapter = adapter
        mRecyclerView?.scrollY = 0
    }


    private fun initFooterView() {
        val inflater = LayoutInflater.from(activity)
        footerView = inflater.inflate(R.layout.footer_more_view, null)
        loadMoreLayout = (footerView as? LinearLayout)?.findViewById<View>(R.id.moreLayout) as LinearLayout
        loadMoreLayout?.visibility = View.VISIBLE
        loadMoreText = footerView?.findViewById<View>(R.id.moreTxt) as TextView
        loadFinishText = footerView?.findViewById<View>(R.id.loadFinish) as TextView
        loadMoreText?.setOnClickListener(this)
        adapter?.setFooterView(footerView)
    }

    override fun onClick(v: View?) {
        if (v?.id == R.id.moreTxt) {
            loadMoreText?.visibility = View.GONE
            // With rows already shown this asks for the next page; with none it retries
            // currentPage.
            requestPage(if ((roomList?.size ?: 0) > 0) currentPage + 1 else currentPage)
        }
    }


    /***
     * 加载更多
     */
    private fun loadMoreMessage(loadPage: Int): Message {
        val message = Message.obtain()
        message.what = -1000
        message.arg1 = loadPage
        try {
            val list = fetchPage(loadPage)
            message.what = LOAD_MORE_DATA_SUCC
            message.obj = list
            // A null page, or one shorter than AppUtils.textSizeSmall (the count passed with each
            // request), marks the end of the list.
            if (list == null || list.size < AppUtils.textSizeSmall) {
                hasMore = 0
            }
        } catch (e: Exception) {
            // Failure keeps arg1 but reports LOAD_MORE_DATA_FAIL, which brings back the tappable
            // retry text.
            message.what = LOAD_MORE_DATA_FAIL
        }
        return message
    }

    /***
     * 加载下一也通过Hanlder设置
     */
    private fun handleResult(msg: Message?) {
        if (msg == null) {
            return
        }
        // Any non-null result reopens the request gate, including failures.
        requestDataing = true
        if (msg.what == LOAD_DATA_SUCC) {
            val tempList = msg.obj as java.util.ArrayList<SongDetail?>
            // A first page replaces the whole list and resets paging, so later appends start again
            // from page 2.
            currentPage = 1
            hasMore = 1
            roomList = tempList
            setAdapter(tempList)
            // With 20 rows or fewer the grid may not fill the screen, so the tappable text is
            // shown instead of the auto-loading layout.
            if (tempList.size <= 20) {
                loadMoreText?.visibility = View.VISIBLE
                loadMoreLayout?.visibility = View.GONE
            }
        } else if (msg.what == LOAD_DATA_FAIL) {
            // On network failure the cache or bundled asset still fills the grid; if that is empty
            // too, the retry text appears.
            val fristPageFromCach = fristPageFromCach
            if (fristPageFromCach != null && fristPageFromCach.size > 0) {
                roomList = fristPageFromCach
                setAdapter(fristPageFromCach)
            } else {
                loadMoreText?.visibility = View.VISIBLE
                loadMoreLayout?.visibility = View.GONE
            }
        } else if (msg.what == LOAD_MORE_DATA_SUCC) {
            val tempList = if (msg.obj != null) msg.obj as ArrayList<SongDetail?> else null
            // An empty next page ends paging in the footer without touching roomList or
            // currentPage.
            if (tempList == null || tempList.size <= 0) {
                loadMoreText?.visibility = View.GONE
                loadMoreLayout?.visibility = View.GONE
                return
            }
            if (roomList == null) {
                roomList = ArrayList()
            }
            roomList?.addAll(tempList)
            // currentPage advances only after the rows are merged, so a failed page is requested
            // again next time.
            currentPage = msg.arg1
            setAdapter(roomList)
        } else if (msg.what == LOAD_MORE_DATA_FAIL) {
            loadMoreText?.visibility = View.VISIBLE
            loadMoreLayout?.visibility = View.GONE
        }
    }


    private val fristPageFromCach: ArrayList<SongDetail?>?
        private get() {
            var list: ArrayList<SongDetail?>? = null
            // Creates the shared RoomApi on first use, as fetchPage does.
            if (manager == null) {
                manager = RoomApi()
            }
            val cachePath: String = DataCacheUtil.resolvePath("/room/room_recomm")
            // No cache file falls back to the bundled "room_public" asset; a file older than
            // 300000 ms (five minutes) gives null, so the caller goes to the network.
            if (!DataCacheUtil.fileExistsAtPath(cachePath)) {
                val data = SongFileUtils.readAssetText("room_public")
                list = manager?.parseRecommRooms(data)
            } else if (!DataCacheUtil.isExpired(cachePath, 300000L)) {
                val jsonData = DataCacheUtil.readText(cachePath)
                list = manager?.parseRecommRooms(jsonData)
            }
            return list
        }

    fun setAdapter(roomInfos: ArrayList<SongDetail?>?) {
        if (roomInfos == null) {
            return
        }
        adapter?.setRoomList(roomInfos)
        adapter?.notifyDataSetChanged()
    }

    private fun handleLoadInitial(): Message {
        val message = Message.obtain()
        message.what = -1000
        val fristPageFromCach = fristPageFromCach
        // A usable cache answers the initial load without any network call.
        if (fristPageFromCach != null && fristPageFromCach.size > 0) {
            message.what = LOAD_DATA_SUCC
            message.obj = fristPageFromCach
        } else {
            try {
                AppLog.getInstance()
                    .logDebug("没拿到缓存访问网络")
                val result = fetchPage(1)
                // Any non-null list, even an empty one, counts as success; only null or an
                // exception reports LOAD_DATA_FAIL.
                if (result != null && result.size >= 0) {
                    message.what = LOAD_DATA_SUCC
                    message.obj = result
                } else {
                    message.what = LOAD_DATA_FAIL
                }
            } catch (e: Exception) {
                message.what = LOAD_DATA_FAIL
            }
        }
        return message
    }

    private fun fetchPage(page: Int): ArrayList<SongDetail?>? {
        if (manager == null) {
            manager = RoomApi()
        }
        val data = manager?.getRecommRooms(page, AppUtils.textSizeSmall)
        return data
    }

    /**
     * 缓存过期或 isUpdate 为 true 时，在后台线程重新请求第一页
     */
    private fun refreshIfExpired(isUpdate: Boolean) {
        // Age of the cache file in milliseconds; a refetch is skipped when it is younger than
        // DUE_MILL and the caller did not force one.
        val timeInterval = (System.currentTimeMillis() - DataCacheUtil.getLastModified(
            DataCacheUtil.resolvePath(
                "/room/room_recomm"
            )
        ))
        if ((timeInterval < DUE_MILL) && !isUpdate) {
            return
        }
        val thread = object : Thread() {
            override fun run() {
                var posted = false
                try {
                    // Closes the gate for the duration of the fetch, so paging requests are
                    // ignored meanwhile.
                    requestDataing = false
                    val result = fetchPage(1)
                    // The result is posted only if the gate is still closed after the fetch and
                    // the list is on its first page or the refresh was forced, so appended pages
                    // are not wiped.
                    if (result != null && result.size >= 0 && !requestDataing) {
                        if (currentPage == 1 || isUpdate) {
                            val msg = Message.obtain()
                            msg.what = LOAD_DATA_SUCC
                            msg.obj = result
                            handler.sendMessage(msg)
                            posted = true
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    // When nothing was posted, the gate is reopened here; otherwise handleResult
                    // reopens it on the handler's thread.
                    if (!posted) {
                        requestDataing = true
                    }
                }
            }
        }
        thread.start()
    }

    /**
     * Handler() binds to the Looper of the thread that builds this view, so handleResult runs
     * there rather than on the fetch thread.
     */
    private val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            if (!fragmentFinish) {
                handleResult(msg)
            }
        }
    }

    /**
     * Runs as the async step of requestPage; its Message carries the page in arg1.
     */
    internal class LoadMoreTask(private val page: Int) :
        Transformer<LiveRecommendView, Message> {
        override fun apply(view: LiveRecommendView): Message {
            return view.loadMoreMessage(page)
        }
    }

    internal class CacheFillTask : Consumer<LiveRecommendView> {
        /**
         * Puts cached or bundled rows on screen before the initial load completes.
         */
        override fun accept(view: LiveRecommendView) {
            val cached = view.fristPageFromCach
            if (cached != null && cached.size > 0) {
                view.setAdapter(cached)
            }
        }
    }

    internal class InitialLoadTask :
        Transformer<LiveRecommendView, Message> {
        override fun apply(view: LiveRecommendView): Message {
            return view.handleLoadInitial()
        }
    }

    internal class ResultCallback(private val isUpdate: Boolean) :
        BiCallback<LiveRecommendView, Message?> {
        override fun accept(view: LiveRecommendView, result: Message?) {
            // A finished view skips both rendering and the refetch.
            if (view.fragmentFinish) {
                return
            }
            view.handleResult(result)
            // Runs after handleResult has reopened the gate, since the refetch thread closes it
            // again.
            view.refreshIfExpired(isUpdate)
        }
    }

    init {
        initView()
    }
}
