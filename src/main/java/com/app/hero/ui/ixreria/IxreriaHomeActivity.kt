/*
 * Shows a paged list of songs from IxreriaApi and loads each next page when the user scrolls to
 * the end or taps the footer. loadPage fetches a page on a worker thread and attaches song file
 * metadata there. It then posts the result to the main thread, which updates the adapter, the
 * progress and error views and the footer. currentPage and loading are shared by every load
 * trigger and change only in that main-thread callback. Scrolling also restyles the title bar, and
 * the back key opens an exit dialog instead of closing the screen.
 */
package com.app.hero.ui.ixreria

import app.ui.adapter3.SongListAdapter
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import app.lantarix.IxreriaApi
import com.app.hero.ui.QuerySongActivity
import com.app.hero.ui.R
import com.app.hero.ui.context.ActivityStackManager
import com.app.hero.ui.context.BaseFragmentActivity
import com.app.hero.ui.context.HeroApplication
import app.download2.SongDownloadManager
import app.download2.SongListManager
import app.util2.AppUtils
import app.util2.DeviceInfo
import app.util2.ToastDialogHelper

class IxreriaHomeActivity : BaseFragmentActivity(), AbsListView.OnScrollListener {

    private var topLayout: LinearLayout? = null
    private var songListView: ListView? = null
    private var progressLayout: View? = null
    private var footerView: View? = null
    private var loadErrorLayout: View? = null
    private var songAdapter: SongListAdapter? = null

    /**
     * Counts pages that returned at least one song, so each trigger asks for currentPage + 1.
     */
    private var currentPage = 0
    /**
     * Set when a request starts and cleared only in its main-thread callback, so triggers that
     * arrive meanwhile are dropped.
     */
    private var loading = false

    private val ixreriaApi = IxreriaApi()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ixreria_home)
        loading = false
        topLayout = findViewById(R.id.topLayout)
        // Pushes the top bar down by the status bar height; the cast requires the bar's parent to
        // be a LinearLayout.
        var statusBarHeight = DeviceInfo.getStatusBarHeight(this)
        var params = topLayout?.layoutParams as LinearLayout.LayoutParams
        params.setMargins(0, statusBarHeight, 0, 0)
        topLayout?.layoutParams = params

        topLayout?.findViewById<View>(R.id.right_icon)?.setOnClickListener {
            QuerySongActivity.start(this, null, false)
        }

        topLayout?.findViewById<RelativeLayout>(R.id.ixreriaStateLayout)?.setOnClickListener {
            startActivity(Intent(this, IxreriaSetActivity::class.java))
        }

        songListView = findViewById(R.id.songListView)
        progressLayout = findViewById(R.id.progressLayout)
        loadErrorLayout = findViewById(R.id.loadErrorAgainLayout)
        // A failed page leaves currentPage unchanged, so a retry asks for the same page again
        // (page 1 on first load).
        loadErrorLayout?.setOnClickListener {
            loadPage(currentPage + 1)
        }
        loadErrorLayout?.visibility = View.GONE

        songAdapter = SongListAdapter(this)
        songAdapter?.setListView(songListView!!)
        songListView?.adapter = songAdapter
        songListView?.setOnScrollListener(this)

        // currentPage starts at 0, so the first request is page 1, which clears the list and shows
        // the full-screen progress.
        loadPage(currentPage + 1)
    }

    override fun onDestroy() {
        // Undoes the listener registration made in onResume.
        SongDownloadManager.getInstance().removeListener(songAdapter)
        songAdapter?.clearSelection()
        super.onDestroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ActivityStackManager.getInstance().showExitDialog()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onResume() {
        super.onResume()
        // Registered on every resume and removed only in onDestroy.
        SongDownloadManager.getInstance().setListener(songAdapter) //设置下载监听器
        songAdapter?.persistSongs()
    }

    override fun onScrollStateChanged(view: AbsListView?, scrollState: Int) {
        songAdapter?.onScrollStateChanged(scrollState)

        // 当滚动到最后一项并且footer可见
        if (view!!.lastVisiblePosition == view.count - 1 && footerView != null && footerView?.visibility == View.VISIBLE) {
            loadPage(currentPage + 1)
        }

        // Only near the top: if the first row's top plus its padding is within 52dp of zero, the
        // state layout is shown with a larger pink title, and the return skips the reset below.
        if (view.firstVisiblePosition == 0) {
            var firstVisibleItem = view.getChildAt(0) as ViewGroup
            if (Math.abs(firstVisibleItem.top + firstVisibleItem.paddingTop) < AppUtils.dpToPxWithContext(this, 52f)) {
                if (topLayout?.findViewById<RelativeLayout>(R.id.ixreriaStateLayout)?.visibility != View.VISIBLE) {
                    val titleText = topLayout?.findViewById<TextView>(R.id.titleText)
                    titleText?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20F)
                    titleText?.setTextColor(Color.parseColor("#FB5572"))
                    titleText?.gravity = Gravity.CENTER_VERTICAL
                    topLayout?.findViewById<RelativeLayout>(R.id.ixreriaStateLayout)?.visibility = View.VISIBLE
                }
                return
            }
        }
        // Any other scroll position restores the plain title and hides the state layout.
        resetTitleStyle()
    }

    override fun onScroll(view: AbsListView?, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {}

    private fun loadPage(pageIndex: Int) {
        if (loading) return
        loading = true

        // Later pages show no full-screen progress; the list footer stands in for it.
        if (pageIndex == 1) {
            progressLayout?.visibility = View.VISIBLE
        } else {
            progressLayout?.visibility = View.GONE
        }
        loadErrorLayout?.visibility = View.GONE

        Thread {
            // NORM_PRIORITY + 5 is 10, the highest thread priority.
            Thread.currentThread().priority = Thread.NORM_PRIORITY + 5
            val songList = ixreriaApi.getSongList(pageIndex)

            SongListManager.getInstance().attachSongMetadata(songList) //拼接上song文件metadata数据

            HeroApplication.postToMainThread(Runnable {
                progressLayout?.visibility = View.GONE
                // A null list means failure, while an empty list means there are no more pages.
                if (songList != null) {
                    if (pageIndex == 1) {
                        songAdapter?.clearSongs()
                    }
                    if (songList.size > 0) {
                        // The page counter advances only when songs arrive, so an empty page can
                        // be asked for again.
                        currentPage++
                        songAdapter?.addSongs(songList)
                        addLoadMoreFooter() //添加加载更多脚布局
                    }else{
                        footerView?.visibility = View.GONE
                    }
                    songAdapter?.notifyDataSetChanged()
                } else {
                    ToastDialogHelper.showFailToast("歌单加载失败")
                    // Only a failed first page shows the retry layout; later failures only show a
                    // toast.
                    if (pageIndex == 1) {
                        loadErrorLayout?.visibility = View.VISIBLE
                    }
                }
                // Cleared in every branch, so a failed request does not block later loads.
                loading = false
            })
        }.start()
    }

    private fun resetTitleStyle(){
        val state = topLayout?.findViewById<RelativeLayout>(R.id.ixreriaStateLayout)
        // Returns early if the state layout is already hidden, so repeated scroll events do not
        // restyle the title again.
        if (state?.visibility == View.GONE) return
        val titleText = topLayout?.findViewById<TextView>(R.id.titleText)
        titleText?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18F)
        titleText?.setTextColor(Color.BLACK)
        titleText?.gravity = Gravity.CENTER
        state?.visibility = View.GONE
    }

    /**
     * 初始化更多视图
     */
    private fun addLoadMoreFooter() {
        // 初始化更多视图
        if (footerView == null) {
            // The footer is inflated and added only once; later calls do nothing because
            // footerView is set.
            val inflater = LayoutInflater.from(this)
            footerView = inflater.inflate(R.layout.footer_more_view, null)
            val moreLayout = footerView?.findViewById<View>(R.id.moreLayout) as LinearLayout
            moreLayout.visibility = View.VISIBLE //更多布局可见
            val moreTxt = footerView?.findViewById<View>(R.id.moreTxt) as TextView //更多

            songListView?.addFooterView(footerView)
            // Tapping the text loads the next page, going through the same loading guard as
            // scrolling.
            moreTxt.setOnClickListener {
                loadPage(currentPage + 1)
            }
        }
    }

}
