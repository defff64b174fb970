/*
 * Shows a drawer with a tab strip and a pager of audience pages: public chat, online friends,
 * honor list, private chat and parking space. The current tab order sits in a state flow, and the
 * pager adapter reads it on every call. When the order changes, a collector refreshes the adapter
 * and jumps to the first page. Other collectors append live counts from the view models to three
 * tab titles. A selection listener copies the selected title, without its count, into the dialog
 * header, and a child fragment result can switch to the private chat tab.
 */
package com.app.hero.ui.page.live.audience

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.MarginLayoutParams
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import com.app.hero.ui.R
import com.app.hero.ui.page.live.LiveViewModel
import com.google.android.material.tabs.TabLayout
import app.live.databinding.DialogTitleBinding
import app.live.databinding.LiveDrawerBinding
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.update
import app.crypto.launchRepeatOnLifecycle
import app.hero.util.getInsetsStatusBarHeight

class LiveDrawerFragment : AudienceFragmentBase() {

    private lateinit var binding: LiveDrawerBinding
    private val audienceViewModel: AudienceViewModel by activityViewModels()
    private val liveViewModel: LiveViewModel by activityViewModels()
    /**
     * One shared view that is moved onto whichever tab is selected, so at most one tab shows the
     * larger white text. It is lazy because requireContext only works once the fragment is
     * attached.
     */
    private val countTabView: TextView by lazy {
        TextView(requireContext()).apply {
            textSize = 22f
            setTextColor(Color.WHITE)
        }
    }

    /**
     * Starts with friends online first, so that is the order used until setTabOrder is called.
     */
    private val tabOrderState: MutableStateFlow<TabOrder> by lazy { MutableStateFlow(FriendsFirstTabOrder) }

    /**
     * Read fresh on each access, so the adapter, onTabsResult and updateTabTitle always follow the
     * current order.
     */
    private val tabs get() = tabOrderState.value.tabs

    /**
     * Tab order by [order]:
     *  - 0    private @ public ...
     *  - 1    friends @ public ...
     *  - 默认 public @ friends ...
     *
     * */
    fun setTabOrder(order: Int) {
        // Any order other than 0 or 1, such as 2 or -1, selects DefaultTabOrder. Choosing the
        // order already in place emits nothing, because a state flow skips equal values, so the
        // pager is not reset.
        tabOrderState.update {
            when (order) {
                0 -> PrivateFirstTabOrder
                1 -> FriendsFirstTabOrder
                else -> DefaultTabOrder
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = LiveDrawerBinding.inflate(inflater, container, false)
        val titleBinding = DialogTitleBinding.bind(binding.root)
        titleBinding.closeButton.setOnClickListener(this::onCloseClicked)
        // Pushes the close button below the status bar, and passes the insets on without consuming
        // them.
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { v, insets ->
            applyTopInset(titleBinding, v, insets)
        }

        // Registered on the child manager with this fragment as owner, so results that child pages
        // post under AudienceWrapper reach onTabsResult while this fragment is alive.
        childFragmentManager.setFragmentResultListener(Tabs.AudienceWrapper, this) { _, result ->
            onTabsResult(result)
        }

        // consumeTouch always returns true, so touches on the drawer background that its children
        // do not handle stop here.
        binding.root.setOnTouchListener(this::consumeTouch)
        binding.pager.apply {
            // Only the page on screen is resumed; the other pages are held at STARTED.
            adapter = object : FragmentPagerAdapter(childFragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
                // Maps an existing page back to its tab's index in the current order, which lets
                // notifyDataSetChanged move pages after a reorder. Each order holds all five tabs,
                // so the lookup always succeeds; unknown fragments fall back to the default
                // result.
                override fun getItemPosition(any: Any): Int {
                    val tab = when (any) {
                        is PublicChatFragment -> AudienceTab.PublicChat
                        is AudienceListFragment -> AudienceTab.KFriendsOnline
                        is HonorListFragment -> AudienceTab.Honor
                        is PrivateChatFragment -> AudienceTab.PrivateChat
                        is ParkingSpaceFragment -> AudienceTab.ParkingSpace
                        else -> return super.getItemPosition(any)
                    }
                    return tabs.indexOf(tab)
                }

                override fun getItem(position: Int): Fragment {
                    return when (tabs[position]) {
                        AudienceTab.PublicChat -> PublicChatFragment().apply {
                            arguments = bundleOf(
                                "chat_style" to ChatStyle.Normal
                            )
                        }

                        AudienceTab.KFriendsOnline -> AudienceListFragment()
                        AudienceTab.PrivateChat -> PrivateChatFragment()
                        AudienceTab.Honor -> HonorListFragment()
                        AudienceTab.ParkingSpace -> ParkingSpaceFragment()
                    }
                }

                // The id comes from the tab, not the position, so a page keeps its fragment after
                // a reorder. For example, PrivateChat has id 3 whether it sits at position 0 in
                // PrivateFirstTabOrder or at 3 in FriendsFirstTabOrder.
                override fun getItemId(position: Int): Long {
                    return tabs[position].ordinal.toLong()
                }

                override fun getCount(): Int {
                    return tabs.size
                }

                override fun getPageTitle(position: Int): CharSequence {
                    // Plain title from the resource; updateTabTitle later replaces it with a
                    // titled count.
                    return getString(tabs[position].textId)
                }
            }
        }

        // Added before setupWithViewPager, so the listener is already in place when the tabs are
        // built and the first one is selected.
        binding.tabs.addOnTabSelectedListener(TabSelectionListener(titleBinding, this))
        binding.tabs.setupWithViewPager(binding.pager)

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A state flow replays its current value, so each time the view reaches STARTED, including
        // a return from the background, the adapter is refreshed and the pager jumps back to page
        // 0 without animation.
        launchRepeatOnLifecycle(minActiveState = Lifecycle.State.STARTED) {
            tabOrderState.collectLatest { tabOrder ->
                binding.pager.adapter?.notifyDataSetChanged()
                binding.pager.apply {
                    setCurrentItem(0, false)
                }
            }
        }
        launchRepeatOnLifecycle(minActiveState = Lifecycle.State.STARTED) {
            // userCount is itself a flow. A new inner flow is followed only when the view state
            // hands out a different one, and flatMapLatest drops the old one. Its values go onto
            // the friends online tab.
            liveViewModel.viewStateFlow
                .distinctUntilChangedBy { it.userCount }
                .flatMapLatest { it.userCount }
                .collectLatest {
                    updateTabTitle(
                        tabLayout = binding.tabs,
                        audience = this@LiveDrawerFragment,
                        tab = AudienceTab.KFriendsOnline,
                        count = it
                    )
                }
        }
        launchRepeatOnLifecycle(minActiveState = Lifecycle.State.STARTED) {
            // Same pattern: the priority count is written onto the honor tab.
            audienceViewModel.viewStateFlow
                .distinctUntilChangedBy { it.priorityCount }
                .flatMapLatest { it.priorityCount }
                .collectLatest {
                    updateTabTitle(
                        tabLayout = binding.tabs,
                        audience = this@LiveDrawerFragment,
                        tab = AudienceTab.Honor,
                        count = it
                    )
                }
        }
        launchRepeatOnLifecycle(minActiveState = Lifecycle.State.STARTED) {
            // Same pattern: the vehicle count is written onto the parking space tab.
            audienceViewModel.viewStateFlow
                .distinctUntilChangedBy { it.vehicleCount }
                .flatMapLatest { it.vehicleCount }
                .collectLatest {
                    updateTabTitle(
                        tabLayout = binding.tabs,
                        audience = this@LiveDrawerFragment,
                        tab = AudienceTab.ParkingSpace,
                        count = it
                    )
                }
        }
    }

    private fun onCloseClicked(view: View) {
        // Closing goes through the activity's back dispatcher, so the same back handling that
        // dismisses the drawer runs.
        requireActivity().getOnBackPressedDispatcher().onBackPressed()
    }

    private fun applyTopInset(
        titleBinding: DialogTitleBinding,
        view: View,
        insets: WindowInsetsCompat,
    ): WindowInsetsCompat {
        val closeButton = titleBinding.closeButton
        val layoutParams = closeButton.layoutParams as MarginLayoutParams
        layoutParams.topMargin = insets.getInsetsStatusBarHeight()
        // Assigning the params back is what makes the new top margin take effect in the layout.
        closeButton.layoutParams = layoutParams
        return insets
    }

    /**
     * textId is the string resource used for the page title, the header and the counted tab label.
     */
    private enum class AudienceTab(val textId: Int) {
        PublicChat(R.string.public_chat),

        KFriendsOnline(R.string.k_friends_online),

        Honor(R.string.honor),

        PrivateChat(R.string.private_chat),

        ParkingSpace(R.string.parking_space)
    }

    /**
     * Each order lists all five tabs once, and a tab's place in the list is its pager position.
     */
    private sealed class TabOrder(vararg val tabs: AudienceTab)

    /**
     * The default: `public chat @ friends online @ honor @ private chat @ parking space`
     * */
    private object DefaultTabOrder : TabOrder(
        AudienceTab.PublicChat,
        AudienceTab.KFriendsOnline,
        AudienceTab.Honor,
        AudienceTab.PrivateChat,
        AudienceTab.ParkingSpace
    )

    /**
     * The private @ public @ friends @ honor @ parking space
     * */
    private object PrivateFirstTabOrder : TabOrder(
        AudienceTab.PrivateChat,
        AudienceTab.PublicChat,
        AudienceTab.KFriendsOnline,
        AudienceTab.Honor,
        AudienceTab.ParkingSpace
    )

    /**
     * The friends @ public @ honor @ private @ parking space
     * */
    private object FriendsFirstTabOrder : TabOrder(
        AudienceTab.KFriendsOnline,
        AudienceTab.PublicChat,
        AudienceTab.Honor,
        AudienceTab.PrivateChat,
        AudienceTab.ParkingSpace
    )



    /**
     * AudienceWrapper is the fragment result key, and PrivateChatConvo is a value read under
     * "TABS" in that result.
     */
    private object Tabs {

        const val AudienceWrapper = "AudienceWrapper"

        const val PrivateChatConvo = "PrivateChatConvo"
    }

    private class TabSelectionListener(
        private val titleBinding: DialogTitleBinding,
        private val audience: LiveDrawerFragment
    ) : TabLayout.OnTabSelectedListener {

        /**
         * Matches a trailing "(digits)", the suffix that updateTabTitle adds. For example,
         * "Honor(12)" becomes "Honor".
         */
        private val countRegex by lazy { Regex("\\([0-9]+\\)$") }

        override fun onTabSelected(tab: TabLayout.Tab) {
            // The header shows the tab title without its count.
            titleBinding.titleText.text = tab.text?.replace(countRegex, "")
            with(audience) {
                // The shared view shows the full text with the count. onTabUnselected has already
                // detached it from the previous tab.
                countTabView.text = tab.text
                tab.setCustomView(countTabView)
            }
        }

        override fun onTabReselected(tab: TabLayout.Tab) {
            // ignore
        }

        override fun onTabUnselected(tab: TabLayout.Tab) {
            // Returns the tab to its default text rendering.
            tab.setCustomView(null)
        }
    }

    private fun onTabsResult(result: Bundle) {
        // Only PrivateChatConvo is acted on; any other value, or a missing key, is ignored.
        when (result.getString("TABS")) {
            Tabs.PrivateChatConvo -> {
                // The index depends on the current order: 0 under PrivateFirstTabOrder, 3 under
                // the other two orders.
                binding.pager.currentItem = tabs.indexOf(AudienceTab.PrivateChat)
            }
        }
    }

    private fun consumeTouch(v: View, event: MotionEvent): Boolean {
        return true
    }

    private fun updateTabTitle(
        tabLayout: TabLayout,
        audience: LiveDrawerFragment,
        tab: AudienceTab,
        count: Int,
    ) {
        // getTabAt returns null when no tab exists at that index, and then nothing happens. The
        // title is rebuilt from the resource each time, so counts never pile up: a count of 5
        // gives "<title>(5)". If the tab is selected, its custom view is updated as well.
        tabLayout.getTabAt(audience.tabs.indexOf(tab))?.also { layoutTab ->
            layoutTab.setText("${audience.getString(tab.textId)}($count)")
            (layoutTab.customView as? TextView)?.also { textView ->
                textView.text = layoutTab.text
            }
        }
    }

}
