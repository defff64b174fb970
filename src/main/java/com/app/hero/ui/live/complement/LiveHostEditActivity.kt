/*
 * Hosts three HostSongListFragment pages in a ViewPager, steered by a custom top menu of three
 * text-and-indicator pairs. A menu tap only moves the pager. The pager's page-selected callback
 * restyles the menu and calls reload(false) on the page at that index, so taps and swipes go
 * through one path. The menu fields and the fragments list are state shared by initTopBar,
 * initContentPager and updateTabSelection. A window-insets listener keeps the add button above the
 * navigation bar.
 */
package com.app.hero.ui.live.complement

import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.app.hero.ui.LocalsongActivity
import com.app.hero.ui.R
import com.app.hero.ui.context.FragmentListPagerAdapter
import com.app.hero.ui.page.live.bindBackgrounds
import com.google.android.material.tabs.TabLayout
import com.gyf.immersionbar.ImmersionBar
import app.hero.util.getNavigationBarHeight
import app.live.databinding.ActivityLiveHostEditBinding
import app.flow3.dpToPx

class LiveHostEditActivity : BaseLiveHostActivity<ActivityLiveHostEditBinding>(),
    ViewPager.OnPageChangeListener {
    /**
     * Menu views are filled in by initTopBar and stay null until then. The safe calls in
     * updateTabSelection skip any that are missing.
     */
    private var wdqkText: TextView? = null
    private var wdqkIndicator: ImageView? = null
    private var rmtjText: TextView? = null
    private var rmtjIndicator: ImageView? = null
    private var wdzpText: TextView? = null
    private var wdzpIndicator: ImageView? = null
    private var contentPager: ViewPager? = null
    private var contentTab: TabLayout? = null
    /**
     * Pages are kept in pager order. Indices 0 to 2 must match the indices used by the menu click
     * listeners and by updateTabSelection.
     */
    private var fragments: ArrayList<Fragment>? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate. It makes both system bars transparent with light status-bar
        // text, so the content draws behind the navigation bar, which is why the insets listener
        // below is needed.
        ImmersionBar.with(this)
            .statusBarDarkFont(false)
            .transparentStatusBar()
            .transparentNavigationBar()
            .init()
        super.onCreate(savedInstanceState)
        binding = ActivityLiveHostEditBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // 适配小白条
        ViewCompat.setOnApplyWindowInsetsListener(window.decorView) { v, insets ->
            val addBgParams = binding.addBgButton.layoutParams
                    as ViewGroup.MarginLayoutParams
            // The margin is recomputed from the current insets on every dispatch, so repeated
            // inset passes do not add up; for example, a 48px bar gives 48px plus 5dp.
            addBgParams.bottomMargin = insets.getNavigationBarHeight() + dpToPx(5f)

            binding.addBgButton.layoutParams = addBgParams
            insets
        }
        initTopBar()

        binding.addBgButton.setOnClickListener {
            LocalsongActivity.start(this, null, "添加本地音乐", true, false)
        }
        // Both views are looked up before initContentPager. That method touches them only through
        // safe calls, so a missing view would quietly leave the pager unset.
        contentPager = this.findViewById(R.id.hostBgContentPager)
        contentTab = this.findViewById(R.id.hostBgContentTab)
        initContentPager()
        bindBackgrounds(binding.root)
    }


    /**
     * Clears the shared top bar's background so the screen backdrop shows through, and turns the
     * back icon and title white. It then caches the menu views and wires each menu item to a pager
     * index.
     */
    private fun initTopBar() {
        val topLayout = findViewById<View>(R.id.topLayout)
        topLayout.background = null
        val backBtn = topLayout.findViewById<ImageView>(R.id.topLeftIView)
        // imageTintList exists only from API 21, so older devices keep the icon's own colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            backBtn.imageTintList = ColorStateList.valueOf(Color.WHITE)
        }
        val tTitle = this.findViewById<TextView>(R.id.titleTV)
        tTitle.setText("编辑主持音乐")
        tTitle.setTextColor(Color.WHITE)
        this.findViewById<LinearLayout>(R.id.topLeftLayout).setOnClickListener {
            finish()
        }
        wdqkText = this.findViewById(R.id.top_menu_wdqk_txt)
        wdqkIndicator = this.findViewById(R.id.top_menu_wdqk_sp)
        rmtjText = this.findViewById(R.id.top_menu_rmtj_txt)
        rmtjIndicator = this.findViewById(R.id.top_menu_rmtj_sp)
        wdzpText = this.findViewById(R.id.top_menu_wdzp_txt)
        wdzpIndicator = this.findViewById(R.id.top_menu_wdzp_sp)
        // Only the page is changed here. If the item is already current, ViewPager fires no
        // onPageSelected, so no reload happens.
        this.findViewById<LinearLayout>(R.id.top_menu_wdqk).setOnClickListener {
            contentPager?.currentItem = 0
        }
        this.findViewById<LinearLayout>(R.id.top_menu_rmtj).setOnClickListener {
            contentPager?.currentItem = 1
        }
        this.findViewById<LinearLayout>(R.id.top_menu_wdzp).setOnClickListener {
            contentPager?.currentItem = 2
        }
    }

    private fun initContentPager() {
        fragments = ArrayList<Fragment>()
        // Index 0 holds argument 1, index 1 holds 2, and index 2 holds 3. Reordering these changes
        // which menu item opens which list. A re-created screen takes back the pages the pager
        // saved (tagged by pager id and position), as the pager shows those and not new ones.
        val saved = { index: Int -> supportFragmentManager.findFragmentByTag("android:switcher:${R.id.hostBgContentPager}:$index") }
        fragments!!.add(saved(0) ?: HostSongListFragment(1))
        fragments!!.add(saved(1) ?: HostSongListFragment(2))
        fragments!!.add(saved(2) ?: HostSongListFragment(3))
        val plPagerAdapter = FragmentListPagerAdapter(getSupportFragmentManager())
        plPagerAdapter.setFragments(fragments!!)
        contentPager?.adapter = plPagerAdapter
        contentTab?.newTab()?.let { contentTab?.addTab(it) }
        contentTab?.newTab()?.let { contentTab?.addTab(it) }
        contentTab?.newTab()?.let { contentTab?.addTab(it) }
        // Links the TabLayout to the pager so the selected tab follows the page.
        contentTab?.setupWithViewPager(contentPager)
        // At start, no onPageSelected is fired for page 0, so the menu's first look comes from the
        // layout itself.
        contentPager?.addOnPageChangeListener(this)
    }

    /**
     * Only the final selection matters, so the scroll callbacks are left empty.
     */
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    override fun onPageSelected(position: Int) {
        updateTabSelection(position)
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    /**
     * The selected item gets white 18sp text and a visible indicator; the other two get #99FFFFFF
     * (white with 0x99 alpha) 14sp text. Their indicators are set to INVISIBLE, so they keep their
     * space and the row does not shift. For example, a swipe to page 2 highlights the wdzp item
     * and calls fragments[2].reload(false). Any index outside 0 to 2 changes nothing.
     */
    private fun updateTabSelection(index: Int) {
        when (index) {
            0 -> {
                wdqkText?.setTextColor(Color.parseColor("#FFFFFF"))
                rmtjText?.setTextColor(Color.parseColor("#99FFFFFF"))
                wdzpText?.setTextColor(Color.parseColor("#99FFFFFF"))
                wdqkText?.textSize = 18f
                rmtjText?.textSize = 14f
                wdzpText?.textSize = 14f
                wdqkIndicator?.visibility = View.VISIBLE
                rmtjIndicator?.visibility = View.INVISIBLE
                wdzpIndicator?.visibility = View.INVISIBLE
                // fragments is set in onCreate before any page event can arrive, so the cast here
                // sees a list. It holds only HostSongListFragment pages, whether new or restored
                // by tag.
                val frg = fragments?.get(0) as HostSongListFragment
                frg.reload(false)
            }
            1 -> {
                wdqkText?.setTextColor(Color.parseColor("#99FFFFFF"))
                rmtjText?.setTextColor(Color.parseColor("#FFFFFF"))
                wdzpText?.setTextColor(Color.parseColor("#99FFFFFF"))
                rmtjText?.textSize = 18f
                wdqkText?.textSize = 14f
                wdzpText?.textSize = 14f
                wdqkIndicator?.visibility = View.INVISIBLE
                rmtjIndicator?.visibility = View.VISIBLE
                wdzpIndicator?.visibility = View.INVISIBLE
                val frg = fragments?.get(1) as HostSongListFragment
                frg.reload(false)
            }
            2 -> {
                wdqkText?.setTextColor(Color.parseColor("#99FFFFFF"))
                rmtjText?.setTextColor(Color.parseColor("#99FFFFFF"))
                wdzpText?.setTextColor(Color.parseColor("#FFFFFF"))
                wdzpText?.textSize = 18f
                wdqkText?.textSize = 14f
                rmtjText?.textSize = 14f
                wdqkIndicator?.visibility = View.INVISIBLE
                rmtjIndicator?.visibility = View.INVISIBLE
                wdzpIndicator?.visibility = View.VISIBLE
                val frg = fragments?.get(2) as HostSongListFragment
                frg.reload(false)
            }
            else -> {}
        }
    }
}
