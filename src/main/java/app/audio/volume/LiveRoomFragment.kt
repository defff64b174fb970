/*
 * Shows a room menu inside a live bottom sheet as swipeable pages of icon buttons, with a page
 * indicator, a promotion countdown and an online-reward button. RoomItemsAdapter gives each
 * ViewPager2 page its own RoomButtonsAdapter, and every button click comes back through one
 * lambda. That lambda sends the command to the bottom-sheet view model or the web controller, then
 * asks for dismissal. onCreateView must assign binding before the two coroutines started in
 * onViewCreated touch it.
 */
package app.audio.volume

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.bottomsheet.BottomSheetContent
import app.crypto.launchRepeatOnLifecycle
import app.hero.util.LmItemDecoration
import app.hero.util.fragmentGlide
import app.hero.util.inflater
import app.bottomsheet.LiveBottomSheetDialog
import app.live.databinding.LiveCpRoomMenuBinding
import app.live.databinding.LiveCpRoomMenuItemBinding
import app.live.databinding.LiveCpRoomMenuPagerBinding
import loadmore.BindingViewHolder
import app.paging2.ItemViewHolder
import com.app.hero.ui.R
import com.app.hero.ui.page.live.LiveInfoViewModel
import com.app.hero.ui.page.live.LiveInfo
import com.app.hero.ui.page.live.RoomMenuItem
import com.app.hero.ui.page.live.bottomsheet.LiveBottomSheetViewModel
import com.app.hero.ui.page.web.Command
import com.app.hero.ui.page.web.WebCommand
import com.app.hero.ui.utils.glide.TextViewDrawableTarget
import com.app.hero.ui.webview.WebViewController
import com.app.hero.ui.webview.WebViewOfBrowseActivity
import com.bumptech.glide.RequestManager
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.isActive
import app.flow3.dpToPx

class LiveRoomFragment : LiveBottomSheetDialog.ContentFragment() {

    /**
     * Assigned at the end of onCreateView; the countdown coroutines read it, so they must start
     * after the view exists.
     */
    private lateinit var binding: LiveCpRoomMenuBinding
    private val roomInfoLazy = content<BottomSheetContent.RoomInfo>()
    private val roomInfo: BottomSheetContent.RoomInfo
        get() = roomInfoLazy.value

    private val bottomSheetViewModel by activityViewModels<LiveBottomSheetViewModel>()
    private val infoViewModel by activityViewModels<LiveInfoViewModel>()

    /**
     * Lazy, so requireActivity is first called on the first non-listed command click, when the
     * fragment is attached.
     */
    private val webView by lazy { WebViewController(requireActivity()) }
    private val glide by fragmentGlide()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val viewBinding = LiveCpRoomMenuBinding.inflate(inflater)
        viewBinding.title.text = roomInfo.roomName

        // The LiveInfo passed here is the uiState value at view creation, so the collect/cancel
        // label is fixed until the view is rebuilt.
        viewBinding.pager.adapter =
            RoomItemsAdapter(glide, infoViewModel.uiState.value, roomInfo.menuList) {
                // Only these commands go through the bottom-sheet view model. Any other cmd string
                // goes to the web controller as an order URL.
                val webCommand = Command.run {
                    // The cmd string is matched against each listed Command value; the first equal
                    // one wins.
                    arrayOf(
                        kuroChartBgimg,
                        houseInfo,
                        houseRanking,
                        houseJubao,
                        houseSet,
                        houseShare,
                        userCustomPlist,
                        kuroCutKline,
                        collectRoom,
                        modifyKtvFontSize
                    )
                }.firstOrNull { cmd -> cmd.value == it.cmd }
                if (webCommand != null) {
                    bottomSheetViewModel.handleWebCommand(WebCommand(webCommand))
                } else {
                    webView.handleOrder(it.cmd, null)
                }

                // Runs after either branch, so every menu click closes the sheet.
                requestRefresh()
            }

        // Indicators are added only for two or more pages; a single page shows none.
        if (1 < roomInfo.menuList.size) {
            for (i in roomInfo.menuList.indices) {
                viewBinding.progressGroup.addView(RadioButton(viewBinding.progressGroup.context).also {
                    // The button id equals the page index, which lets
                    // progressGroup.check(position) select the matching indicator.
                    it.id = i
                })
            }

            viewBinding.pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    viewBinding.progressGroup.check(position)
                }
            })
        }

        // The method reference fits because onRefreshClick takes the clicked View.
        viewBinding.closeButton.setOnClickListener(::onRefreshClick)

        binding = viewBinding
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        launchRepeatOnLifecycle(Lifecycle.State.STARTED) {
            // collectLatest drops a running countdown when a new non-null state arrives and starts
            // over with it.
            roomInfo.expiredTime.filterNotNull().collectLatest { state ->
                while (isActive) {
                    // Read on every pass of the loop rather than counted down locally.
                    val remainingSeconds = state.remainingTime
                    val active = 0L < remainingSeconds

                    binding.widgetFrame.visibility = if (active) View.VISIBLE else View.GONE
                    binding.background.visibility = if (active) View.VISIBLE else View.GONE

                    // With 3725 seconds left this gives hours 1, minutes 2, seconds 5.
                    if (active) {
                        val hours = remainingSeconds / 3600
                        val minutes = (remainingSeconds % 3600) / 60
                        val seconds = remainingSeconds % 60
                        binding.hint.text = resources.getString(
                            R.string.promotion_countdown_format, hours, minutes, seconds
                        )

                        delay(1000)
                    } else {
                        // Once no time remains, both views are gone and cancel() stops the
                        // enclosing scope, which ends the loop.
                        cancel()
                    }
                }
            }
        }

        launchRepeatOnLifecycle(Lifecycle.State.STARTED) {
            // A new LiveInfo cancels the running per-second loop below and restarts it from the
            // new state.
            infoViewModel.uiState.filterNotNull().collectLatest { liveInfo ->
                binding.button.visibility = if (liveInfo.isShowOnlineReward) {
                    View.VISIBLE
                } else {
                    View.GONE
                }

                if (binding.button.visibility == View.VISIBLE) {
                    binding.button.setOnClickListener {
                        openWebPage(liveInfo, it)
                    }

                    // A countdown that starts at 0 or less skips the loop and shows the final text
                    // at once.
                    var remainingSeconds = liveInfo.getRemainingOnlineSeconds()
                    while (isActive && 0 < remainingSeconds) {
                        var minutes = remainingSeconds / 60
                        var seconds = (remainingSeconds % 60).toInt()
                        // An exact whole minute is shown as one minute less with 60 seconds. For
                        // example, 120 seconds shows 1 minute 60 seconds, and 119 shows 1 minute
                        // 59 seconds.
                        if (seconds == 0 && minutes > 0) {
                            minutes--
                            seconds = 60
                        }

                        // Under one minute, the seconds-only format is used.
                        binding.button.text = if (minutes <= 0L) {
                            getString(R.string.free_get_2, seconds)
                        } else {
                            getString(R.string.free_get_1, minutes, seconds)
                        }

                        delay(1000)
                        // Only the local copy is decremented, once per delay.
                        remainingSeconds--
                    }

                    // Reached when the count hits zero. A cancelled coroutine never gets here,
                    // because delay throws on cancellation.
                    binding.button.setText(R.string.free_get_3)
                }
            }
        }
    }

    /**
     * Binds one page's buttons and turns a clicked position back into its RoomMenuItem for
     * onItemClick.
     */
    private class RoomButtonsAdapter(
        private val glide: RequestManager,
        private val liveInfo: LiveInfo?,
        private val items: List<RoomMenuItem>,
        private val onItemClick: (RoomMenuItem) -> Unit
    ) : RecyclerView.Adapter<BindingViewHolder<LiveCpRoomMenuItemBinding>>(), ItemViewHolder.ItemClickListener {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BindingViewHolder<LiveCpRoomMenuItemBinding> {
            // Every button root is marked selected when created, and the holder reports clicks
            // back to this adapter.
            return LiveCpRoomMenuItemBinding.inflate(parent.inflater(), parent, false)
                .also { it.root.isSelected = true }
                .let { BindingViewHolder(it, this) }
        }

        override fun onBindViewHolder(holder: BindingViewHolder<LiveCpRoomMenuItemBinding>, position: Int) {
            val item = items[position]
            val button = holder.binding.root

            glide.load(item.icon).into(
                TextViewDrawableTarget(
                    button,
                    TextViewDrawableTarget.Appear.Top,
                    button.context.dpToPx(50f)
                )
            )

            // The holder is the click listener, so it can give the adapter the bound position.
            button.setOnClickListener(holder)
            button.text =
                if (item.cmd != Command.collectRoom.value) item.title
                else if (liveInfo?.isFavorite == true) holder.getStringRes(R.string.live_room_cancle_colection)
                else holder.getStringRes(R.string.collect_room)
        }

        override fun getItemCount(): Int = items.size

        override fun onItemClick(view: View, position: Int) {
            onItemClick(items[position])
        }
    }

    /**
     * Outer ViewPager2 adapter with one page per inner list of menu items.
     */
    private class RoomItemsAdapter(
        private val glide: RequestManager,
        private val liveInfo: LiveInfo?,
        private val items: List<List<RoomMenuItem>>,
        private val onClick: (RoomMenuItem) -> Unit,
    ) : RecyclerView.Adapter<BindingViewHolder<LiveCpRoomMenuPagerBinding>>() {

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): BindingViewHolder<LiveCpRoomMenuPagerBinding> {
            val binding =
                LiveCpRoomMenuPagerBinding.inflate(parent.inflater(), parent, false)

            val margin = parent.context.dpToPx(15f)
            return BindingViewHolder(binding).also {
                // The decoration is added once per created holder, so rebinding does not stack
                // extra spacing.
                binding.root.addItemDecoration(LmItemDecoration(margin))
            }
        }

        override fun onBindViewHolder(holder: BindingViewHolder<LiveCpRoomMenuPagerBinding>, position: Int) {
            val roomItems = items[position]
            // Each bind sets a fresh inner adapter for that page's items, sharing the same click
            // lambda.
            holder.binding.root.adapter = RoomButtonsAdapter(glide, liveInfo, roomItems, onClick)
        }

        override fun getItemCount(): Int = items.size
    }

    /**
     * Only sends the dismiss request.
     */
    private fun requestRefresh() {
        sendDismissRequest()
    }

    private fun onRefreshClick(view: View) {
        sendDismissRequest()
    }

    /**
     * Opens the browse activity with onlineRewardUrl passed under the "key_url" extra.
     */
    private fun openWebPage(liveInfo: LiveInfo, view: View) {
        startActivity(Intent(
            requireContext(),
            WebViewOfBrowseActivity::class.java
        ).apply {
            putExtra("key_url", liveInfo.onlineRewardUrl)
        }, null)
    }
}
