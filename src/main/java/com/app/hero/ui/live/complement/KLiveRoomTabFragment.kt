/*
 * Hosts a scrolling live-room screen: a poster area with an ad banner, then a tab strip over a
 * ViewPager of five prebuilt page views keyed by tab index. onViewCreated builds the views and
 * shows any cached ads. About 100 ms later it starts a task whose steps hide the progress layout,
 * reload kroomAdList, redraw the banner and then refresh the cache on a worker thread if it has
 * expired. Scrolling past the poster height moves the tab strip into topContainer, which pins it;
 * scrollOffset is reused when pages switch. onStart loads KTV notes off the main thread and embeds
 * a KtvNoteFragment when any exist.
 */
package com.app.hero.ui.live.complement

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.app.hero.ui.R
import com.app.hero.ui.context.ActivityStackManager
import com.app.hero.ui.context.BaseFragment
import com.app.hero.ui.context.BaseFragmentActivity
import com.app.hero.ui.context.HeroApplication
import com.app.hero.ui.context.ScreenAdapter
import com.app.hero.ui.customview.AutofitViewPager
import com.app.hero.ui.customview.InterceptScrollView
import com.app.hero.ui.live.LiveRoomFindActivity
import com.app.hero.ui.live.view.KLiveHistoryGateView
import com.app.hero.ui.live.view.CollectedRoomView
import com.app.hero.ui.live.view.LiveRoomPanel
import com.app.hero.ui.live.view.LiveRecommendView
import com.app.hero.ui.live.view.LiveRoomBaseView
import com.app.hero.ui.live.view.RoomListView
import com.google.android.material.tabs.TabLayout
import com.gyf.immersionbar.ImmersionBar
import app.download2.AccountDbManager
import api.SocialApi
import api.TalentBangLoader
import app.talent.home.BannerController
import androidx.collection.ArrayMap
import app.ktv.KtvNoteFragment
import app.ktv.KtvNoteRepository
import app.order.SongEntry
import app.task.WeakAsyncTask
import app.util2.AppLog
import app.util2.AppUtils
import app.util2.DataCacheUtil
import app.util2.CacheKeys
import app.util2.DeviceInfo
import app.util2.PermissionUtils
import app.util2.PrefsHelper
import java.util.ArrayList

/**
 * K房间Fragment类
 */
@Deprecated("refactoring", replaceWith = ReplaceWith("com.app.hero.ui.live.list.KLiveRoomFragment"))
class KLiveRoomTabFragment : BaseFragment(), InterceptScrollView.OnScanScrollListener {
    // 选中的tab的字体大小
    private val selectedTabTextSize = 17

    // 未选中的tab的字体大小
    private val unselectedTabTextSize = 15
    /**
     * Defaults to whatever activity tops the stack when the fragment is constructed. initViews
     * hands it to the pager adapter only if it is non-null, so setHostActivity has an effect only
     * before the view is created.
     */
    private var hostActivity: Activity? = ActivityStackManager.getInstance().getTopActivity()
    /**
     * Null until showKtvNoteFragment finds notes. The scroll listener collapses it when the offset
     * is above 0, and onTopReached expands it.
     */
    private var ktvNoteFragment: KtvNoteFragment? = null
    /**
     * Fetched lazily on the first page selection and reused after that to hide the soft keyboard.
     */
    private var inputMethodManager: InputMethodManager? = null
    /**
     * Rebuilt on each updateKroomAdView call with a non-empty list, releasing the previous
     * instance first. It is also released in onDestroy.
     */
    private var bannerController: BannerController? = null
    private var kroomDataHelper: TalentBangLoader? = null
    /**
     * Set by loadAdListFromCache and by onViewCreated. A null or empty list makes
     * updateKroomAdView hide the banner.
     */
    private var kroomAdList: ArrayList<SongEntry>? = null
    private var progressLayout: LinearLayout? = null
    private var posterLayout: View? = null
    private var kroomAdLayout: RelativeLayout? = null
    private var ktvPagerLayout: LinearLayout? = null
    private var tabLayout: TabLayout? = null
    private var viewPager: AutofitViewPager? = null
    private var liveRoomLayout: RelativeLayout? = null

    /** 适配器 */
    private var pagerAdapter: LiveTabPagerAdapter? = null

    /** 上下滚动布局 */
    private var scrollView: InterceptScrollView? = null

    /** 上端容器 */
    private var topContainer: LinearLayout? = null

    /** 下端容器 */
    private var normalContainer: LinearLayout? = null

    /** 当前页号 */
    private var currentPage = 0

    /** 滚动到的距离 */
    private var scrollOffset = 0

    /** Tab是否置顶在上方 */
    private var tabsPinned = false

    /** 存在保存每个Fragment滚动到的距离的数组 */
    private val pageScrollOffsets = ArrayMap<Int, Int>()

    /** viewPage展示的所有的View的集合 */
    /** 获取pageViews
     * @return the pageViews
     */
    var pageViews = ArrayMap<Int, LiveRoomBaseView?>()
        /**
         * Only this fragment reassigns the map. initViews replaces it with a fresh map for keys 0
         * to 4, and the adapter fills in any missing key on demand.
         */
        private set

    /**
     * 标签数组
     */
    private val tabTitles = arrayOf("推荐", "公共", "收藏", "足迹", "包厢")

    /**
     * Runs again on every onStart, and only while storage permission is held. The repository read
     * runs on a plain thread so the main thread is not blocked.
     */
    private fun checkKtvNoteData() {
        AppLog.logKlog("ktv note --->>> checkKtvNoteData")
        if (PermissionUtils.hasStoragePermission()) {
            Thread {
                loadKtvNotes(this)
            }.start()
        }
    }

    /**
     * 加载 KTV 录音笔记列表
     */
    private fun loadKtvNotes(fragment: KLiveRoomTabFragment) {
        // Runs on the worker thread. Only a non-null, non-empty list is posted to the main thread.
        // Any exception is only logged, and no note fragment is shown.
        try {
            val repository = KtvNoteRepository()
            val userId = AccountDbManager.getInstance().currentUserId
            val noteList = repository.getNoteList(userId)
            if (noteList != null && noteList.isNotEmpty()) {
                HeroApplication.postToMainThread {
                    fragment.showKtvNoteFragment(noteList)
                }
            }
        } catch (e: Exception) {
            AppLog.logKlog("ktv note --->>> checkKtvNoteData err:${e.localizedMessage}")
        }
    }

    /**
     * 显示 KTV 录音笔记 Fragment
     */
    private fun showKtvNoteFragment(noteList: ArrayList<*>) {
        try {
            val activity = activity
            // The posted call can arrive after the host or this fragment has been torn down, so it
            // gives up unless the activity is a live BaseFragmentActivity and this fragment is not
            // destroyed.
            if (null == activity || activity !is BaseFragmentActivity || activity.destroyed || activity.isFinishing || destroyed) {
                return
            }

            // A new instance is made on each call. replace swaps out any earlier one in the same
            // container, so repeated onStart calls leave a single note fragment.
            ktvNoteFragment = KtvNoteFragment()
            val bundle = Bundle()
            bundle.putSerializable("note_list", noteList)
            ktvNoteFragment?.arguments = bundle
            val fragmentManager = childFragmentManager
            val fragmentTransaction = fragmentManager.beginTransaction()
            AppLog.logKlog("ktv note --->>> replace ktvNoteFragment:$ktvNoteFragment")
            fragmentTransaction.replace(R.id.ktv_live_note_layout, ktvNoteFragment!!)
            fragmentTransaction.setTransitionStyle(0)
            // Commits synchronously and does not throw if state was already saved. A post that
            // arrives late therefore won't crash, but the change may be lost on restore.
            fragmentTransaction.commitNowAllowingStateLoss()
        } catch (e: Exception) {
            AppLog.logKlog("ktv note --->>> replace fragment err:${e.localizedMessage}")
        }
    }

    /** 创建Tab标签 */
    private fun createTabView(currentPosition: Int): View {
        // Inflated with no parent because TabLayout takes it as a custom view. Only position 0
        // gets the selected look, since the pager starts on item 0. The other tabs keep the
        // layout's size and color, with no bold text and a hidden underline.
        val tabView = LayoutInflater.from(context).inflate(R.layout.layout_tab, null)
        val textView = tabView.findViewById<TextView>(R.id.tab_item_textview)
        textView.text = tabTitles[currentPosition]
        val underLine = tabView.findViewById<LinearLayout>(R.id.tab_item_sel_point)

        // 默认选中页面加粗
        if (currentPosition == 0) {
            textView.textSize = selectedTabTextSize.toFloat()
            textView.setTextColor(ContextCompat.getColor(requireContext(), R.color.home_tab_selected))
            textView.paint.isFakeBoldText = true
            underLine.visibility = View.VISIBLE
        } else {
            textView.paint.isFakeBoldText = false
            underLine.visibility = View.INVISIBLE
        }

        return tabView
    }

    /**
     * Must run after onCreateView, because requireView throws before that. findAdViews comes first
     * because the scroll and page listeners, and scrollViewMaxSize, read posterLayout and
     * kroomAdLayout.
     */
    private fun initViews() {
        // 查找广告相关的View
        findAdViews()
        progressLayout = requireView().findViewById(R.id.progressLayout)
        kroomDataHelper = TalentBangLoader()
        viewPager = requireView().findViewById(R.id.viewPager)
        tabLayout = requireView().findViewById(R.id.tabLayout)
        liveRoomLayout = requireView().findViewById(R.id.view_layout_k_live)

        // 设置适配器
        pagerAdapter = LiveTabPagerAdapter()
        // If no host activity is set, the adapter falls back to the home activity when it first
        // instantiates a page.
        hostActivity?.let { pagerAdapter?.setActivity(it) }
        viewPager?.adapter = pagerAdapter

        // 每页滚动的位置都置为0
        for (i in tabTitles.indices) {
            pageScrollOffsets[i] = 0
        }

        // 预加载View
        pageViews = ArrayMap()
        pageViews[0] = LiveRecommendView(context) // 推荐
        pageViews[1] = RoomListView(context) // 公共房间
        pageViews[2] = CollectedRoomView(context) // 收藏
        pageViews[3] = KLiveHistoryGateView(requireContext()) // 足迹
        pageViews[4] = LiveRoomPanel(context) // 包厢

        // A limit of 5 with five pages keeps every page attached, so swiping never destroys and
        // recreates a page view.
        viewPager!!.setOffscreenPageLimit(tabTitles.size)
        // The adapter has no getPageTitle, so the tabs get their text only from the custom views
        // set in the loop below.
        tabLayout!!.setupWithViewPager(viewPager)
        for (i in 0 until tabLayout!!.tabCount) {
            tabLayout!!.getTabAt(i)?.setCustomView(createTabView(i))
        }

        topContainer = requireView().findViewById(R.id.container_top)
        normalContainer = requireView().findViewById(R.id.container_normal)
        // Moving focus onto the container keeps it off the child views. onPageSelected repeats
        // this after every page switch.
        normalContainer!!.isFocusable = true
        normalContainer!!.isFocusableInTouchMode = true
        normalContainer!!.requestFocus()
        scrollView = requireView().findViewById(R.id.scrollView)
        // Routes the top and bottom edge events to onTopReached and onBottomReached.
        scrollView!!.setScanScrollChangedListener(this)
        scrollView!!.setScrollChangedListener { l, t, oldl, oldt ->
            scrollOffset = t
            if (t > 0) {
                ktvNoteFragment?.collapse()
            }
            // 海报未测量时按屏幕高度估算
            var posterHeight = posterLayout!!.height
            if (posterHeight <= 0) {
                // Falls back to an estimate while the poster is unmeasured. For example, a 2000 px
                // screen gives 550 px.
                posterHeight = (ScreenAdapter.screenHeight * 0.275f).toInt()
            }
            // With a poster height of 550, t = 560 moves the tabs into topContainer and t = 500
            // moves them back. The parent checks make repeated scroll events with no change do
            // nothing.
            if (t >= posterHeight) {
                // 滚动超过海报高度时将Tab置顶
                if (tabLayout!!.parent == normalContainer) {
                    normalContainer!!.removeView(tabLayout)
                    topContainer!!.addView(tabLayout)
                    tabsPinned = true
                }
            } else if (t < posterHeight) {
                // 回到海报区域时将Tab放回原位
                if (tabLayout!!.parent == topContainer) {
                    topContainer!!.removeView(tabLayout)
                    // Re-inserted at child index 1 rather than appended, so the strip returns to
                    // the slot it was taken from, assuming it was normalContainer's second child.
                    normalContainer!!.addView(tabLayout, 1)
                    tabsPinned = false
                }
            }
            // The title bar swaps only at t <= 0 (default title) or t >= 50 (focus title). Offsets
            // from 1 to 49 keep the last state, which stops flicker near the top.
            if (t <= 0) {
                val topLayout = requireView().findViewById<RelativeLayout>(R.id.topLayout)
                topLayout.findViewById<View>(R.id.top_def_titleView).visibility = View.VISIBLE
                topLayout.findViewById<View>(R.id.top_focus_titleView).visibility = View.GONE
                val existLayoutParams = topLayout.findViewById<View>(R.id.right_icon).layoutParams as RelativeLayout.LayoutParams
                val params = topLayout.findViewById<View>(R.id.top_def_titleView).layoutParams as RelativeLayout.LayoutParams
                existLayoutParams.topMargin = params.topMargin
            } else if (t >= 50) {
                val topLayout = requireView().findViewById<RelativeLayout>(R.id.topLayout)
                topLayout.findViewById<View>(R.id.top_def_titleView).visibility = View.GONE
                topLayout.findViewById<View>(R.id.top_focus_titleView).visibility = View.VISIBLE
                val params = topLayout.findViewById<View>(R.id.right_icon).layoutParams as RelativeLayout.LayoutParams
                params.topMargin = 0
            }
        }
        // Computed once, here. kroomAdLayout is often still unmeasured at this point, in which
        // case it adds 0 and the value is just the screen height.
        val scrollViewMaxSize: Int = ScreenAdapter.screenHeight + (kroomAdLayout?.height ?: 0)
        viewPager!!.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageSelected(position: Int) {
                // 海报高度，未测量时按屏幕高度估算
                var posterLayoutHalfHeight = posterLayout!!.height
                if (posterLayoutHalfHeight <= 0) {
                    posterLayoutHalfHeight = (ScreenAdapter.screenHeight * 0.275f).toInt()
                }
                // Caps the restored scroll just under the poster. With a poster of 550, a saved
                // offset of 800 scrolls to 510, and the scroll listener then returns the tabs to
                // normalContainer because 510 < 550.
                posterLayoutHalfHeight -= 40
                val index = position
                viewPager!!.setScrollHeight(scrollViewMaxSize)
                if (scrollOffset < posterLayoutHalfHeight) {
                    scrollView!!.scrollTo(0, scrollOffset)
                } else {
                    scrollView!!.scrollTo(0, posterLayoutHalfHeight)
                }
                // Calls onPageShow only for a page view that exists, then syncs currentPage with
                // the pager.
                if (index < pageViews.size && pagerAdapter != null && pagerAdapter != null && pageViews[index] != null) {
                    pageViews[index]?.onPageShow(index)
                    currentPage = viewPager!!.getCurrentItem()
                }
                // Hides the soft keyboard on each page switch, so input started on one page
                // doesn't carry over to the next.
                if (inputMethodManager == null) {
                    inputMethodManager = activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
                }
                if (inputMethodManager != null) {
                    inputMethodManager?.hideSoftInputFromWindow(activity!!.window.decorView.windowToken, 0)
                }
                normalContainer!!.isFocusable = true
                normalContainer!!.isFocusableInTouchMode = true
                normalContainer!!.requestFocus()
            }

            override fun onPageScrolled(i: Int, v: Float, i1: Int) {
            }

            // State 1 is dragging and 2 is settling. The page in view at drag start is recorded,
            // and if the pager settles on another page, the old page's scrollOffset is saved under
            // its index.
            override fun onPageScrollStateChanged(i: Int) {
                if (i == 1) {
                    currentPage = viewPager!!.getCurrentItem()
                } else if (i == 2) {
                    if (currentPage != viewPager!!.getCurrentItem()) {
                        pageScrollOffsets[currentPage] = scrollOffset
                        currentPage = viewPager!!.getCurrentItem()
                    }
                }
            }
        })
        // Selecting a tab jumps the pager without animation. It then restyles the custom views in
        // dip units with the ktv tab colors, and unselecting reverses the styling.
        tabLayout!!.addOnTabSelectedListener(object : TabLayout.BaseOnTabSelectedListener<TabLayout.Tab> {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                if (tab == null) {
                    return
                }
                viewPager!!.setCurrentItem(tab.position, false)
                val tabView = tab.customView
                if (tabView?.findViewById<View>(R.id.tab_item_textview) != null) {
                    val textView = tabView.findViewById<View>(R.id.tab_item_textview) as TextView
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, selectedTabTextSize.toFloat())
                    textView.setTextColor(ContextCompat.getColor(context!!, R.color.ktv_tab_selected))
                    textView.paint.isFakeBoldText = true
                    tabView.findViewById<View>(R.id.tab_item_sel_point).visibility = View.VISIBLE
                }
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                val tabView = tab.customView
                if (tabView?.findViewById<View>(R.id.tab_item_textview) != null) {
                    val textView = tabView.findViewById<View>(R.id.tab_item_textview) as TextView
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, unselectedTabTextSize.toFloat())
                    textView.setTextColor(ContextCompat.getColor(context!!, R.color.ktv_tab_unselected))
                    textView.paint.isFakeBoldText = false
                    tabView.findViewById<View>(R.id.tab_item_sel_point).visibility = View.INVISIBLE
                }
            }
        })
        // Starts on the recommend page, which matches the tab that createTabView styled as
        // selected.
        viewPager!!.setCurrentItem(0)
    }

    /**
     * ImmersionBar is set twice, and the second call leaves the status bar with dark font. The top
     * bar is pushed down by the status bar height so it sits below the status bar. The right icon
     * opens LiveRoomFindActivity.
     */
    private fun setupTopBar() {
        // 沉浸式状态栏
        ImmersionBar.with(requireActivity())
            .statusBarDarkFont(false)
            .init()

        // 业务相关逻辑
        val topLayout = requireView().findViewById<RelativeLayout>(R.id.topLayout)
        val statusHeight = DeviceInfo.getStatusBarHeight(activity)
        var topLayoutParams = topLayout.layoutParams as RelativeLayout.LayoutParams
        topLayoutParams.setMargins(0, statusHeight, 0, 0)
        topLayout.layoutParams = topLayoutParams

        // 沉浸式状态栏
        ImmersionBar.with(requireActivity())
            .statusBarDarkFont(true)
            .init()

        topLayout.findViewById<View>(R.id.right_icon).setOnClickListener {
            startActivity(Intent(activity, LiveRoomFindActivity::class.java))
        }
    }

    /**
     * The ad container and pager layout are looked up inside posterLayout, so they are null if the
     * poster is missing.
     */
    private fun findAdViews() {
        posterLayout = requireView().findViewById(R.id.posterLayout)
        kroomAdLayout = posterLayout?.findViewById(R.id.kroom_ad_layout)
        ktvPagerLayout = posterLayout?.findViewById(R.id.ktvPagerLayout)
    }

    /**
     * Does nothing when reInit is false. The task runs the steps in order (pre, async, done), and
     * each step receives this fragment as its argument.
     */
    private fun requestKroomAd(reInit: Boolean) {
        if (reInit) {
            WeakAsyncTask.AsyncFactory.create<KLiveRoomTabFragment, android.os.Message>(this)
                    .setPreExecute(HideProgressCallback())
                    .setAsyncExec(LoadAdListCallback())
                    .setDoneCallback(AdLoadedCallback())
                    .start()
        }
    }

    /**
     * Only checks destroyed, and never visibility. onViewCreated posts it 100 ms after view
     * creation.
     */
    private fun requestAdIfVisible(fragment: KLiveRoomTabFragment) {
        if (fragment.destroyed) {
            return
        }
        fragment.requestKroomAd(true)
    }

    // 加载K歌房广告列表
    internal fun loadAdListFromCache() {
        // If the cache file exists, its UTF-8 text is parsed into the list. Otherwise the cache
        // directory is cleared and the list is taken from getKroomAdvertising, called with the
        // same cache path.
        kroomAdList = if (DataCacheUtil.fileExists(CacheKeys.AccountInfo.kroomAdPath())) {
            val ret: String? = DataCacheUtil.readUtf8String(CacheKeys.AccountInfo.kroomAdPath())
            SocialApi.getInstance().parseAdvertList(ret, null)
        } else {
            DataCacheUtil.clearDirectory(CacheKeys.AccountInfo.kroomAdPath(), true)
            SocialApi.getInstance().getKroomAdvertising(CacheKeys.AccountInfo.kroomAdPath())
        }
    }

    // 根据广告列表更新广告视图
    internal fun updateKroomAdView() {
        // Touches views, so it must run on the main thread. A non-empty list replaces the banner
        // controller and shows the ad area. Otherwise the controller is released and the ad area
        // hidden. Both branches record the result under the isKRoomAdShow preference.
        if (null != kroomAdList && kroomAdList!!.size > 0) {
            bannerController?.release()
            bannerController = BannerController(activity, kroomAdLayout, kroomAdList, ktvPagerLayout)
            if (kroomAdLayout != null) {
                kroomAdLayout?.visibility = View.VISIBLE
            }
            PrefsHelper.putBooleanPref("isKRoomAdShow", true)
        } else {
            bannerController?.release()
            bannerController = null
            if (kroomAdLayout != null) {
                kroomAdLayout?.visibility = View.GONE
            }
            PrefsHelper.putBooleanPref("isKRoomAdShow", false)
        }
    }

    // 后台刷新过期的广告缓存
    internal fun refreshAdCacheAsync() {
        // Runs on a plain thread. The refreshed cache is not applied to kroomAdList here; it is
        // read the next time the list is loaded.
        Thread {
            updateAdCacheIfExpired()
        }.start()
    }

    private fun updateAdCacheIfExpired() {
        try {
            // The stored due time is in seconds and is multiplied into milliseconds. For example,
            // 3600 becomes 3,600,000 ms. When the cache has expired, it is cleared and fetched
            // again; any exception is silently dropped.
            val expireTime: Long = PrefsHelper.getLongPref(AppUtils.getStringRes(R.string.SP_KEY_KROOM_AD_DUE_TIME), 0)
            if (DataCacheUtil.isExpired(CacheKeys.AccountInfo.kroomAdPath(), expireTime * 1000)) {
                AppLog.logKlog("更新k歌房广告缓存")
                DataCacheUtil.clearDirectory(CacheKeys.AccountInfo.kroomAdPath(), true)
                SocialApi.getInstance().getKroomAdvertising(CacheKeys.AccountInfo.kroomAdPath())
            }
        } catch (e: Exception) {
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflated without attaching to the container, as Fragment requires. The root is made
        // focusable.
        val layout = inflater.inflate(R.layout.kt_live_room_fragment_layout,
                container, false)
        AppLog.logKlog("LAYOUT_INFLATER_SERVICE   layout  $layout")
        layout?.isFocusable = true
        return layout
    }

    override fun onDestroy() {
        super.onDestroy()
        AppLog.logKlog("ktv note --->>> KLiveRoomFragment onDestroy")

        // Releases the banner controller so it does not outlive the fragment. Later
        // updateKroomAdView calls would create a new one.
        bannerController?.release()
        bannerController = null
    }

    override fun onResume() {
        // First the current page gets onPageResume. Then the collected, history and box pages are
        // refreshed on every resume, whichever page is current, each only if the map holds the
        // expected type.
        super.onResume()
        // 由页面加载控制其埋点的调用
        if (currentPage < pageViews.size && pagerAdapter != null && pageViews[currentPage] != null) {
            pageViews[currentPage]?.onPageResume()
        }

        // 如果上次停留在收藏页面,则回来了以后就自动刷新
        if (pageViews[2] != null && pageViews[2] is CollectedRoomView) {
            (pageViews[2] as CollectedRoomView).onRefresh()
        }

        // 足迹
        if (pageViews[3] != null && pageViews[3] is KLiveHistoryGateView) {
            (pageViews[3] as KLiveHistoryGateView).onRefresh()
        }

        // 包厢
        if (pageViews[4] != null && pageViews[4] is LiveRoomPanel) {
            (pageViews[4] as LiveRoomPanel).onRefresh()
        }
    }

    override fun onStart() {
        super.onStart()
        AppLog.logKlog("ktv note --->>> KLiveRoomFragment onStart")

        // Runs on every start, so returning to the screen checks the notes again and may replace
        // the note fragment.
        checkKtvNoteData()
    }

    public override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initViews must come before setupTopBar and before the cached-ad block, because both rely
        // on views it finds. The cached list is shown at once, and the delayed task later reloads
        // it and refreshes it.
        initViews()
        setupTopBar()
        if (DataCacheUtil.fileExists(CacheKeys.AccountInfo.kroomAdPath())) {
            val ret: String? = DataCacheUtil.readUtf8String(CacheKeys.AccountInfo.kroomAdPath())
            kroomAdList = SocialApi.getInstance().parseAdvertList(ret, null)
            updateKroomAdView()
        }

        HeroApplication.postDelayedToMainThread({ requestAdIfVisible(this) }, 100)
    }

    override fun onTopReached() {
        // Reaching the top of the scroll view expands the note fragment. Any scroll offset above 0
        // collapses it again.
        ktvNoteFragment?.expand()
    }

    override fun onBottomReached() {
        // Bottom reached is passed to the current page as onLoadEnd with its index. A missing key
        // gives null and is skipped.
        if (pagerAdapter != null && pageViews[currentPage] != null) {
            pageViews[currentPage]?.onLoadEnd(currentPage)
        }
    }

    /**
     * Used by AdLoadedCallback. hideProgressLayout does the same thing for HideProgressCallback,
     * so the progress layout is already gone before loading starts.
     */
    internal fun hideProgressView() {
        if (null != progressLayout) {
            progressLayout?.visibility = View.GONE
        }
    }

    internal fun hideProgressLayout() {
        if (null != progressLayout) {
            progressLayout?.visibility = View.GONE
        }
    }

    /**
     * Only read in initViews, so it has to be set before the view is created.
     */
    fun setHostActivity(activity: Activity?) {
        hostActivity = activity
    }

    /**
     * 自定义的PagerAdapter
     */
    inner class LiveTabPagerAdapter : PagerAdapter() {
        /**
         * Starts null. Filled by setActivity or, on the first instantiateItem, from the home
         * activity.
         */
        private var context: Context? = null

        fun setActivity(activity: Activity) {
            AppLog.logKlog("KLiveRoomFragment     setActivity  $activity")
            context = activity
        }

        override fun getCount(): Int {
            return tabTitles.size
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view === `object`
        }

        /**
         * Reuses the prefilled view for the position and builds one only if it is missing, storing
         * it back into pageViews. The view itself is the page key.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            var mView: LiveRoomBaseView? = null
            mView = pageViews[position]
            if (context == null) {
                context = ActivityStackManager.getInstance().homeActivity
            }

            if (mView == null) {
                AppLog.logKlog("KLiveRoomFragment    mContext   $context")
                when (position) {
                    0 -> mView = LiveRecommendView(context) // 推荐
                    1 -> mView = RoomListView(context) // 公共房间
                    2 -> mView = CollectedRoomView(context) // 收藏
                    3 -> mView = KLiveHistoryGateView(requireContext()) // 足迹
                    4 -> mView = LiveRoomPanel(context) // 包厢
                }
                pageViews[position] = mView
            }
            container.addView(mView)
            return mView!!
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            // Only detaches the view. It stays in pageViews, so instantiating the page again
            // re-adds the same instance.
            container.removeView(`object` as View)
        }

        /**
         * POSITION_NONE makes notifyDataSetChanged destroy and re-instantiate every page.
         * instantiateItem then re-adds the same cached views, not new ones.
         */
        override fun getItemPosition(`object`: Any): Int {
            // 刷新Adapter时重建所有页面
            return POSITION_NONE
        }
    }

    @SuppressLint("NewApi")
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

}
