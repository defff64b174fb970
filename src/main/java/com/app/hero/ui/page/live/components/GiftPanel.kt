/*
 * Runs the live-room gift panel fragment. It shows gift categories as ViewPager2 pages of gift
 * grids, tracks the selected gift, and turns taps, long presses and count pickers into GiftEvent
 * intents on the activity-scoped LiveGiftViewModel. Data flows one way: viewStateFlow, combined
 * with the local selectedIndex flow, is collected while STARTED and pushed into PackAdapter, which
 * hands each page's list to that page's GiftAdapter; item clicks travel back up through
 * onGiftSelected into sendGift, which chooses between a confirm dialog, a single SendGift and a
 * batch. IntegralPopup is driven by integralFlow, a counter bumped on each selection or failed
 * send, and either floats above the panel or embeds itself into an ancestor ConstraintLayout
 * tagged "gift_panel_wrapper". The panel reports Opened when its view is created, Expanded or
 * Opened as the prompt shows and hides, and Closed on destroy.
 */
package com.app.hero.ui.page.live.components

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.core.view.isVisible
import androidx.core.view.updatePadding
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.audio.volume.HiltGiftPanelFragment
import app.paging2.ItemViewHolder
import com.app.hero.model.UserLevel
import com.app.hero.ui.R
import com.app.hero.ui.page.live.LiveInfo
import com.app.hero.ui.page.live.LiveViewModel
import com.app.hero.ui.page.live.gift.GiftCustomCount
import com.app.hero.ui.page.live.gift.GiftPanelState
import com.app.hero.ui.page.live.gift.LiveGiftViewModel
import com.app.hero.ui.page.live.widget.NumKeyboardView
import com.app.hero.ui.webview.WebViewOfBrowseActivity
import com.bumptech.glide.RequestManager
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import common.ConfirmDialog
import app.hero.util.fragmentGlide
import app.hero.util.inflater
import app.hero.util.getNavigationBarHeight
import app.hero.util.setTextDrawables
import app.hero.util.setPriceText
import dispatch.DispatcherProvider
import app.live.databinding.LiveCpGiftPanelIntegralBinding
import app.live.databinding.LiveGiftCategoryBinding
import app.live.databinding.LiveGiftCountInputBinding
import app.live.databinding.LiveGiftCountSelectBinding
import app.live.databinding.LiveGiftItemBinding
import app.live.databinding.LiveGiftPanelBinding
import app.flow3.dpToPx
import app.crypto.launchInLifecycleScope
import app.crypto.launchRepeatOnLifecycle
import app.gift.FreeGiftCount
import app.gift.LiveAutoGifts
import app.gift.GiftEvent
import app.gift.GiftInfo
import app.gift.HonorInfo
import app.gift.PackGift
import app.gift.TabItem
import app.gift.isMaxIndex
import loadmore.BindingViewHolder
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.getAndUpdate
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.takeWhile
import kotlinx.coroutines.flow.update
import androidx.transition.Slide
import androidx.transition.TransitionManager

/**
 * 直播间礼物面板，显示礼物列表、处理礼物发送点击事件，以及展示
 * 礼物积分提示弹窗。
 */
class GiftPanel :
    HiltGiftPanelFragment(),
    View.OnClickListener,
    TabLayoutMediator.TabConfigurationStrategy,
    View.OnLongClickListener {

    /** 礼物视图模型，负责礼物状态管理与交互逻辑 */
    private val giftViewModel: LiveGiftViewModel by activityViewModels()

    /** 直播间视图模型，提供房间信息流 */
    private val liveViewModel: LiveViewModel by activityViewModels()

    /** 视图绑定对象 */
    internal lateinit var binding: LiveGiftPanelBinding

    /** Glide 图片加载实例 */
    private val glide by fragmentGlide()

    /** 礼物分类页适配器 */
    private val packAdapter: PackAdapter by lazy {
        // Item clicks from every page funnel into onGiftSelected. The adapter lives in a lazy
        // fragment property, so it is created once with the fragment's glide and reused when the
        // view is recreated.
        PackAdapter(glide, ::onGiftSelected)
    }

    /** 积分提示弹窗 */
    private lateinit var integral: IntegralPopup

    /** 各分类页的 Tab 标题 */
    private var tabTitles: List<String> = emptyList()

    /** 当前选中的礼物 id */
    private val selectedIndex by lazy { MutableStateFlow(-1) }

    /** 积分提示触发值：低 32 位为计数，高 32 位为标志 */
    private val integralFlow by lazy { MutableStateFlow(0L) }

    /**
     * 积分提示计数自增：低 32 位加一，高 32 位标志清零。
     */
    private fun MutableStateFlow<Long>.incrementIntegralCount() {
        // Compare-and-set loop: it reads the value, builds the next one and retries if another
        // writer changed it in between. Each call yields a different value, so the StateFlow
        // re-emits even though it drops equal values, and that is what makes IntegralPopup react
        // on every call.
        while (true) {
            val current = value
            // toInt() keeps the low 32 bits, the mask drops the sign extension and the high half
            // becomes zero; e.g. 0x1_00000003 becomes 4. At 0xFFFFFFFF the count wraps to 0, which
            // is the value IntegralPopup skips.
            val next = (current.toInt() + 1).toLong() and 0x00000000FFFFFFFFL or (0L shl 32)
            if (compareAndSet(current, next)) break
        }
    }

    /**
     * 积分提示计数自增：低 32 位加一，高 32 位标志置 1。
     */
    private fun MutableStateFlow<Long>.incrementIntegralFlag() {
        while (true) {
            val current = value
            // Same as the count variant but ORs in 1 shl 32; e.g. 3 becomes 0x1_00000004.
            // IntegralPopup only tests for non-zero, so either variant shows the prompt.
            val next = (current.toInt() + 1).toLong() and 0x00000000FFFFFFFFL or (1L shl 32)
            if (compareAndSet(current, next)) break
        }
    }

    /** 礼物点击事件处理 */
    private fun onGiftSelected(isSelected: Boolean, giftId: Int) {
        // The button's tag mirrors needRecharge, written by a collector in onViewCreated; while it
        // is true, taps on gifts are ignored.
        val button1 = binding.firstButton
        // 按钮 tag 为 true 时不处理礼物选择
        if (button1.tag == true) return

        // Bumping the counter on every accepted tap re-triggers the integral prompt.
        integralFlow.incrementIntegralCount()
        // getAndUpdate returns the old id. The new id flows into the page builder, so the tapped
        // cell is redrawn as selected.
        val previousIndex = selectedIndex.getAndUpdate { giftId }

        // A second tap on the gift that is already selected and drawn as selected sends one unit.
        // E.g. tapping id 7 with nothing selected gets -1 back and takes the free-gift branch;
        // tapping id 7 again sends it.
        if (previousIndex == giftId && isSelected) {
            sendGift(giftId)
        } else {
            sendFreeGift()
        }
    }

    /** 存在免费礼物信息时发出对应事件 */
    private fun sendFreeGift() {
        // Does nothing when the current state carries no free-gift info.
        val freeGiftCount = giftViewModel.viewStateFlow.value.freeGiftCount
            ?: return
        giftViewModel.handleIntent(
            GiftEvent.OpenWebPage(freeGiftCount.pushBtnSound, freeGiftCount.pushBtnSoundVersion),
        )
    }

    /**
     * 发送礼物。
     *
     * 礼物不存在时触发积分提示；多次发送且需要确认时先弹出确认框；
     * 单次发送直接发出，否则按批次发送。
     */
    private fun sendGift(
        giftId: Int,
        quantity: Int = 1,
        realDelay: Int = 1,
    ) {
        // Both values come from one snapshot read at call time, not from a collector.
        val gift = giftViewModel.viewStateFlow.value.giftMap[giftId]
        val extra = giftViewModel.viewStateFlow.value.autoGiftsConfirmation

        // For an unknown id or -1, the integral flag is raised so the prompt shows, and nothing is
        // sent.
        if (gift == null) {
            integralFlow.incrementIntegralFlag()
        } else if (1 < realDelay && extra) {
            val string = getString(gift.payType.titleRes)
            ConfirmDialog {
                message = "$string x$quantity × $realDelay"
                // The dialog's remind flag becomes isExclusive. The batch receives realDelay as
                // its count and giftId as pos, not quantity.
                onConfirm = { remind -> sendGiftBatch(gift, realDelay, giftId, remind) }
            }.show(childFragmentManager, null)
        } else if (realDelay <= 1) {
            // Single send: the free-gift event goes out first, then SendGift carries the quantity
            // and the current liveSong.
            sendFreeGift()
            val liveSong = giftViewModel.viewStateFlow.value.liveSong
            giftViewModel
                .handleIntent(
                    GiftEvent.SendGift(gift, quantity, liveSong),
                )
        } else {
            // Repeats without required confirmation go straight to the batch.
            sendGiftBatch(gift, realDelay, giftId)
        }
    }

    /** 点击事件统一入口 */
    override fun onClick(v: View) {
        // Dispatches by view id; ids not listed here are ignored.
        when (v.id) {
            /** 选择赠送数量 */
            R.id.gift_count -> GiftCountPopup(
                requireContext(),
                giftViewModel.viewStateFlow.value.giftCounts,
            ) { popupWindow, count ->
                if (0 > count) {
                    // A negative count comes from the custom entry. The count popup stays open
                    // until the keypad confirms, and only a positive input is applied.
                    NumKeyboardPopup(
                        viewLifecycleOwner,
                        requireContext(),
                    ) { input ->
                        popupWindow.dismiss()
                        if (input > 0) {
                            giftViewModel.handleIntent(GiftEvent.CountSelected(input))
                        }
                    }.showAtAnchor(binding.root)
                } else {
                    // Preset counts are applied directly; GiftCountPopup has already closed itself
                    // for positive values.
                    giftViewModel.handleIntent(
                        GiftEvent.CountSelected(count),
                    )
                }
            }.showAbove(v)

            /** 按钮点击 */
            android.R.id.button1 -> {
                // A true tag comes from needRecharge, and it turns the send into a Back intent.
                if (v.tag == true) {
                    giftViewModel.handleIntent(GiftEvent.Back)
                } else {
                    // Sends the selected gift once, using the panel's current count as the
                    // quantity.
                    sendGift(selectedIndex.value, giftViewModel.viewStateFlow.value.giftCount)
                }
            }

            /** 打开链接 */
            android.R.id.button2 -> {
                // The URL is whatever the clicked view's tag holds, passed under "key_url".
                val intent = Intent(requireContext(), WebViewOfBrowseActivity::class.java)
                intent.putExtra("key_url", v.tag.toString())
                startActivity(intent, null)
            }

            else -> Unit
        }
    }

    override fun onDestroy() {
        // integral is assigned in onCreateView, so this needs the view to have been created.
        integral.dismiss()
        // This runs after integral.dismiss(), whose listener may report Opened, so Closed is the last
        // state reported.
        giftViewModel.handleIntent(GiftEvent.Refresh)
        giftViewModel.handleIntent(
            GiftEvent.StateChanged(
                GiftPanelState.Closed,
            ),
        )
        super.onDestroy()
    }

    override fun onLongClick(v: View): Boolean {
        // A long press on the send button opens a repeat-count picker. Returning true consumes the
        // event so the click handler does not also run.
        if (v.id == android.R.id.button1) {
            // With no valid selection, it shows the integral prompt and stops.
            if (giftViewModel.viewStateFlow.value.giftMap[selectedIndex.value] == null) {
                integralFlow.incrementIntegralFlag()
                return true
            }
            // Entries come from autoGiftsCounts. The picked number becomes realDelay, while
            // giftCount stays the quantity.
            GiftCountPopup(
                requireContext(),
                giftViewModel.viewStateFlow.value.autoGiftsCounts,
            ) { popupWindow, count ->
                if (0 > count) {
                    NumKeyboardPopup(
                        viewLifecycleOwner,
                        requireContext(),
                    ) { input ->
                        popupWindow.dismiss()
                        // Input 0 (an empty or cleared keypad) sends nothing.
                        if (input > 0) {
                            sendGift(
                                selectedIndex.value,
                                giftViewModel.viewStateFlow.value.giftCount,
                                input,
                            )
                        }
                    }.showAtAnchor(binding.root)
                } else {
                    sendGift(
                        selectedIndex.value,
                        giftViewModel.viewStateFlow.value.giftCount,
                        count,
                    )
                }
            }.showAbove(v)
            return true
        }
        // Other views fall through to default long-click handling.
        return false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        giftViewModel.handleIntent(GiftEvent.StateChanged(GiftPanelState.Opened))
        giftViewModel.handleIntent(GiftEvent.Dismiss)

        val lifecycleState = Lifecycle.State.STARTED
        launchRepeatOnLifecycle(lifecycleState) {
            // The comparator treats states with equal giftCount as duplicates, so the label only
            // changes when the count does.
            giftViewModel.viewStateFlow
                .distinctUntilChanged { old, new -> old.giftCount == new.giftCount }
                .collectLatest { state ->
                    binding.giftCount.text = state.giftCount.toString()
                }
        }

        launchRepeatOnLifecycle(lifecycleState) {
            // Runs on every state. The tag written here is what onClick and onGiftSelected read to
            // detect recharge mode.
            giftViewModel.viewStateFlow.collectLatest { state ->
                binding.firstButton.tag = state.needRecharge
                binding.firstButton.setText(
                    if (state.needRecharge) R.string.charge_recharge_want else R.string.send_gift,
                )
            }
        }

        // 按分类生成各页礼物，并同步 Tab 标题
        launchRepeatOnLifecycle(lifecycleState) {
            // Pages are rebuilt when any of the five compared fields changes or the selection
            // changes. Ids missing from giftMap are dropped, so a category can yield an empty
            // page. Everything upstream of flowOn, including this mapping, runs on the IO
            // dispatcher.
            giftViewModel.viewStateFlow
                .distinctUntilChanged { old, new -> old.giftCategory == new.giftCategory && old.giftPackMap == new.giftPackMap && old.giftMap == new.giftMap && old.freeGiftCount == new.freeGiftCount && old.honorInfo == new.honorInfo }
                .combine(selectedIndex) { state, selectedId ->
                    state.giftCategory.map { tab ->
                        tab to tab.ids.mapNotNull { state.giftMap[it] }.map { gift ->
                            GiftUiModel(
                                gift,
                                state.giftPackMap[gift.id],
                                state.freeGiftCount,
                                state.honorInfo,
                                gift.id == selectedId,
                            )
                        }
                    }
                }
                .flowOn(DispatcherProvider.io())
                .collectLatest { pages ->
                    tabTitles = pages.map { it.first.title }
                    // tabTitles is set before submitting because the mediator was built with
                    // autoRefresh on. It rebuilds the tabs when the adapter's data changes and
                    // reads the titles through onConfigureTab.
                    packAdapter.submitPacks(pages)
                }
        }

        // Tabs are hidden when there are zero or one categories.
        launchRepeatOnLifecycle(lifecycleState) {
            giftViewModel.viewStateFlow
                .distinctUntilChangedBy { it.giftCategory.size }
                .map { it.giftCategory.size }
                .collectLatest { size ->
                    binding.tabLayout.isVisible = size > 1
                }
        }

        // 恢复上次发送中的礼物选中状态，并根据选中礼物更新按钮可用状态
        launchRepeatOnLifecycle(lifecycleState) {
            // Seeds the selection from the gift currently queued for sending, or -1 if there is
            // none, before the enabled-state combine starts.
            selectedIndex.value = giftViewModel.queue.value?.gift?.id ?: -1
            // The send button is enabled only while the selected id exists in giftMap. The
            // giftCount flow only adds recomputations and a log line; its value is ignored.
            combine(
                selectedIndex,
                giftViewModel.viewStateFlow.distinctUntilChangedBy { it.giftMap }.map { it.giftMap },
                giftViewModel.viewStateFlow.distinctUntilChangedBy { it.giftCount }.onEach { Log.d("GiftPanel", "gift count: $it") },
            ) { selectedId, gifts, _ -> gifts[selectedId] != null }
                .collect { enabled ->
                    binding.firstButton.isEnabled = enabled
                }
        }
    }

    /** 以分批任务的形式发送礼物 */
    internal fun sendGiftBatch(
        gift: GiftInfo,
        count: Int,
        pos: Int,
        isExclusive: Boolean = false,
    ) {
        // count is passed in two positions, followed by 0, the gift id, and isExclusive as 1 or 0.
        giftViewModel.handleIntent(GiftEvent.AutoGiftsChanged(LiveAutoGifts(gift, count, count, 0, pos, if (isExclusive) 1 else 0)))
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // attachToParent is false because the fragment adds the returned root itself.
        binding = LiveGiftPanelBinding.inflate(inflater, container, false)

        binding.giftCount.setOnClickListener(this)
        binding.firstButton.setOnClickListener(this)
        binding.firstButton.setOnLongClickListener(this)
        binding.giftCount.paint.isUnderlineText = true

        binding.viewPager.adapter = packAdapter
        // With autoRefresh true, the mediator repopulates tabs when the adapter data changes. With
        // smoothScroll false, tapping a tab jumps straight to its page.
        TabLayoutMediator(
            binding.tabLayout,
            binding.viewPager,
            true,
            false,
            this,
        ).attach()

        // The prompt listens to integralFlow. Through onShow and onDismiss it reports Expanded
        // while visible and Opened once hidden.
        integral = IntegralPopup(
            anchor = binding.root,
            lifecycleOwner = viewLifecycleOwner,
            context = requireContext(),
            showIntegral = integralFlow,
            liveInfo = liveViewModel.getRoomInfoFlow(),
            freeGiftCount = giftViewModel.viewStateFlow.distinctUntilChangedBy { it.freeGiftCount }.map { it.freeGiftCount },
            onShow = { giftViewModel.handleIntent(GiftEvent.StateChanged(GiftPanelState.Expanded)) },
            onDismiss = { giftViewModel.handleIntent(GiftEvent.StateChanged(GiftPanelState.Opened)) },
        )

        // Resets the inner list position when paging between categories.
        binding.viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            /** 上一次停留的页 */
            private var lastPosition = 0

            /** 页面滚动状态 */
            private var scrollState = ViewPager2.SCROLL_STATE_IDLE

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int,
            ) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels)

                // While scrolling, position is the page at the left edge. lastPosition only
                // changes when that page differs, so the reset runs once per page change, not on
                // every frame.
                if (position > lastPosition) {
                    lastPosition = position
                    /** 翻到后一页时，列表回到开头 */
                    binding.viewPager.findRecycler(position)
                        ?.scrollToPosition(0)
                } else if (position < lastPosition) {
                    lastPosition = position

                    /** 拖动翻到前一页时，列表定位到末尾 */
                    binding.viewPager.findRecycler(position)?.let { recyclerView ->
                        val pos = if (scrollState == ViewPager2.SCROLL_STATE_DRAGGING) {
                            // Dragging back reveals the previous page from its end, so that page
                            // jumps to its last item; an empty page returns without scrolling.
                            // Settling or programmatic moves scroll to the top instead.
                            val itemCount = recyclerView.adapter?.itemCount?.takeIf { it > 0 } ?: return
                            itemCount - 1
                        } else {
                            0
                        }
                        recyclerView.scrollToPosition(pos)
                    }
                }
            }

            /**
             * 从 ViewPager2 内部找到指定页的 RecyclerView 实例。
             * ViewPager2 使用 RecyclerView 作为内部实现，通过
             * 该页的 ViewHolder 取得分类页中的 RecyclerView。
             */
            private fun ViewPager2.findRecycler(position: Int): RecyclerView? {
                // Child 0 of ViewPager2 is its internal RecyclerView. A holder is only found for a
                // page that is currently laid out; otherwise this returns null and the caller
                // skips the scroll.
                val viewHolder = (getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(position)
                val holder = viewHolder as? BindingViewHolder<*>
                val categoryBinding = holder?.binding as? LiveGiftCategoryBinding
                return categoryBinding?.recyclerView
            }

            override fun onPageScrollStateChanged(state: Int) {
                // Stored so onPageScrolled can tell a user drag apart from settling or
                // programmatic scrolling.
                scrollState = state
            }
        })

        return binding.root
    }

    /**
     * 更新 Tab 配置。TabLayout 会根据适配器通过该策略
     * 设置每个 Tab 的实际标题。
     */
    override fun onConfigureTab(
        tab: TabLayout.Tab,
        position: Int,
    ) {
        // getOrNull leaves the tab text null when titles and pages are out of step, e.g. before
        // the first page list arrives.
        val title = tabTitles.getOrNull(position)
        tab.text = title
    }

    companion object

    /**
     * 礼物分类页适配器。
     *
     * 根据 Tab 信息和礼物列表填充 ViewPager2 中的
     * 每页内容，每页包含一个 RecyclerView 展示礼物，
     * 以及一个空提示文本。
     */
    private class PackAdapter(
        private val glide: RequestManager,
        private val onItemClick: (Boolean, Int) -> Unit,
    ) : RecyclerView.Adapter<BindingViewHolder<LiveGiftCategoryBinding>>() {

        /** 礼物分类页列表 */
        private var packs = emptyList<Pair<TabItem, List<GiftUiModel>>>()

        override fun onBindViewHolder(
            holder: BindingViewHolder<LiveGiftCategoryBinding>,
            position: Int,
        ) {
            // Each page holder owns a GiftAdapter created in onCreateViewHolder, so the cast holds
            // and binding only swaps the list.
            val (tabItem, list) = packs[position]
            holder.binding.root.tag = position
            val adapter = holder.binding.recyclerView.adapter as GiftAdapter
            adapter.submitGifts(list)
            holder.binding.emptyText.apply {
                // The empty hint shows only for pages with no gifts, with a separate message for
                // the isMaxIndex tab.
                visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
                if (visibility == View.VISIBLE) {
                    // 背包分类使用单独的空提示
                    if (tabItem.isMaxIndex) {
                        setText(R.string.gift_pack_empty)
                    } else {
                        setText(R.string.no_gifts)
                    }
                }
            }
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int,
        ): BindingViewHolder<LiveGiftCategoryBinding> {
            val binding = LiveGiftCategoryBinding.inflate(parent.inflater(), parent, false)
            // Each page holder gets one GiftAdapter, created once and reused across rebinds. Item
            // animations are off so full-list refreshes don't animate.
            val viewHolder = BindingViewHolder(binding)
            binding.recyclerView.let { recycler ->
                recycler.adapter = GiftAdapter(glide, onItemClick)
                recycler.itemAnimator = null
            }
            return viewHolder
        }

        @SuppressLint("NotifyDataSetChanged")
        fun submitPacks(pack: List<Pair<TabItem, List<GiftUiModel>>>) {
            packs = pack
            // Replaces the whole list, so every visible page rebinds and pushes its list into its
            // GiftAdapter.
            notifyDataSetChanged()
        }

        override fun getItemCount() = packs.size
    }

    /** 礼物列表中单个礼物的展示数据 */
    data class GiftUiModel(
        val giftInfo: GiftInfo,
        val packGift: PackGift?,
        private val freeGiftCount: FreeGiftCount?,
        private val honorInfo: HonorInfo?,
        val selected: Boolean,
    ) {
        /** 免费礼物数量 */
        val freeCount: Int
            get() = freeGiftCount?.freeCount ?: 0

        /** 荣誉礼物数量 */
        val honorCount: Int
            get() = honorInfo?.honorCount ?: 0

        /** 背包礼物数量 */
        val packCount: Int
            get() = packGift?.count ?: 0
    }

    /** 单个分类页内的礼物适配器 */
    private class GiftAdapter(
        private val glide: RequestManager,
        private val onItemClick: (Boolean, Int) -> Unit,
    ) : RecyclerView.Adapter<BindingViewHolder<LiveGiftItemBinding>>(), ItemViewHolder.ItemClickListener {

        private var gifts = emptyList<GiftUiModel>()

        override fun onBindViewHolder(
            holder: BindingViewHolder<LiveGiftItemBinding>,
            position: Int,
            payloads: MutableList<Any>,
        ) {
            // An empty payload list means a full bind. The "payload_count" and "payload_selected"
            // payloads limit the work to the label or the selection state.
            val model = gifts[position]
            val gift = model.giftInfo
            holder.binding.apply {
                if (payloads.isEmpty()) {
                    // The current drawable serves as the placeholder, so a recycled cell keeps
                    // showing an image while the new one loads.
                    glide.load(gift.icon).placeholder(icon.drawable).into(icon)
                    secondaryIcon.isVisible = gift.giftType == UserLevel.VIP
                }
                if (payloads.isEmpty() || payloads.contains("payload_count")) {
                    title.apply {
                        // Label precedence: backpack count, then free count, then honor count when
                        // above zero, else the price. E.g. a free gift whose freeGiftCount is
                        // absent reads as free x0.
                        if (model.packGift != null) {
                            setTextDrawables()
                            text = root.context.getString(R.string.free) + "x" + model.packCount
                        } else if (gift.isFreeGift) {
                            setTextDrawables()
                            text = root.context.getString(R.string.free) + "x" + model.freeCount
                        } else if (gift.isHonorGift && model.honorCount > 0) {
                            setTextDrawables()
                            text = root.context.getString(R.string.honor) + "x" + model.honorCount
                        } else {
                            setPriceText(gift.payType, gift.payPrice)
                        }
                    }
                }
                if (payloads.isEmpty() || payloads.contains("payload_selected")) {
                    // Selection is drawn from the model, and onItemClick later reads the view's
                    // isSelected back.
                    root.isSelected = model.selected
                }
            }
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int,
        ): BindingViewHolder<LiveGiftItemBinding> {
            val binding = LiveGiftItemBinding.inflate(parent.inflater(), parent, false)
            // The holder is given this adapter as its click listener and is itself set as the
            // root's click listener, so taps on the root end in onItemClick.
            val viewHolder = BindingViewHolder(binding, this)
            binding.root.setOnClickListener(viewHolder)
            return viewHolder
        }

        @SuppressLint("NotifyDataSetChanged")
        fun submitGifts(list: List<GiftUiModel>) {
            // Skips the notify when going from an empty list to an empty list.
            if (gifts.isEmpty() && list.isEmpty()) return
            gifts = list
            notifyDataSetChanged()
        }

        override fun onItemClick(view: View, position: Int) {
            val model = gifts[position]
            // Reports whether the cell was drawn as selected, which onGiftSelected uses to detect
            // a repeat tap.
            onItemClick.invoke(view.isSelected, model.giftInfo.id)
        }

        /**
         * All binding happens in the payload overload, which RecyclerView calls instead of this
         * one.
         */
        override fun onBindViewHolder(
            holder: BindingViewHolder<LiveGiftItemBinding>,
            position: Int,
        ) {
        }

        override fun getItemCount() = gifts.size
    }

    /**
     * 赠送数量选择弹窗。首项为自定义数量入口，点击时回调 -1。
     */
    private class GiftCountPopup(
        context: Context,
        counts: List<Any>,
        private val onSelect: (PopupWindow, Int) -> Unit,
    ) : PopupWindow(context), View.OnClickListener {

        init {
            // Focusable, so the popup receives touches and key events while open.
            isFocusable = true
            setBackgroundDrawable(null)
            val binding = LiveGiftCountSelectBinding.inflate(LayoutInflater.from(context))
            // The layout's first child is the custom entry. Its tag stays null, which onClick maps
            // to -1.
            binding.contentLayout.getChildAt(0)?.setOnClickListener(this)
            for (count in counts) {
                binding.contentLayout.addView(
                    AppCompatTextView(binding.contentLayout.context).apply {
                        textSize = 14f
                        gravity = Gravity.CENTER
                        // A GiftCustomCount with autoGifts uses the formatted custom label; any
                        // other value shows its toString().
                        text = if (count is GiftCustomCount && count.autoGifts) {
                            context.getString(R.string.custom_count_format, count.count)
                        } else {
                            count.toString()
                        }
                        // The raw value is kept as the tag and turned back into a number in
                        // onClick.
                        tag = count
                        setOnClickListener(this@GiftCountPopup)
                    },
                    ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        binding.contentLayout.context.dpToPx(48f),
                    ),
                )
            }
            contentView = binding.root
        }

        /** 在锚点视图上方居中显示 */
        fun showAbove(anchor: View) {
            // Measures with unspecified size because the popup is not laid out yet. x centers it:
            // an anchor of 300px and content of 200px give 50. The y offset lifts it above the
            // anchor by the anchor height plus the popup height plus 5dp, e.g. 40 + 200 + 5dp.
            contentView.measure(0, 0)
            val x = (anchor.width - contentView.measuredWidth) shr 1
            val height = anchor.height + contentView.measuredHeight
            showAsDropDown(anchor, x, -(height + contentView.context.dpToPx(5f)))
        }

        override fun onClick(v: View) {
            val count = when (val tag = v.tag) {
                // A null tag is the custom entry. Tags of any other type are ignored and fire no
                // callback.
                null -> -1
                is Int -> tag
                is GiftCustomCount -> tag.count
                else -> null
            }
            if (count != null) {
                // Only positive counts close the popup. For -1 it stays open so the keypad
                // callback can dismiss it after input.
                if (count > 0) {
                    dismiss()
                }
                onSelect(this, count)
            }
        }
    }

    /**
     * 自定义数量输入弹窗，使用数字键盘输入，确认后回调输入的数量。
     */
    private class NumKeyboardPopup(
        lifecycleOwner: LifecycleOwner,
        context: Context,
        onSelect: (Int) -> Unit,
    ) : PopupWindow(context) {

        /** 已输入的数量文本 */
        private val input = MutableStateFlow("")

        /** 弹窗是否已关闭 */
        private val closed = MutableStateFlow(false)

        init {
            isFocusable = true
            // closed ends the text collector below once the popup is gone.
            setOnDismissListener { closed.value = true }
            // With clipping off, showAtAnchor can place the popup partly past the window edge,
            // over the navigation bar.
            isClippingEnabled = false
            width = ViewGroup.LayoutParams.MATCH_PARENT
            setBackgroundDrawable(ColorDrawable(0xFFCCCFD4.toInt()))
            val binding = LiveGiftCountInputBinding.inflate(context.inflater())
            binding.keyboard.setListener(object : NumKeyboardView.OnKeyListener {
                override fun onKey(keycode: Int) {
                    // Digit keys append a character; any other key code deletes one character, and
                    // deleting from empty input leaves it empty.
                    val digit = when (keycode) {
                        KeyEvent.KEYCODE_0 -> '0'
                        KeyEvent.KEYCODE_1 -> '1'
                        KeyEvent.KEYCODE_2 -> '2'
                        KeyEvent.KEYCODE_3 -> '3'
                        KeyEvent.KEYCODE_4 -> '4'
                        KeyEvent.KEYCODE_5 -> '5'
                        KeyEvent.KEYCODE_6 -> '6'
                        KeyEvent.KEYCODE_7 -> '7'
                        KeyEvent.KEYCODE_8 -> '8'
                        KeyEvent.KEYCODE_9 -> '9'
                        else -> {
                            // 非数字键视为删除最后一位
                            input.update { it.dropLast(1) }
                            return
                        }
                    }
                    // 不允许以 0 开头，最多输入 6 位
                    input.update { text ->
                        if ((text.isNotEmpty() || digit != '0') && text.length < 6) text + digit else text
                    }
                }
            })
            // Confirm closes the popup first and then reports the parsed number, or 0 when empty.
            // The six-digit cap keeps input at or below 999999, within Int range.
            binding.button.setOnClickListener {
                dismiss()
                onSelect(input.value.toIntOrNull() ?: 0)
            }
            contentView = binding.root
            // takeWhile stops collecting after dismissal, so the coroutine ends with the popup. An
            // empty input shows the hint text instead.
            lifecycleOwner.launchInLifecycleScope {
                combine(input, closed) { text, isClosed -> text to isClosed }
                    .takeWhile { !it.second }
                    .collectLatest { (text, _) ->
                    binding.text.text = text.ifEmpty { context.getString(R.string.input_count_hint) }
                }
            }
        }

        /** 在锚点视图底部显示，并为导航栏留出空间 */
        fun showAtAnchor(anchor: View) {
            // Without root insets, the bottom padding is 0.
            val bottom = ViewCompat.getRootWindowInsets(anchor)?.getNavigationBarHeight() ?: 0
            contentView.updatePadding(bottom = bottom)
            contentView.measure(0, 0)
            // The drop-down starts below the anchor and is raised by its measured height minus the
            // bar height. Its bottom edge therefore lands a bar's height below the anchor, and the
            // padding keeps the keys above the bar; e.g. a height of 600 with a bar of 48 gives an
            // offset of -552.
            showAsDropDown(anchor, 0, bottom - contentView.measuredHeight)
        }
    }

    /**
     * 积分提示弹窗。
     *
     * 视图层级中存在 tag 为 "gift_panel_wrapper" 的 ConstraintLayout 时，
     * 提示内容直接嵌入该布局显示；否则作为弹窗显示在锚点视图上方。
     *
     * @param anchor 锚点视图，用于计算弹窗位置
     * @param lifecycleOwner 生命周期所有者，用于收集数据流
     * @param context 上下文
     * @param showIntegral 积分提示触发值流
     * @param liveInfo 直播间信息流
     * @param freeGiftCount 免费礼物数量流
     * @param onShow 弹窗显示时的回调
     * @param onDismiss 弹窗隐藏时的回调
     */
    class IntegralPopup(
        anchor: View,
        lifecycleOwner: LifecycleOwner,
        context: Context,
        showIntegral: Flow<Long>,
        liveInfo: Flow<LiveInfo?>,
        freeGiftCount: Flow<FreeGiftCount?>,
        onShow: () -> Unit,
        onDismiss: () -> Unit,
    ) : PopupWindow(context) {

        /** 视图绑定对象 */
        val binding = LiveCpGiftPanelIntegralBinding.inflate(context.inflater())

        /** dismiss 监听器引用，嵌入显示时由自身回调 */
        private var dismissListener: OnDismissListener? = null

        init {
            // Registered through the override below, so embedded mode can invoke the same
            // listener.
            setOnDismissListener {
                onDismiss()
            }
            width = ViewGroup.LayoutParams.MATCH_PARENT
            setBackgroundDrawable(null)
            animationStyle = R.style.Live_Animation_PopupWindow_Integral
            contentView = binding.root
            // Runs on every emission of the three flows while STARTED. A zero trigger or missing
            // room info shows nothing, so a change in room info or free count while the trigger is
            // non-zero shows the prompt again.
            lifecycleOwner.launchRepeatOnLifecycle(Lifecycle.State.STARTED) {
                combine(showIntegral, liveInfo, freeGiftCount) { trigger, info, free ->
                    Triple(trigger, info, free)
                }.collectLatest { (trigger, info, free) ->
                    if (trigger == 0L || info == null) return@collectLatest
                    // text1 gets the room's integral, and text2 gets the free count or 0.
                    binding.text1.text = info.integral.toString()
                    binding.text2.text = (free?.freeCount ?: 0).toString()
                    // onShow reports Expanded before the prompt appears.
                    onShow()
                    showAtAnchor(anchor)
                }
            }
        }

        override fun setOnDismissListener(onDismissListener: OnDismissListener?) {
            // Stored so dismiss can invoke it when the content is embedded, a case PopupWindow
            // itself never sees.
            super.setOnDismissListener(onDismissListener)
            dismissListener = onDismissListener
        }

        /**
         * 显示积分提示。
         *
         * 1. 首次显示时查找 tag 为 "gift_panel_wrapper" 的父布局，
         *    找不到时根布局 tag 记为 true，否则记为 false；
         * 2. tag 为 false 时将提示嵌入该布局并设为可见；
         * 3. 否则使用 showAsDropDown 显示在锚点上方。
         */
        internal fun showAtAnchor(anchor: View) {
            // The mode is chosen on the first show and cached in the root's tag: true means popup
            // mode because no wrapper was found, false means embedded.
            if (binding.root.tag == null) {
                val wrapper = generateSequence<View>(anchor) { it.parent as? View }
                    .filterIsInstance<ConstraintLayout>()
                    .firstOrNull { it.tag == "gift_panel_wrapper" }
                binding.root.tag = wrapper == null
            }

            if (binding.root.tag == false) {
                // Prefers the current parent, then the wrapper; if neither exists, nothing is
                // shown.
                val popupParent = binding.root.parent as? ConstraintLayout
                    ?: generateSequence<View>(anchor) { it.parent as? View }
                        .filterIsInstance<ConstraintLayout>()
                        .firstOrNull { it.tag == "gift_panel_wrapper" }
                    ?: return

                // Animates the insertion or visibility change with a slide from the start edge.
                TransitionManager.beginDelayedTransition(popupParent, Slide(Gravity.START))
                // The content is only added the first time; later shows just change its
                // visibility.
                if (binding.root.parent == null) {
                    generateSequence<View>(anchor) { it.parent as? View }
                        .filterIsInstance<ConstraintLayout>()
                        .firstOrNull { it.tag == "gift_panel_wrapper" }
                        ?.addView(
                            binding.root,
                            ConstraintLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                            ).apply {
                                // Places the prompt's bottom above the wrapper child with id
                                // android.R.id.custom, 5dp apart.
                                bottomToTop = android.R.id.custom
                                bottomMargin = anchor.context.dpToPx(5f)
                            },
                        )
                }
                binding.root.isVisible = true
            } else {
                // Popup mode offsets by the popup height, the anchor height and 5dp, so the prompt
                // sits above the anchor.
                contentView.measure(0, 0)
                showAsDropDown(
                    anchor,
                    0,
                    -contentView.measuredHeight - anchor.height - anchor.context.dpToPx(5f),
                )
            }
        }

        /**
         * In embedded mode the PopupWindow itself is never shown, so being attached and visible
         * counts as showing.
         */
        override fun isShowing(): Boolean =
            if (binding.root.tag == false) {
                // 嵌入显示时：根布局已添加且可见即视为显示中
                binding.root.parent != null && binding.root.isVisible
            } else {
                super.isShowing()
            }

        override fun dismiss() {
            // Popup or undecided mode uses the normal dismissal, which fires the stored listener.
            if (binding.root.tag != false) {
                super.dismiss()
            } else if (isShowing) {
                // Ends running transitions before hiding, then calls the listener directly. The
                // isShowing check keeps a repeated dismiss from reporting Opened again, and the
                // parent cast holds because showing requires a parent.
                TransitionManager.endTransitions(binding.root.parent as ViewGroup)
                binding.root.isVisible = false
                dismissListener?.onDismiss()
            }
        }
    }
}
