/*
 * Shows a tabbed ViewPager of live room lists under a search bar and an ad banner, both held
 * inside an AppBarLayout. initViews wires the status-bar inset, the tabs, the pager and an app bar
 * offset listener, then launches loadAds. loadAds reads cached ads or fetches them, hands them to
 * updateAdPanel on the main thread, and then checks the cache for expiry. The login state read at
 * construction is compared again in onResume, and a change refreshes the adapter so tabs 2 and 3
 * switch between a login prompt and the list.
 */
package com.app.hero.ui.live.list

import app.account.binding.RequireLoginFragment
import android.annotation.SuppressLint
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.core.view.children
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.lifecycle.lifecycleScope
import androidx.viewpager.widget.ViewPager
import api.SocialApi
import app.talent.home.BannerController
import app.talent.home.BannerStyle
import app.flow2.ThemedFragment
import com.app.hero.ui.R
import com.app.hero.ui.live.LiveRoomFindActivity
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.gyf.immersionbar.ImmersionBar
import app.core.launchWithDefaults
import app.download2.AccountDbManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import app.order.SongEntry
import app.report.PageSource
import app.report.SongLogManager
import app.util2.AppUtils
import app.util2.CacheKeys
import app.util2.DataCacheUtil
import app.util2.PrefsHelper
import app.flow3.dpToPx
import kotlin.math.abs

class KLiveRoomFragment : ThemedFragment() {

    private lateinit var viewPager: ViewPager
    private lateinit var userIcon: ImageView

    private lateinit var adListLayout: RelativeLayout

    private var adPanel: BannerController? = null

    /**
     * Read once when the fragment is constructed; getItem uses it to gate tabs 2 and 3, and
     * onResume keeps it in step with the current login state.
     */
    private var isAdShow: Boolean = AccountDbManager.getInstance().hasLoginUser()


    /**
     * Recomputed on every app bar offset change and exposed to others only through
     * isAdVisibleFlow.
     */
    private val adVisible = MutableStateFlow(false)
    val isAdVisibleFlow: StateFlow<Boolean> = adVisible.asStateFlow() // 向外只读


    private fun openSearch(v: View) {
        val intent = Intent(requireContext(), LiveRoomFindActivity::class.java)
        startActivity(intent, null)
    }


    private suspend fun updateAdPanel(entries: ArrayList<SongEntry>?) {
        val current = adPanel
        // Rebuilding is skipped when the new list equals the one the current controller already
        // holds, compared with equals rather than identity.
        if (current != null && entries == current.items) return
        withContext(Dispatchers.Main) {

            // A null or empty list tears the banner down and stores false under "isKRoomAdShow".
            // Otherwise the old controller is destroyed before a new one is built, so only one is
            // ever live.
            if (entries == null || entries.isEmpty()) {
                adPanel?.destroy()
                adPanel = null
                adListLayout.visibility = View.GONE
                PrefsHelper.putBooleanPref("isKRoomAdShow", false)
            } else {
                adPanel?.destroy()
                adPanel = BannerController(
                    activity,
                    adListLayout,
                    entries,
                    BannerStyle.Room
                )
                adListLayout.visibility = View.VISIBLE
                PrefsHelper.putBooleanPref("isKRoomAdShow", true)
            }
        }
    }

    /**
     * 根据滑动偏移量设置广告显示状态
     * @param offset 当前的vertical offset值
     */
    private fun updateAdVisibility(layout: AppBarLayout, offset: Int) {
        // For example, with totalScrollRange 300, an offset of -120 gives 120 < 300, so the value
        // is true. At -300 the bar is fully collapsed and the value becomes false. It is also
        // false whenever the ad layout is not VISIBLE.
        adVisible.update {
            adListLayout.visibility == View.VISIBLE &&
                    abs(offset) < layout.totalScrollRange
        }
    }

    override fun getLayoutId() = R.layout.fragment_room_list

    override fun initViews(rootView: View) {
        ImmersionBar.with(requireActivity()).statusBarDarkFont(true).init()

        val searchLayout = rootView.findViewById<View>(R.id.search_bar)
        searchLayout.setOnClickListener { v -> openSearch(v) }
        // The search bar's top margin becomes the status-bar inset plus 11dp in pixels, and it is
        // recomputed each time insets are dispatched.
        ViewCompat.setOnApplyWindowInsetsListener(rootView) { _, insets ->
            searchLayout.layoutParams = (searchLayout.layoutParams as ViewGroup.MarginLayoutParams).apply {
                topMargin = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top + requireContext().dpToPx(11f)
            }
            insets // 向下继续传递
        }
        userIcon = rootView.findViewById(R.id.user_icon)

        val titles = resources.getStringArray(R.array.online_ktv_tabs)
        val viewPager = rootView.findViewById<ViewPager>(R.id.view_pager)
        // Keeps every page but the current one alive; for example, 5 titles give a limit of 4, so
        // no page is destroyed while swiping.
        viewPager.offscreenPageLimit = (titles.size - 1)
        viewPager.adapter = KLiveRoomPagerAdapter(titles, childFragmentManager)
        this.viewPager = viewPager

        val tabLayout = rootView.findViewById<TabLayout>(R.id.tab_layout)
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab) {}

            override fun onTabSelected(tab: TabLayout.Tab) {
                // The selected tab's label grows to 1.29 times its size, and onTabUnselected
                // restores it to 1.
                scaleTabText(tab, 1.29f)
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                scaleTabText(tab, 1f)
            }
        })
        // Tab titles come from the adapter's getPageTitle once the TabLayout is bound to the
        // pager.
        tabLayout.setupWithViewPager(viewPager)

        //广告
        adListLayout = rootView.findViewById(R.id.kroom_ad_layout)
        (adListLayout.getParent() as AppBarLayout).addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { layout, verticalOffset ->
            updateAdVisibility(layout, verticalOffset)
        })

        // Any exception from loading is caught and ignored, so a failed load leaves the banner
        // layout in its inflated state.
        lifecycleScope.launchWithDefaults {
            try {
                loadAds()
            } catch (e: Exception) {
            }
        }
    }

    override fun onResume() {
        super.onResume()
        val newAdState = AccountDbManager.getInstance().hasLoginUser()
        // Because the two values differ, negating isAdShow is the same as assigning newAdState.
        if (isAdShow != newAdState) {
            isAdShow = !isAdShow
            // 获取当前 ViewPager 适配器并刷新页面内容
            val adapter = viewPager.adapter
            if (adapter != null) {
                // This triggers getItemPosition, which returns POSITION_NONE for the pages that
                // must be rebuilt.
                adapter.notifyDataSetChanged()  // 强制刷新页面内容
            }
        }
        SongLogManager.setMode(PageSource.KROOM)
    }

    @SuppressLint("WrongConstant")
    private inner class KLiveRoomPagerAdapter(
        private val tabs: Array<String>, manager: FragmentManager
    ) : FragmentStatePagerAdapter(manager, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        override fun getItem(position: Int): Fragment {
            // Position 4 always gets RoomMapFragment, whatever the tab titles are.
            if (position == 4) { // 最后一个item显示地图
                return RoomMapFragment()
            }
            // 如果是在线KTV，则显示列表
            if ((position == 2 || position == 3) && !isAdShow) {
                return RequireLoginFragment()
            }
            return OnlineKtvFragment().apply {
                // getItemPosition reads this argument back to tell the list pages apart.
                arguments = android.os.Bundle().apply { putInt("position", position) }
            }
        }

        override fun getCount() = tabs.size

        /**
         * Pages other than an OnlineKtvFragment outside tabs 2 and 3 report POSITION_NONE, so
         * refreshing the adapter rebuilds them; this swaps tabs 2 and 3 between RequireLoginFragment and the list.
         */
        override fun getItemPosition(any: Any): Int {
            // Any fragment that is not an OnlineKtvFragment yields null here, so it falls to
            // POSITION_NONE.
            val pos = (any as? OnlineKtvFragment)?.arguments?.getInt("position", -1)
            return if (pos != null && pos != 2 && pos != 3) super.getItemPosition(any)
            else POSITION_NONE
        }

        override fun getPageTitle(position: Int): CharSequence = tabs[position]
    }

    private fun scaleTabText(tab: TabLayout.Tab, scale: Float) {
        // Only the first TextView child of the tab's view is scaled; a tab without one is left
        // untouched.
        tab.view.children.find { it is TextView }?.let {
            it.scaleX = scale
            it.scaleY = scale
        }
    }
    private suspend fun loadAds() {
        val path = CacheKeys.AccountInfo.kroomAdPath()
        // If a cache file exists at the path, it is parsed locally; otherwise the directory is
        // cleared and the ads are requested with that same path.
        val ads = if (DataCacheUtil.fileExists(path)) {
            SocialApi.getInstance().parseAdvertList(DataCacheUtil.readText(path), null)
        } else {
            DataCacheUtil.clearDirectory(path, true)
             SocialApi.getInstance().getKroomAdvertising(path)
        }
        updateAdPanel(ads)
        // The expiry check runs only after the banner has been updated from the current data.
        clearExpiredAds()
    }

    /* ------------------ 清除过期广告 ------------------ */
    private fun clearExpiredAds() {
        // The stored value is multiplied by 1000, so 3600 becomes 3,600,000. A missing preference
        // falls back to 0.
        val dur = PrefsHelper.getLongPref(
            AppUtils.getStringRes(R.string.SP_KEY_KROOM_AD_DUE_TIME),
            0
        ) * 1000
        val path = CacheKeys.AccountInfo.kroomAdPath()
        if (DataCacheUtil.isExpired(path, dur)) {
            DataCacheUtil.deleteCacheFile(path)
            // Its result is not passed to updateAdPanel, so the banner keeps showing the entries
            // it already has.
            SocialApi.getInstance().getKroomAdvertising(path)
        }
    }


}
