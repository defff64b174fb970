/*
 * Shows two InviteUserFragment pages, built with 1 and 2, in a ViewPager under a custom header
 * with two buttons. Tapping a button and swiping both go through updateTabBackground, so the
 * header background always matches the shown page. The title bar's right action opens
 * TalentFindFriendActivity and passes on this activity's card and intimacy extras.
 */
package com.app.hero.ui.me

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import app.dialog.InviteUserFragment
import app.util2.AppUtils
import app.util2.DeviceInfo
import com.app.hero.ui.R
import com.app.hero.ui.context.FragmentListPagerAdapter
import com.app.hero.ui.context.SwipeBackActivity
import com.app.hero.ui.talentsquare.TalentFindFriendActivity
import com.google.android.material.tabs.TabLayout

class SelInvitationUserActivity : SwipeBackActivity(), ViewPager.OnPageChangeListener {
    private var viewPager: ViewPager? = null
    private var tabLayout: TabLayout? = null
    private var headLayout: LinearLayout? = null

    private var fragments: ArrayList<Fragment>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sel_invitation_user)
        viewPager = findViewById<ViewPager>(R.id.contentPageView)
        tabLayout = findViewById<TabLayout>(R.id.contentPageViewTab)
        // This must run after viewPager and tabLayout are assigned. Otherwise setupPager's
        // null-safe calls would do nothing.
        setupTitleBar()
        setupPager()
    }

    private fun setupTitleBar() {
        val titleTV = findViewById<TextView>(R.id.titleTV)
        titleTV.text = ""
        val backButton = findViewById<View>(R.id.topLeftLayout)
        backButton.visibility = View.VISIBLE
        backButton.setOnClickListener { closeActivity(it) }
        findViewById<ImageView>(R.id.topRightIView2).visibility = View.VISIBLE
        findViewById<View>(R.id.topRightLayout).setOnClickListener { openFindFriend(it) }
        val user_search = findViewById<RelativeLayout>(R.id.relation_invitation_head_Layout)
        var aRelParams = user_search.layoutParams as RelativeLayout.LayoutParams
        // The head is made taller by the status bar height and padded by the same amount, so its
        // content sits in a top_bar_h band under the status bar.
        aRelParams.height = AppUtils.getDimensionPixels(R.dimen.top_bar_h) + DeviceInfo.getStatusBarHeight(this)
        user_search.gravity = Gravity.CENTER_VERTICAL
        user_search.setPadding(0, DeviceInfo.getStatusBarHeight(this), 0, 0)


        headLayout = findViewById<LinearLayout>(R.id.relation_invitation_head_bg)
        val rel_invitation = headLayout?.findViewById<Button>(R.id.relation_invitation_head_btn1)
        val sels_room = headLayout?.findViewById<Button>(R.id.relation_invitation_head_btn2)
        // Each button sets the header background and then moves the pager to its page.
        rel_invitation?.setOnClickListener { selectFirstTab(it) }
        sels_room?.setOnClickListener { selectSecondTab(it) }

    }

    private fun setupPager() {
        // The page order here is the index that updateTabBackground and the buttons use:
        // InviteUserFragment(1) is page 0 and InviteUserFragment(2) is page 1.
        fragments = arrayListOf<Fragment>(InviteUserFragment(1))
        fragments?.add(InviteUserFragment(2))
        val adapter = FragmentListPagerAdapter(supportFragmentManager)
        adapter.setFragments(fragments!!);
        viewPager?.adapter = adapter
        tabLayout?.newTab()?.let { tabLayout?.addTab(it) }
        tabLayout?.newTab()?.let { tabLayout?.addTab(it) }
        // Two tabs are added first, and then setupWithViewPager links the TabLayout to the pager.
        tabLayout?.setupWithViewPager(viewPager)
        viewPager?.addOnPageChangeListener(this)
    }

    /**
     * Indexes other than 0 and 1 leave the background unchanged.
     */
    private fun updateTabBackground(index: Int) {
        when (index) {
            0 -> headLayout?.setBackgroundResource(R.drawable.relation_invitation_head_btn1)
            1 -> headLayout?.setBackgroundResource(R.drawable.relation_invitation_head_btn2)
        }
    }


    private fun closeActivity(v: View) {
       finish()
    }

    private fun openFindFriend(v: View) {
        val intent = Intent(this, TalentFindFriendActivity::class.java)
        intent.putExtra("isInviationUser", true)
        // Missing extras are passed on as 0. isInviationUser is always true from this screen.
        intent.putExtra("haveCardCount", getIntent().getIntExtra("haveCardCount", 0))
        intent.putExtra("intimacyType", getIntent().getIntExtra("intimacyType", 0))
        startActivity(intent)
    }

    private fun selectFirstTab(v: View) {
        updateTabBackground(0)
        viewPager?.currentItem = 0
    }

    private fun selectSecondTab(v: View) {
        updateTabBackground(1)
        viewPager?.currentItem = 1

    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    /**
     * Swipes update the header background here too, so they stay in step with button taps.
     */
    override fun onPageSelected(position: Int) {
        updateTabBackground(position)
    }

    override fun onPageScrollStateChanged(state: Int) {

    }
}
