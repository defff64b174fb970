/*
 * Song search screen. search() takes the typed name and starts a paged background query through
 * HostBgMusicManager, and the returned songs are appended to a SongListAdapter. loadData shares
 * pageIndex, loadingMore and requestSeq as the paging state across its pre-execute, background and
 * done steps. A per-request sequence number lets only the newest reply update the views. Reaching
 * the list's end, by scrolling or through the swipe layout's load-more callback, goes through
 * onLoadMore, which skips the call while a load is running. The reply's what code decides whether
 * more pages may be requested.
 */
package com.app.hero.ui.live.complement

import android.os.Bundle
import android.os.Message
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.async.function.BiCallback
import app.async.function.Consumer
import app.async.function.Transformer
import com.app.hero.ui.R
import com.app.hero.ui.context.SwipeBackActivity
import com.app.hero.ui.customview.CustomEditText
import com.app.hero.ui.customview.DrawableClickListener
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout
import com.aspsine.swipetoloadlayout.OnLoadMoreListener
import keyboard.KeyboardUtil
import app.live.lottery.SongListAdapter
import app.model2.MediaItem
import app.task.WeakAsyncTask
import app.util2.AppUtils
import app.util2.EditTextUtil
import app.util2.ToastDialogHelper
import app.gift3.DownloadManager
import app.gift3.HostBgMusicManager

class LiveHostBgQueryActivity : SwipeBackActivity(), OnLoadMoreListener {

    private var queryEdit: CustomEditText? = null
    private var swipeLayout: SwipeToLoadLayout? = null
    private var recyclerView: RecyclerView? = null
    private var adapter: SongListAdapter? = null
    /**
     * Zero-based count of pages already loaded; the request asks for pageIndex + 1.
     */
    private var pageIndex = 0
    /**
     * Set when a load starts and cleared when its current reply is handled, so onLoadMore cannot
     * start overlapping loads.
     */
    private var loadingMore = false
    /**
     * Incremented by every load; a reply is applied only if its captured value still matches.
     */
    private var requestSeq = 0
    private var keyword: String? = null
    private val downloadManager = DownloadManager()
    private var dataLoader = HostBgMusicManager()

    private fun hideKeyboard() {
        queryEdit?.let { KeyboardUtil.hideKeyboard(it, this) }
    }

    private fun clearResults() {
    }


    /**
     * A fresh search (more = false) resets paging and empties the adapter before requesting page
     * 1, while a load-more keeps the existing rows and page count.
     */
    private fun loadData(more: Boolean) {
        if (!more) {
            pageIndex = 0
            adapter?.clear()
        }
        loadingMore = true
        val seq = ++requestSeq
        WeakAsyncTask.AsyncFactory.create<LiveHostBgQueryActivity, Message>(this).setPreExecute(object : Consumer<LiveHostBgQueryActivity> {
            override fun accept(activity: LiveHostBgQueryActivity) {
                // With no rows yet, the adapter's own loading state is shown; otherwise the swipe
                // layout's load-more footer is used.
                if (adapter?.isEmpty()!!) {
                    adapter?.setLoading(true)
                } else {
                    swipeLayout?.setLoadingMore(true)
                }
            }
        }).setAsyncExec(object : Transformer<LiveHostBgQueryActivity, Message> {
            override fun apply(activity: LiveHostBgQueryActivity): Message? {
                var result: Message? = null
                try {
                    // A null keyword is sent as an empty string. Any exception is printed and
                    // leaves result null, so the done step still runs and clears the loading
                    // indicators.
                    dataLoader?.let { loader ->
                        result = loader.searchFirstPage(pageIndex + 1, keyword ?: "")
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                return result
            }
        }).setDoneCallback(object : BiCallback<LiveHostBgQueryActivity, Message?> {
            override fun accept(activity: LiveHostBgQueryActivity, result: Message?) {
                // Results that arrive after the activity is destroyed, or after a newer load has
                // started, are dropped before any view is touched.
                if (activity.destroyed || seq != requestSeq) {
                    return
                }
                adapter?.setLoading(false)
                // The page's songs travel in the message's obj. A null result adds nothing, but
                // loading is still switched off below.
                val songs = result?.obj as ArrayList<MediaItem>?
                if (songs != null) {
                    adapter?.addSongs(songs)
                    adapter?.notifyDataSetChanged()
                }
                loadingMore = false
                swipeLayout?.setLoadingMore(false)
                // A what of 2 leaves load-more and pageIndex unchanged. A what of 1 enables
                // load-more and advances the page, and any other value disables it. For example, a
                // first search answered with what 1 moves pageIndex from 0 to 1, so the next load
                // asks for page 2.
                if (result?.what != 2) {
                    swipeLayout?.setLoadMoreEnabled(result?.what == 1)
                    if (swipeLayout?.isLoadMoreEnabled!!) {
                        pageIndex++
                    }
                }
            }
        }).start()
    }

    private fun initSearchBar() {
        val le = findViewById<View>(R.id.topbar_layout)
        val tv = le.findViewById<View>(R.id.queryEditAuto)
        tv.visibility = View.GONE
        queryEdit = findViewById(R.id.queryEdit)
        queryEdit?.setHint("请输入作品名称")
        queryEdit?.visibility = View.VISIBLE
        // Tapping the left drawable runs the same search as the keyboard action.
        queryEdit?.setDrawableClickListener { target ->
            if (target === DrawableClickListener.DrawableClickEvent.LEFT) {
                search()
            }
        }
        queryEdit?.isLongClickable = false
        queryEdit?.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s == null || s.toString().isEmpty()) {
                    clearResults()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable?) {}
        })
        queryEdit?.isFocusable = true
        queryEdit?.isFocusableInTouchMode = true
        queryEdit?.requestFocus()
        EditTextUtil.setInputType(queryEdit, 1)
        EditTextUtil.setImeOptions(queryEdit, 3)
        // The keyboard's action key starts a search.
        EditTextUtil.setActionListener(queryEdit) {
            search()
        }
        val closeRoomLayout = findViewById<View>(R.id.close_room_layout)
        closeRoomLayout.setOnClickListener { finish() }
    }

    private fun search() {
        val content = queryEdit?.text.toString()
        // The keyword is stored even when empty, but an empty query only shows a warning and
        // starts no load.
        keyword = content
        if (content.isEmpty()) {
            ToastDialogHelper.showWarningToast(AppUtils.getStringRes(R.string.please_enter_search_content))
        } else {
            hideKeyboard()
            loadData(false)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.live_host_bg_query_activity_layout)
        setExitAnimationEnabled(false)
        initSearchBar()
        swipeLayout = findViewById(R.id.swipeRootLayout)
        recyclerView = findViewById(R.id.swipe_target)
        val layoutManager = LinearLayoutManager(this)
        layoutManager.setOrientation(RecyclerView.VERTICAL)
        recyclerView?.setLayoutManager(layoutManager)
        adapter = SongListAdapter(this, -1, downloadManager)
        recyclerView?.setAdapter(adapter)
        swipeLayout?.setTargetView(recyclerView)
        val footerView = LayoutInflater.from(this)
            .inflate(R.layout.layout_classic_footer, swipeLayout, false)
        swipeLayout?.setLoadMoreFooterView(footerView)
        swipeLayout?.setOnLoadMoreListener(this)
        // Load-more stays off until a reply with what 1 turns it on.
        swipeLayout?.setLoadMoreEnabled(false)
        // Load the next page once the list has been scrolled to its end
        recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                val refreshing = swipeLayout?.isLoadMoreEnabled
                // Acts only once scrolling stops while load-more is enabled.
                // canScrollVertically(1) returning false means the list cannot move further down,
                // so its last item is on screen.
                if (refreshing!! && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    val lm = recyclerView.layoutManager
                    val itemCount = lm?.getItemCount()
                    val isLastItemVisible = itemCount!! > 0 && !recyclerView.canScrollVertically(1)
                    if (isLastItemVisible) {
                        onLoadMore()
                    }
                }
            }

        })
    }

    override fun onLoadMore() {
        // Ignored while a load is still pending, whether it comes from the scroll listener or the
        // swipe layout's own callback.
        if (loadingMore) {
            return
        }
        loadData(true)
    }
}
