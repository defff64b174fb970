/*
 * Builds the host's background-music screen: a title bar with a close button, plus a ViewPager2 of
 * four HostMusicFragment pages tied to a TabLayout. Window insets push the close button below the
 * status bar and pad the pager above the navigation bar, while the room background reloads
 * whenever its URL changes. The first tab's title shows the count from hostBgMusicManager; the
 * mediator sets it, and onHostSingChangeBgMusic refreshes it while registered with NotifyManager
 * between onCreateView and onDestroyView.
 */
package app.hero.flow

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.SpannedString
import android.text.style.RelativeSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.text.buildSpannedString
import androidx.core.view.ViewCompat
import androidx.core.view.updateLayoutParams
import androidx.core.view.updatePadding
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.adapter.FragmentStateAdapter
import app.hero.util.AvatarLoader
import app.hero.util.fragmentGlide
import app.hero.util.getInsetsStatusBarHeight
import app.hero.util.getNavigationBarHeight
import app.live.databinding.DialogTitleBinding
import app.live.databinding.FragmentHostMusicEditBinding
import app.live2.LiveRoomManager
import app.crypto.launchRepeatOnLifecycle
import api.NotifyManager
import imaging.loadBackground
import kotlinx.coroutines.launch
import com.app.hero.ui.R
import com.app.hero.ui.page.live.LiveInfoViewModel
import com.bumptech.glide.RequestManager
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.mapNotNull

/**
 * 主播伴奏Fragment
 */
class LiveHostMusicFragment : HiltInjectedFragment() {

    private lateinit var binding: FragmentHostMusicEditBinding
    /**
     * One TextView is shared by all tabs: onTabSelected sets it as the selected tab's custom view,
     * and onTabUnselected removes it, so only one tab holds it at a time.
     */
    private val countLabel: TextView by lazy {
        TextView(requireContext()).apply {
            setTextSize(19f)
        }
    }
    private val viewModel: LiveInfoViewModel by viewModels()
    private val glideManager: RequestManager by fragmentGlide()

    /**构建带数量的Tab标题*/
    private fun buildCountTitle(count: Int): SpannedString = buildSpannedString {
        append(getString(R.string.live_host_music_2))
        // For a count of 3, "(3)" is appended after the label at 0.765 of the text size.
        append("($count)", RelativeSizeSpan(0.765f), 0)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentHostMusicEditBinding.inflate(inflater, container, false)

        val topBarBinding = DialogTitleBinding.bind(binding.root)
        // Returning insetsCompat unconsumed lets child views still receive the same insets.
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { _, insetsCompat ->
            topBarBinding.closeButton.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                topMargin = insetsCompat.getInsetsStatusBarHeight()
            }
            binding.pager.updatePadding(bottom = insetsCompat.getNavigationBarHeight())
            insetsCompat
        }
        topBarBinding.titleText.setText(R.string.live_host_music_1)
        topBarBinding.closeButton.setOnClickListener {
            // The close button goes through the back dispatcher, so closing behaves the same as a
            // back press.
            requireActivity().getOnBackPressedDispatcher().onBackPressed()
        }

        // 收集背景
        launchRepeatOnLifecycle(Lifecycle.State.STARTED) {
            // mapNotNull skips states with no background URL, and distinctUntilChanged avoids
            // reloading the same URL. collectLatest cancels a load that is still running when a
            // newer URL arrives.
            viewModel.uiState.mapNotNull { it?.roomDecorate?.roomBg?.url }
                .distinctUntilChanged()
                .collectLatest { bg ->
                    loadBackground(bg, glideManager, binding.root)
                }
        }

        // 构建Tab标题
        val tabTitles = listOf(
            R.string.live_host_music_2,
            R.string.live_host_music_3,
            R.string.live_host_music_4,
            R.string.live_host_music_5,
        )
        // The list order must match tabTitles, because pager positions and tab positions both
        // index into categories.
        val categories = tabTitles.map {
            HostMusicFragment.Category.ResourceCategory(it)
        }

        // 这样层级下面的View无法点击
        binding.root.setOnTouchListener { _, _ -> true }
        // 设置Pager适配器
        binding.pager.adapter = object : FragmentStateAdapter(this) {
            override fun createFragment(position: Int): Fragment {
                val fragment = HostMusicFragment()
                val bundle = Bundle().apply {
                    // Each page receives its category id under the "class" key, and getItemCount
                    // bounds position to a valid index.
                    putInt("class", categories[position].id)
                }
                fragment.arguments = bundle
                return fragment
            }

            override fun getItemCount(): Int {
                return categories.size
            }
        }
        // Tab选中监听
        binding.drawerTabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab) = Unit

            override fun onTabSelected(tab: TabLayout.Tab) {
                // The tab's current text, including the count span on tab 0, is copied into the
                // shared label.
                countLabel.apply {
                    setText(tab.getText())
                }.also { tab.setCustomView(it) }
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                // Clearing the custom view brings back the tab's own text display.
                tab.setCustomView(null)
            }
        })
        // 绑定分页和Tab
        TabLayoutMediator(
            binding.drawerTabLayout,
            binding.pager,
        ) { tab, position ->
            tab.setText(if (position == 0) buildCountTitle(LiveRoomManager.getInstance().hostBgMusicManager.size()) else categories[position].title)
        }.attach()

        // 监听通知
        NotifyManager.getInstance().addListener(this, "onHostSingChangeBgMusic", "HostSingChangeBgMusicNotification")
        return binding.root
    }

    override fun onDestroyView() {
        // Unregistering here stops notifications from reaching binding after the view is gone.
        NotifyManager.getInstance().removeListener("HostSingChangeBgMusicNotification", this)
        super.onDestroyView()
    }

    /**更新Tab标题*/
    fun onHostSingChangeBgMusic() {
        // The coroutine runs in the view's lifecycle scope, so it is cancelled once the view is
        // destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            val tab = binding.drawerTabLayout.getTabAt(0)
                ?: return@launch
            val count = LiveRoomManager.getInstance().hostBgMusicManager.size()
            // The tag holds the last count written here and starts as null. So the first
            // notification always rewrites the title: with a count of 3, 3 is not null, so the tag
            // becomes 3, and a later 3 returns early.
            if (count == tab.getTag()) {
                return@launch
            }
            // 更新Tab标题
            tab.setText(buildCountTitle(count))
            tab.setTag(count)

            // Setting the tab text does not change the custom view, so the selected first tab's
            // label must be updated by hand.
            if (binding.drawerTabLayout.selectedTabPosition == 0) {
                countLabel.setText(tab.getText())
            }
        }
    }
}
