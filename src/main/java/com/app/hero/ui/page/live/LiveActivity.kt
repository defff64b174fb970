/*
 * Hosts a live room page, built from one view binding that also backs the title and user-preview
 * bindings. onCreate sets up insets, click routing and a fragment-result listener, then runs a
 * fixed series of init and observe methods. Most of these collect LiveViewModel, drawer,
 * bottom-sheet and gift view model flows while the page is at least started. The gift panel and
 * the audience drawer are fragments shown and removed through supportFragmentManager, and the
 * bottom bar is hidden while the gift panel is shown. Companion helpers build CLEAR_TOP intents
 * whose "live#action" and "live#room_id" extras onNewIntent reads.
 */
package com.app.hero.ui.page.live

import account.AccountSession
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.activity.viewModels
import androidx.core.view.GravityCompat
import androidx.core.view.ViewCompat
import androidx.core.view.children
import androidx.core.view.updateLayoutParams
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.commit
import androidx.fragment.app.commitNow
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import audio.volume.AudioVolumeController
import app.dialog2.MessageCallback
import com.app.hero.model.Reward
import com.app.hero.ui.R
import com.app.hero.ui.live.LivePrivateChatActivity
import com.app.hero.ui.live.LiveRoomKsongActivity
import com.app.hero.ui.page.live.audience.LiveDrawerFragment
import com.app.hero.ui.page.live.audience.LiveDrawerEvent
import com.app.hero.ui.page.live.audience.LiveDrawerViewModel
import com.app.hero.ui.page.live.bottomsheet.LiveBottomSheetViewModel
import com.app.hero.ui.page.live.gift.LiveGiftViewModel
import com.app.hero.ui.page.live.utils.NetworkOptimizer
import com.app.hero.ui.page.live.utils.LiveEvent as RoomSignal
import app.live.databinding.LiveActivityRoomBinding
import app.live.databinding.RoomInfoHeaderBinding
import app.live.databinding.RoomUserPreviewBinding
import app.flow3.createScaledContext
import kotlinx.coroutines.Dispatchers
import app.gift2.UserInfo2
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref
import app.crypto.launchInLifecycleScope
import app.crypto.launchRepeatOnLifecycle
import app.crypto.toIntOrZero
import app.core.lifecycleStateFlow
import app.audio.volume.GiftPanelFragment
import app.audio.volume.LiveInputPanels
import app.audio.volume.setupAdPoint
import app.audio.volume.bindGiftOverlay
import app.audio.volume.bindLiveGifts
import app.audio.volume.bindAutoGifts
import app.audio.volume.bindGiftAnimation
import app.audio.volume.observeBroadcasts
import app.audio.volume.bindState
import app.audio.volume.bindLiveViews
import app.live2.LiveRoomManager
import app.overlay.PlayerManager
import promo.setupPromotions
import app.report.PageSource
import app.report.SongLogManager
import roominfo.showRoomInfo
import app.bottomsheet.LiveEvent as BottomSheetEvent
import app.gift.openGiftPanel
import app.util2.PermissionUtils
import tracking.PreloadManager
import unnamed.setupFloatingEntrance
import app.hero.util.LayoutBackHandler
import app.hero.util.drawerStateFlow
import app.hero.util.getActivityGlide
import app.hero.util.getNavigationBarHeight
import app.hero.util.showAlertDialog
import app.hero.util.getInsetsStatusBarHeight
import app.talent.widget.FloatingScoreView
import app.talent.widget.OnAnimationEndListener

/**
 * Routes every wired view click through onClick and receives chat callbacks as a MessageCallback.
 */
class LiveActivity : LiveActivityBase<LiveActivityRoomBinding>(), View.OnClickListener, MessageCallback {
    /**
     * Main source of room info, view state, playback state and one-off events for the collectors
     * below.
     */
    internal val liveViewModel by viewModels<LiveViewModel>()
    private val bottomSheetViewModel by viewModels<LiveBottomSheetViewModel>()
    internal val requestManager by getActivityGlide
    /**
     * One audience fragment instance is reused; showAudiencePanel removes it and adds it again
     * rather than creating a new one.
     */
    private val audienceFragment by lazy { LiveDrawerFragment() }
    // The room's update prompt is shown at most once per page
    private val titlePromptShown = Ref.BooleanRef()
    /**
     * Bound in onCreate to the same root as binding, so it must not be touched before onCreate
     * runs.
     */
    internal lateinit var titleBinding: RoomInfoHeaderBinding
    internal lateinit var userBinding: RoomUserPreviewBinding
    /**
     * A single floating view is reused for every gift bar and is attached to the root only while
     * it is shown.
     */
    private val giftPanelView by lazy { FloatingScoreView(this@LiveActivity) }
    /**
     * Removes the floating view from the root when its animation ends; being lazy, it is always
     * the same instance, so bindGiftListener's equality check can skip reassigning it.
     */
    private val giftPanelListener by lazy { OnAnimationEndListener { binding.root.removeView(giftPanelView) } }

    /**
     * Pops the back stack entry named after GiftPanelFragment, including that entry, which is the
     * name showGiftPanel uses; it is reached from the "HideGiftPanel" fragment result.
     */
    private fun hideGiftPanel() {
        supportFragmentManager.popBackStack(GiftPanelFragment::class.java.name, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        setControlsVisible(true)
    }

    // The bottom bar is hidden while the gift panel covers it
    private fun setControlsVisible(visible: Boolean) {
        binding.bottomAppBar.root.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Emits whether this owner is at least started, without repeating equal values.
     */
    private fun LifecycleOwner.activeStateFlow(): Flow<Boolean> =
        lifecycleStateFlow().map { it.isAtLeast(Lifecycle.State.STARTED) }.distinctUntilChanged()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // binding must be assigned before the two bind calls, because both look up views inside
        // binding.root.
        binding = LiveActivityRoomBinding.inflate(layoutInflater)
        setContentView(binding.root)
        titleBinding = RoomInfoHeaderBinding.bind(binding.root)
        userBinding = RoomUserPreviewBinding.bind(binding.root)

        // keep the title bar below the status bar and the bottom bar above the navigation bar
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { _, insets ->
            titleBinding.closeButton.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                topMargin = insets.getInsetsStatusBarHeight()
            }
            binding.bottomAppBar.root.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                bottomMargin = insets.getNavigationBarHeight()
            }
            insets
        }

        // Results under the "LiveActivity" key carry a string "action"; any action other than the
        // two listed is ignored.
        supportFragmentManager.setFragmentResultListener("LiveActivity", this) { _, result ->
            when (result.getString("action")) {
                "SongBook" -> openKsong()
                "HideGiftPanel" -> hideGiftPanel()
            }
        }

        titleBinding.closeButton.setOnClickListener(this)
        // The close button, room info, user preview bar and every child of the bottom bar all use
        // this activity as their click listener, so onClick decides by view id.
        sequence<View> {
            yield(titleBinding.closeButton)
            yield(titleBinding.roomInfo)
            yield(userBinding.userPreviewBar)
            yieldAll(binding.bottomAppBar.root.children)
        }.forEach {
            it.setOnClickListener(this)
        }
        titleBinding.guideline.isSelected = true

        // These calls start collectors that read titleBinding, userBinding and binding, which is
        // why they run only after the views are bound.
        bindViewModels()
        observeRoomState()
        initNetwork()
        initDrawer()
        initContent()
        observeBottomSheet()
        initPromotions()
        initGift()
        initFloatingEntrance()
        initMessages()
        observeSongCount()
        observeGiftPrice()
        initSongQueue()
        initAnnouncements()
        preload()
        observeActiveState()
        // Asks for storage permission for the KLive scene without a result callback.
        PermissionUtils.requestStoragePermission(PermissionUtils.PermissionScene.KLive, null)
    }

    /**
     * Dispatches by view id: the chat button opens the drawer on tab 0 and the user preview bar on
     * tab 1; ids that are not listed do nothing.
     */
    override fun onClick(v: View) {
        when (v.id) {
            android.R.id.closeButton -> onBackPressedDispatcher.onBackPressed()
            R.id.chatButton -> showPanel(0)
            R.id.giftButton -> showGiftPanel()
            R.id.inputButton -> showCommentInput()
            R.id.moreButton -> bottomSheetViewModel.handleIntent(BottomSheetEvent.OpenEvent)
            R.id.roomInfo -> showRoomInfo(this)
            R.id.singButton -> openKsong()
            R.id.user_preview_bar -> showPanel(1)
            else -> {}
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Stored with setIntent so that later getIntent calls see the newest extras.
        setIntent(intent)
        // An action extra wins over a room id: "tag_user" and "exit_live" both return before the
        // room id is read.
        when (intent.getStringExtra("live#action")) {
            "tag_user" -> {
                onAtUser(intent.getStringExtra("live#data"))
                return
            }

            "exit_live" -> {
                finish()
                return
            }
        }
        // Reconnects only to a different, positive room; for example, with room 42 open, an intent
        // for 42 or a missing id (default 0) gives null and nothing happens.
        val roomId = intent.getIntExtra("live#room_id", 0).takeIf { id ->
            id > 0 && id != liveViewModel.getRoomInfoFlow().value.roomId
        }
        if (roomId != null) {
            liveViewModel.handleIntent(LiveEvent.Reconnect(roomId))
        }
    }

    override fun onPause() {
        super.onPause()
        // The screen is kept on only between onResume and onPause.
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    override fun onResume() {
        super.onResume()
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // Each resume marks the play engine active, initialises the volume controller for this
        // activity, releases the player's audio focus and sets song logging to the KROOM source.
        LiveRoomManager.getInstance().updatePlayEngineState(true)
        AudioVolumeController.getInstance().init(this)
        PlayerManager.getInstance().releaseAudioFocus()
        SongLogManager.setMode(PageSource.KROOM)
    }

    override fun attachBaseContext(newBase: Context) {
        // Every resource lookup in this activity goes through the context returned by
        // createScaledContext.
        super.attachBaseContext(newBase.createScaledContext())
    }

    @Deprecated("Deprecated in Java", ReplaceWith("onBackPressedDispatcher.onBackPressed()"))
    override fun onBackPressed() {
        // Forwards to the dispatcher so that registered callbacks, such as the drawer's
        // LayoutBackHandler, handle back first.
        onBackPressedDispatcher.onBackPressed()
    }

    /**
     * Closes the drawer without animation, then opens comment input prefilled with "@" and the
     * name; a null name gives just "@".
     */
    override fun onAtUser(userName: String?) {
        closeDrawer(false)
        showCommentInput("@${userName.orEmpty()}")
    }

    /**
     * No-op callbacks.
     */
    override fun onCancel(userId: String?) {}

    override fun onTextReceived(userId: String?) {}

    override fun onMentionUser(path: String?) {}

    /**
     * Delegates to the companion's openPrivateChat with this activity.
     */
    override fun onMessageFrom(info: UserInfo2?, userName: String?) = openPrivateChat(this, info, userName)

    override fun onRecord(userId: String?, userName: String?, songKeyId: Long) {
        // The gift panel reports the chosen price and diamond flag back, and these are shown as
        // the floating gift bar.
        openGiftPanel(userId, userName, songKeyId) { price: Int, isDiamond: Boolean ->
            showGiftBar(price, isDiamond)
        }
    }

    /**
     * Maps a Reward to the gift bar: amount becomes the shown number and isAvailable is passed as
     * the diamond flag.
     */
    internal fun updateGiftPrice(price: Reward) = showGiftBar(
        priceNum = price.amount.toInt(),
        isDiamond = price.isAvailable
    )

    /**
     * Creates a new LiveInputPanels dialog on each call, with the given hint and no tag.
     */
    private fun showCommentInput(hintText: String = "") =
        LiveInputPanels.newInstance(hintText).show(supportFragmentManager, null)

    internal fun showGiftBar(
        priceNum: Int,
        isDiamond: Boolean
    ) {
        // Removing before adding keeps the view from being added while it still has a parent,
        // which Android rejects, and places it last among the root's children.
        binding.root.removeView(this.giftPanelView)
        binding.root.addView(this.giftPanelView)
        // Passes state 1 for diamond prices and 3 otherwise.
        this.giftPanelView.show(
            /* valueInt = */ priceNum,
            /* state = */ if (isDiamond) 1 else 3
        )
        bindGiftListener(
            /* view = */ this.giftPanelView,
            /* listener = */ this@LiveActivity.giftPanelListener
        )
    }

    /**
     * The bar is hidden even when the panel is already showing; the fragment is added only when
     * none holds the tag, and it sits on the back stack under that same tag so back or
     * hideGiftPanel can remove it.
     */
    private fun showGiftPanel() {
        setControlsVisible(false)
        val manager = supportFragmentManager
        val tag = GiftPanelFragment::class.java.name
        if (manager.findFragmentByTag(GiftPanelFragment::class.java.name) == null) {
            manager.commit {
                add(R.id.gift_panel, GiftPanelFragment(), tag)
                addToBackStack(tag)
            }
        }
    }

    private fun openKsong() = LiveRoomKsongActivity.start(this, true, false, false)

    /**
     * Does nothing while widget_frame already holds a fragment. The tab is set before the commit,
     * and commitNow attaches the fragment at once, so showPanel can open the drawer right after.
     */
    internal fun showAudiencePanel(position: Int) {
        if (supportFragmentManager.findFragmentById(R.id.widget_frame) == null) {
            audienceFragment.setTabOrder(position)
            supportFragmentManager.commitNow {
                setReorderingAllowed(true)
                remove(audienceFragment)
                add(R.id.widget_frame, audienceFragment)
            }
        }
    }

    private fun showPanel(position: Int) {
        showAudiencePanel(position)
        binding.root.open()
    }

    /**
     * Sets the listener only when it differs, then always restarts the animation.
     */
    private fun bindGiftListener(view: FloatingScoreView, listener: OnAnimationEndListener) {
        if (view.listener != listener) {
            view.listener = listener
        }
        view.start()
    }

    /**
     * Removes whatever fragment occupies widget_frame at once; nothing happens when it is empty.
     */
    internal fun removeWidgetFrame() {
        val fragment = supportFragmentManager.findFragmentById(R.id.widget_frame)
        if (fragment != null) {
            supportFragmentManager.commitNow {
                setReorderingAllowed(true)
                remove(fragment)
            }
        }
    }

    private fun closeDrawer(animate: Boolean) {
        // The drawer lives at the END edge of the root layout.
        binding.root.closeDrawer(GravityCompat.END, animate)
    }

    private fun bindViewModels() {
        collectUiState(liveViewModel)
        collectUiState(bottomSheetViewModel)
    }

    @OptIn(ExperimentalCoroutinesApi::class)
    private fun observeRoomState() {
        launchRepeatOnLifecycle(Lifecycle.State.STARTED) {
            // Reloads the round room icon only when the icon value changes between room info
            // emissions.
            liveViewModel.getRoomInfoFlow()
                .distinctUntilChangedBy { it.icon }
                .mapLatest { it.icon }
                .collectLatest { cover ->
                    requestManager.load(cover).circleCrop().into(titleBinding.roomIcon)
                }
        }
        launchRepeatOnLifecycle(Lifecycle.State.STARTED) {
            // Each emission gets a new updater, but all updaters share titlePromptShown, so the
            // once-per-page rule holds across emissions and restarts.
            liveViewModel.getRoomInfoFlow().collectLatest { state ->
                RoomTitleUpdater(this@LiveActivity, titlePromptShown).update(state)
            }
        }
        launchRepeatOnLifecycle(Lifecycle.State.STARTED) {
            liveViewModel.viewStateFlow.collectLatest { state ->
                if (state.isLiveEnded) {
                    // Once a view state reports the live as ended, the activity finishes from a
                    // child coroutine.
                    launch { finish() }
                }
            }
        }
        launchInLifecycleScope {
            // Events are collected with launchInLifecycleScope rather than the STARTED-repeating
            // helper, and each event gets a new LiveEventCollector.
            liveViewModel.eventFlow.collect { event ->
                LiveEventCollector(this@LiveActivity).emit(event)
            }
        }
        // The bottom bar follows the room's gesture lock, the stage theme sets the page's look and
        // the room's singers show as avatars on the user bar
        launchRepeatOnLifecycle(Lifecycle.State.STARTED) {
            liveViewModel.viewStateFlow.collectLatest { state ->
                BottomBarLockCollector(this@LiveActivity).collect(state)
                StageUpdateCoroutine(this@LiveActivity)(state)
            }
        }
        launchRepeatOnLifecycle(Lifecycle.State.STARTED) {
            // The userPreview flow is taken from the view state's value when this block starts,
            // and each emission goes to a new AvatarListUpdater.
            liveViewModel.viewStateFlow.value.userPreview.collectLatest { AvatarListUpdater(this@LiveActivity)(it) }
        }
        // A phone call ringing or answered ends the room for this page
        launchInLifecycleScope { StatusCollectJob(this@LiveActivity).run() }
        bindState(liveViewModel)
    }

    private fun initNetwork() {
        // viewModels returns this activity's instance for each class, so the Lazy passed to
        // ViewModelEventCollector resolves to the same LegacyViewModel bound here.
        val networkOptimizer by viewModels<NetworkOptimizer>()
        val legacyViewModel by viewModels<LegacyViewModel>()
        legacyViewModel.bindLiveManager()
        collectUiState(legacyViewModel)
        collectUiState(networkOptimizer)
        launchInLifecycleScope {
            ViewModelEventCollector(viewModels<LegacyViewModel>(), this@LiveActivity).collectEvents()
        }
        observeBroadcasts(liveViewModel)
    }

    private fun initDrawer() {
        val backHandler = LayoutBackHandler(binding.root)
        // Registered on the dispatcher; the collector below enables it only while the drawer is
        // open, so back closes the drawer first.
        onBackPressedDispatcher.addCallback(backHandler)
        val drawerViewModel by viewModels<LiveDrawerViewModel>()
        launchRepeatOnLifecycle(Lifecycle.State.STARTED) {
            // Drawer states are skipped until isReady. Widgets are removed whenever the drawer is
            // not open or the user is on stage; for example, drawer open and onStage true gives
            // false, which calls removeWidgetFrame.
            combine(
                drawerViewModel.viewStateFlow.filter { it.isReady }.map { it.isOpen },
                liveViewModel.viewStateFlow.map { it.isOnStage }.distinctUntilChanged()
            ) { drawerOpen, onStage -> drawerOpen && !onStage }
                .collectLatest { showWidgets ->
                    if (!showWidgets) removeWidgetFrame()
                }
        }
        // last drawer offset, kept between collections
        var lastOffset = 0f
        launchRepeatOnLifecycle(Lifecycle.State.STARTED) {
            drawerViewModel.viewStateFlow.collect { state ->
                backHandler.isEnabled = state.isOpen
                // Content fades as the drawer slides: an offset of 0.25 sets alpha 0.75, and equal
                // offsets are skipped.
                if (state.offset != lastOffset) {
                    lastOffset = state.offset
                    binding.content.alpha = 1f - state.offset
                }
            }
        }
        launchInLifecycleScope {
            // Raw drawer states go to the drawer view model, whose view state the other drawer
            // collectors read.
            binding.root.drawerStateFlow.collect { drawerViewModel.handleIntent(LiveDrawerEvent.StateChanged(it)) }
        }
        // Sliding the drawer open fills it with the audience page when nothing is shown there yet
        launchRepeatOnLifecycle(Lifecycle.State.STARTED) {
            // Each restart passes a fresh FloatRef to the launcher.
            DrawerStateLauncher(viewModels<LiveDrawerViewModel>(), backHandler, this@LiveActivity, Ref.FloatRef())(this)
        }
    }

    private fun initContent() {
        setupImmersive(this, binding.content, binding.widgetFrame)
        // Local flag: the content is shown the first time room info has a room id above 0, and
        // this code never hides it again.
        var roomEntered = false
        launchRepeatOnLifecycle(Lifecycle.State.STARTED) {
            liveViewModel.getRoomInfoFlow().collectLatest { info ->
                if (!roomEntered && info.roomId > 0) {
                    roomEntered = true
                    binding.content.visibility = View.VISIBLE
                }
            }
        }
        // The stage shows the fragment of what is being performed, swapped only when the kind changes
        launchRepeatOnLifecycle(Lifecycle.State.STARTED) {
            liveViewModel.viewStateFlow.map { it.singContent }.distinctUntilChanged()
                .collect(ContentFragmentSwitcher(this@LiveActivity))
        }
    }

    /**
     * The bottom sheet's view state and its events each go to a new handler object per emission.
     */
    private fun observeBottomSheet() {
        launchRepeatOnLifecycle(Lifecycle.State.STARTED) {
            bottomSheetViewModel.viewStateFlow.collectLatest { sheet ->
                BottomSheetSyncCollector(this@LiveActivity)(sheet)
            }
        }
        launchRepeatOnLifecycle(Lifecycle.State.STARTED) {
            bottomSheetViewModel.eventFlow.collectLatest { event ->
                UiEventHandler(this@LiveActivity).handle(event)
            }
        }
    }

    private fun initPromotions() {
        setupPromotions(this)
    }

    private fun initGift() {
        val giftViewModel by viewModels<LiveGiftViewModel>()
        // GiftCollectionJob gets the Lazy itself, which resolves to the same LiveGiftViewModel as
        // giftViewModel.
        launchInLifecycleScope {
            GiftCollectionJob(viewModels<LiveGiftViewModel>(), this@LiveActivity).run()
        }
        collectUiState(giftViewModel)
        bindGiftOverlay(giftViewModel)
        bindLiveGifts(giftViewModel)
        bindAutoGifts(giftViewModel, binding)
    }

    private fun initFloatingEntrance() {
        setupFloatingEntrance(this)
    }

    private fun initMessages() {
        bindGiftAnimation(liveViewModel)
    }

    private fun observeSongCount() {
        // Runs only when songCount changes; the collector gets this coroutine scope and the
        // activity.
        launchRepeatOnLifecycle(Lifecycle.State.STARTED) {
            liveViewModel.viewStateFlow
                .distinctUntilChangedBy { it.songCount }
                .collectLatest { state ->
                    UserBindingCollector(this, this@LiveActivity)(state)
                }
        }
    }

    private fun observeGiftPrice() {
        launchRepeatOnLifecycle(Lifecycle.State.STARTED) {
            // Filters twice, first by the price object and then by its amount, so a new price with
            // the same amount but a different isAvailable does not update the bar. For example, 10
            // available followed by 10 unavailable is skipped. Null prices are never shown.
            liveViewModel.viewStateFlow
                .distinctUntilChangedBy { it.giftPrice }
                .map { it.giftPrice }
                .distinctUntilChangedBy { it?.amount }
                .collectLatest { price ->
                    if (price != null) updateGiftPrice(price)
                }
        }
    }

    private fun initSongQueue() {
        bindLiveViews(liveViewModel)
    }

    private fun initAnnouncements() {
        setupAdPoint(liveViewModel)
    }

    private fun preload() {
        // Runs on the IO dispatcher: PreloadManager's preload runs first, then the view model's
        // resource preload starts as a child coroutine.
        launchInLifecycleScope(Dispatchers.IO) {
            PreloadManager.getInstance().preload()
            launch { liveViewModel.preloadResources() }
        }
    }

    /**
     * Reconnects only when the page comes back to started after having dropped below it; the first
     * active emission, with wasInactive still false, does nothing.
     */
    private fun observeActiveState() {
        launchInLifecycleScope {
            var wasInactive = false
            activeStateFlow().collect { active ->
                if (!active) {
                    wasInactive = true
                } else if (wasInactive) {
                    wasInactive = false
                    // For example, going from STARTED to CREATED and back while playback is
                    // Disconnected reconnects to the current room id.
                    if (liveViewModel.getPlaybackStateFlowPublic().value == RoomSignal.Disconnected) {
                        liveViewModel.handleIntent(LiveEvent.Reconnect(liveViewModel.getRoomInfoFlow().value.roomId))
                    }
                }
            }
        }
    }

    /**
     * Every builder here targets LiveActivity with FLAG_ACTIVITY_CLEAR_TOP.
     */
    companion object {
        /**
         * The "exit_live" action makes onNewIntent finish the activity.
         */
        fun exitLive(activity: Activity) {
            val intent = Intent(activity, LiveActivity::class.java)
            intent.putExtra("live#action", "exit_live")
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            activity.startActivity(intent, null)
        }

        fun start(activity: Activity) {
            val intent = Intent(activity, LiveActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            activity.startActivity(intent, null)
        }

        fun openPrivateChat(activity: Activity, info: UserInfo2?, userName: String?) {
            // A null user ends at once; the display name prefers the user's nickName over the
            // passed name.
            if (info == null) return
            val name: CharSequence? = info.nickName ?: userName
            val inRoom = LiveRoomManager.getInstance().findUser(info.userId) != null
            // Users that LiveRoomManager cannot find get a dialog instead of a chat.
            if (!inRoom) {
                showMessageDialogFor(activity, name)
                return
            }
            val account: AccountSession? = LiveRoomManager.currentAccount()
            // Without a current account or profile nothing opens; a profile status of 1 is passed
            // as the first flag.
            account?.profile()?.let {
                LivePrivateChatActivity.start(
                    activity,
                    it.status == 1,
                    it.nickname,
                    it.level,
                    info.userId,
                    info.iconUrl,
                    info.nickName,
                    info.userLiveLevel
                )
            }
        }

        private fun showMessageDialogFor(activity: Activity, name: CharSequence?) {
            // An empty or null name uses the generic message resource with empty text; otherwise
            // messageRes is 0 and the text is formatted with the name.
            activity.showAlertDialog(
                titleRes = R.string.dia_prompt_str,
                messageRes = if (name.isNullOrEmpty()) R.string.live_room_chat_private_user_no_in_room else 0,
                message = if (name.isNullOrEmpty()) "" else activity.getString(
                    R.string.live_room_chat_private_no_in_room,
                    name
                ),
                positiveBtnRes = R.string.dia_ok_str
            )
        }

        fun Activity.startLive(roomId: String) {
            val intent = Intent(this, LiveActivity::class.java)
            // The id is converted with toIntOrZero, and onNewIntent ignores any value that is not
            // above 0.
            intent.putExtra("live#room_id", roomId.toIntOrZero())
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(intent, null)
        }

        /**
         * Sends "tag_user" with the name, which onNewIntent hands to onAtUser.
         */
        fun tagUser(activity: Activity, userName: String) {
            val intent = Intent(activity, LiveActivity::class.java)
            intent.putExtra("live#action", "tag_user")
            intent.putExtra("live#data", userName)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            activity.startActivity(intent, null)
        }
    }
}
