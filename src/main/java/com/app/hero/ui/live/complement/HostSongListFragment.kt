/*
 * Shows one of three song lists for a live host in a swipe-to-load RecyclerView, and the page type
 * stored in the arguments picks both the source and the behaviour. Type 1 rebuilds the list from
 * the room's background-music manager on every resume and supports vertical drag reordering. Types
 * 2 and 3 page through HostBgMusicManager's hot list or personal list on a WeakAsyncTask, and type
 * 3 also shows a search entry. The loading flag, the page counter and the load-more switch are
 * shared by reload, the scroll listener and the async done callback. The fragment subscribes to a
 * background-music change notification at construction and unsubscribes in onDestroy.
 */
package com.app.hero.ui.live.complement

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.app.hero.ui.R
import com.app.hero.ui.context.BaseFragment
import com.aspsine.swipetoloadlayout.OnLoadMoreListener
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout
import api.NotifyManager
import app.gift3.DownloadManager
import app.gift3.HostBgMusicManager
import app.live.lottery.SongListAdapter
import app.model2.MediaItem
import app.live2.LiveRoomManager
import app.task.WeakAsyncTask

class HostSongListFragment() : BaseFragment(), OnLoadMoreListener {
    /** Callers pass the page type; it is kept in the arguments so a re-created page keeps it. */
    constructor(type: Int) : this() {
        arguments = Bundle().apply { putInt("pageType", type) }
    }

    /**
     * When the arguments or the key are missing this yields 0, which no reload branch handles, so
     * such a page stays empty.
     */
    private val pageType get() = arguments?.getInt("pageType") ?: 0
    /**
     * Counts the pages already fetched for types 2 and 3. Requests ask for page + 1, and the count
     * only advances after a response whose what is 1.
     */
    private var page = 0
    private var swipeLayout: SwipeToLoadLayout? = null
    private var recyclerView: RecyclerView? = null
    /**
     * Handed to the adapter and cancelled in onDestroy, so its work does not outlive the fragment.
     */
    private var songBuffer = DownloadManager()
    private var adapter: SongListAdapter? = null
    /**
     * Stops reload from starting overlapping loads. For the paged types it is set before the task
     * starts and cleared only in the done callback, so load-more triggers that arrive while a page
     * is in flight are ignored.
     */
    private var loading = false
    /**
     * Only the paged types 2 and 3 create it; for type 1 it stays null and is never used.
     */
    private val songApi: HostBgMusicManager? by lazy {
        if (pageType == 2 || pageType == 3) HostBgMusicManager() else null
    }

    /**
     * Registration runs before any view exists, so the notification handler reaches the list only
     * through null-safe calls.
     */
    init {
        loading = false
        NotifyManager.getInstance().addListener(
            this,
            "HostSingChangeBgMusicNotification",
            "HostSingChangeBgMusicNotification"
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val inflate = inflater.inflate(R.layout.live_host_edit_page_view, container, false)

        val searchSongLayout = inflate.findViewById<View>(R.id.search_song_layout)
        if (pageType == 3) {
            // Search box background at 20% opacity
            val layer = searchSongLayout.findViewById<View>(R.id.search_song_layout_1)
            layer.background.alpha = 51
            searchSongLayout.visibility = View.VISIBLE
            searchSongLayout.setOnClickListener { openBgQuery(this@HostSongListFragment, it) }
        } else {
            searchSongLayout.visibility = View.GONE
        }

        swipeLayout = inflate.findViewById(R.id.listViewLayout)
        recyclerView = inflate.findViewById(R.id.swipe_target)
        // The adapter is null when the fragment has no activity, and every later use of it is
        // null-safe.
        adapter = activity?.let { SongListAdapter(it, pageType, songBuffer) }

        val layoutManager = LinearLayoutManager(activity)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        recyclerView?.layoutManager = layoutManager
        recyclerView?.adapter = adapter
        swipeLayout?.setTargetView(recyclerView)

        val footer = LayoutInflater.from(activity).inflate(R.layout.layout_classic_footer, swipeLayout, false)
        val textView = footer.findViewById<TextView>(R.id.tvLoadMore)
        textView.setTextColor(Color.WHITE)
        swipeLayout?.setLoadMoreFooterView(footer)
        swipeLayout?.setOnLoadMoreListener(this)
        // Load-more starts off and is switched on only by a paged response whose what is 1.
        swipeLayout?.isLoadMoreEnabled = false

        recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Starts a load by hand when scrolling settles (state 0 is idle) at the bottom of
                // a non-empty list while load-more is enabled.
                if (swipeLayout?.isLoadMoreEnabled!! && newState == 0 && recyclerView.layoutManager?.itemCount!! > 0 && !recyclerView.canScrollVertically(1)) {
                    onLoadMore()
                }
            }
        })

        if (pageType == 1) {
            ItemTouchHelper(object : ItemTouchHelper.Callback() {
                override fun getMovementFlags(
                    recyclerView: RecyclerView,
                    viewHolder: RecyclerView.ViewHolder
                ): Int {
                    // Items can be dragged up and down, and the swipe flags are 0.
                    return makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0)
                }

                override fun onMove(
                    recyclerView: RecyclerView,
                    viewHolder: RecyclerView.ViewHolder,
                    target: RecyclerView.ViewHolder
                ): Boolean {
                    val fromPos = viewHolder.getAdapterPosition()
                    val toPos = target.getAdapterPosition()
                    // Both positions are checked against the current item count before the move.
                    // onMove returns true either way, so the helper treats the drag step as
                    // handled.
                    if (fromPos < (adapter?.getItemCount() ?: 0) && toPos < (adapter?.getItemCount() ?: 0)) {
                        adapter?.moveItem(fromPos, toPos)
                    }
                    return true
                }

                override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}

                override fun isLongPressDragEnabled(): Boolean {
                    return false
                }

                override fun isItemViewSwipeEnabled(): Boolean {
                    return true
                }
            }).attachToRecyclerView(recyclerView)
        }

        return inflate
    }

    override fun onDestroy() {
        NotifyManager.getInstance().removeListener("HostSingChangeBgMusicNotification", this)
        songBuffer.cancelAll()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        if (pageType == 1) {
            // Type 1 reads a local list, and rereading it on each resume shows changes made while
            // the page was hidden.
            reload(false)
        }
    }

    /**
     * For types 2 and 3, isLoadMore false restarts at page 0 with a cleared adapter, and true
     * appends the next page. Type 1 ignores the flag and always rebuilds the whole list.
     */
    fun reload(isLoadMore: Boolean) {
        if (loading) return

        if (pageType == 1) {
            // The type 1 load is synchronous, so loading is set and cleared within this one call.
            loading = true
            swipeLayout?.isLoadingMore = false
            adapter?.clear()
            adapter?.setLoading(true)
            adapter?.addSongs(LiveRoomManager.getInstance().getHostBgMusicManager().getBgMusicList())
            adapter?.setLoading(false)
            loading = false
        } else if (pageType == 2) {
            if (!isLoadMore) {
                page = 0
                adapter?.clear()
            }

            loading = true
            WeakAsyncTask.AsyncFactory.create<HostSongListFragment, Message?>(this)
                .setPreExecute { target ->
                    if (target.adapter?.isEmpty()!!) {
                        target.adapter?.setLoading(true)
                    } else {
                        target.swipeLayout?.isLoadingMore = true
                    }
                }
                .setAsyncExec { target ->
                    try {
                        // Asks for page + 1. Any exception becomes a null result, which the done
                        // callback treats like a response with no songs.
                        return@setAsyncExec target.songApi?.loadHotList(target.page + 1)
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                        return@setAsyncExec null
                    }
                }
                .setDoneCallback { target, result ->
                    if (!target.destroyed) {
                        target.adapter?.setLoading(false)
                        // The page of songs travels in Message.obj, and a null result or a null
                        // obj adds nothing.
                        val songs = result?.obj as ArrayList<MediaItem>?
                        if (songs != null) {
                            target.adapter?.addSongs(songs)
                            target.adapter?.notifyDataSetChanged()
                        }
                        target.loading = false
                        target.swipeLayout?.isLoadingMore = false
                        // A what of 2 leaves load-more and the page unchanged, and a what of 1
                        // enables load-more and advances the page. Any other value, including a
                        // null result, disables load-more. For example, a first load that returns
                        // 1 moves page from 0 to 1, so the next load-more requests page 2.
                        if (result?.what != 2) {
                            target.swipeLayout?.isLoadMoreEnabled = result?.what == 1
                            if (target.swipeLayout?.isLoadMoreEnabled!!) {
                                target.page++
                            }
                        }
                    }
                }.start()
        } else if (pageType == 3) {
            // Works like the type 2 branch but loads from loadMyListPage.
            if (!isLoadMore) {
                page = 0
                adapter?.clear()
            }

            loading = true
            WeakAsyncTask.AsyncFactory.create<HostSongListFragment, Message?>(this)
                .setPreExecute { target ->
                    if (target.adapter?.isEmpty()!!) {
                        target.adapter?.setLoading(true)
                    } else {
                        target.swipeLayout?.isLoadingMore = true
                    }
                }
                .setAsyncExec { target ->
                    try {
                        return@setAsyncExec target.songApi?.loadMyListPage(target.page + 1)
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                        return@setAsyncExec null
                    }
                }
                .setDoneCallback { target, result ->
                    if (!target.destroyed) {
                        target.adapter?.setLoading(false)
                        val songs = result?.obj as ArrayList<MediaItem>?
                        if (songs != null) {
                            target.adapter?.addSongs(songs)
                            target.adapter?.notifyDataSetChanged()
                        }
                        target.loading = false
                        target.swipeLayout?.isLoadingMore = false
                        if (result?.what != 2) {
                            target.swipeLayout?.isLoadMoreEnabled = result?.what == 1
                            if (target.swipeLayout?.isLoadMoreEnabled!!) {
                                target.page++
                            }
                        }
                    }
                }.start()
        }
    }

    override fun onLoadMore() {
        reload(true)
    }

    fun HostSingChangeBgMusicNotification() {
        // The refresh is posted to the RecyclerView so it runs on that view's thread. Nothing
        // happens before the view is created.
        recyclerView?.post {
            refreshAdapter(this)
        }
    }

    private fun refreshAdapter(handler: HostSongListFragment) {
        handler.adapter?.notifyDataSetChanged()
    }

    private fun openBgQuery(host: HostSongListFragment, view: View?) {
        // Opens the query screen on top of the host's activity.
        val intent = Intent(host.activity, LiveHostBgQueryActivity::class.java)
        host.activity?.startActivity(intent)
    }
}
