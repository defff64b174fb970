/*
 * Shows a full-screen dialog that previews decorations and effects. The companion's handleCommand
 * matches an order string against four commands and shows the dialog with the raw command in its
 * arguments. In onViewCreated, the command goes to the CommandRouter, whose handlers (registered
 * in init) forward it to the activity-scoped DecorateViewModel as a WebCommandAction. The view
 * model's state flow then sets visibility, the stage background, the user header and the avatar
 * margins. bindDecorate and bindDecorateOverlay attach the gift barrage and gift animation to
 * flows taken from the same state, and dismissing sends ResetAction.
 */
package app.hero.decorate

import android.app.Activity
import android.content.DialogInterface
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import android.widget.FrameLayout
import android.widget.RelativeLayout
import app.audio.volume.BarrageFlowSelector
import app.audio.volume.NonNullCollector
import app.audio.volume.bindGiftBarrage
import app.audio.volume.buildSongInfo
import app.audio.volume.startGiftCollection
import app.audio.volume.applyShadowStyle
import app.crypto.StoragePaths
import app.crypto.launchInLifecycleScope
import app.crypto.launchRepeatOnLifecycle
import app.hero.util.fragmentGlide
import app.hero.util.getInsetsStatusBarHeight
import app.hero.util.getViewStatusBarHeight
import app.hero.util.loadAvatar
import app.live.databinding.LiveCpDecoratePreviewBinding
import app.live.databinding.RoomInfoHeaderBinding
import com.app.hero.ui.page.live.collectUiState
import com.app.hero.ui.page.live.dialogControllerOf
import com.app.hero.ui.R
import com.app.hero.ui.context.BaseFragmentActivity
import com.app.hero.ui.page.live.decorate.DecorateViewModel
import com.app.hero.ui.page.live.utils.LiveGift
import com.app.hero.ui.page.web.Command
import com.app.hero.ui.page.web.CommandRouter
import com.app.hero.ui.page.web.WebCommand
import com.bumptech.glide.RequestManager
import com.gyf.immersionbar.ImmersionBar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.transformLatest
import logging.AppLogger
import app.flow3.dpToPx

/**
 * 展示装扮和特效供用户预览
 */
class DecoratePreviewFragment : DialogFragment() {

    /**
     * Assigned in onCreateView, so any read before that point throws.
     */
    private lateinit var binding: LiveCpDecoratePreviewBinding

    /**
     * Scoped to the activity, so its state outlives this dialog; onDismiss resets it for that
     * reason.
     */
    private val viewModel: DecorateViewModel by activityViewModels()

    /**
     * Although lazy, the init block reads it during construction, so it exists and has its
     * handlers before onViewCreated dispatches through it.
     */
    private val webController by lazy {
        CommandRouter()
    }

    private val glideRequests: RequestManager by fragmentGlide()

    /**
     * Loads the avatar with autoplay off and a 40-second timeout. The level icon is hidden when it
     * is null or empty, and Glide loads it only when it is visible.
     */
    private fun updateUserView(tool: DecorateViewState) {
        tool.loadAvatar(glideRequests, binding.userAvatar, autoPlay = false, timeoutMillis = 40000L)
        binding.userName.text = tool.userName
        val levelIcon = tool.levelIcon
        binding.userLevel.isVisible = !levelIcon.isNullOrEmpty()
        if (binding.userLevel.isVisible) {
            glideRequests.load(tool.levelIcon).into(binding.userLevel)
        }
    }

    /**
     * Moves the header close button below the status bar by its inset height, then returns the
     * insets unchanged.
     */
    private fun applyTopInset(
        titleBinding: RoomInfoHeaderBinding,
        v: View,
        insets: WindowInsetsCompat,
    ): WindowInsetsCompat {
        titleBinding.closeButton.updateLayoutParams<ViewGroup.MarginLayoutParams> {
            topMargin = insets.getInsetsStatusBarHeight()
        }
        return insets
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run in onCreate, before the dialog is built, for the full-screen dialog theme to
        // apply.
        setStyle(STYLE_NORMAL, com.app.hero.ui.R.style.Live_Theme_Dialog_FullScreen)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        StoragePaths.init(requireContext())
        binding = LiveCpDecoratePreviewBinding.inflate(inflater, container, false)
        // 点击背景关闭
        binding.root.setOnClickListener(::onCloseClicked)
        // The header views are part of this layout, so its binding is bound to the same root.
        val titleBinding = RoomInfoHeaderBinding.bind(binding.root)
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { v, insets ->
            applyTopInset(titleBinding, v, insets)
        }
        // The header close button is disabled, so the root click listener is what closes the
        // dialog on tap.
        titleBinding.closeButton.isEnabled = false
        titleBinding.roomIcon.setImageResource(com.app.hero.ui.R.mipmap.ic_launcher_round)
        titleBinding.roomName.setText(com.app.hero.ui.R.string.app_name)
        titleBinding.roomId.text = getString(com.app.hero.ui.R.string.room_id_format_1, 0) + "0000"
        binding.title.text = SpannedString(SpannableStringBuilder().apply {
            append(getString(com.app.hero.ui.R.string.decorate_preview_lyric))
            // Colors the text from the first newline up to the last. For "a\nb\nc", begin is 1 and
            // end is 3, so the span covers "\nb". With a single newline, begin equals end and the
            // span is empty.
            val begin = indexOf("\n")
            val end = lastIndexOf("\n")
            if (begin >= 0 && end >= 0) {
                setSpan(ForegroundColorSpan(0xFFED9445.toInt()), begin, end, 0)
            }
        })
        return binding.root
    }

    private fun onCloseClicked(v: View) {
        dismiss()
    }

    override fun onDismiss(dialog: DialogInterface) {
        // Sent before super so the shared view model is cleared whenever this dialog goes away.
        viewModel.handleIntent(DecorateAction.ResetAction)
        super.onDismiss(dialog)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ImmersionBar.with(this)
            .statusBarDarkFont(false)
            .transparentNavigationBar()
            .init()
        collectUiState(viewModel)
        // The command comes from the argument set by launchPreview and may be null for an instance
        // created another way. The trailing lambda dismisses the dialog and returns false.
        launchInLifecycleScope(Dispatchers.IO) {
            webController.dispatchUrl(
                arguments?.getString(DECORATE_COMMAND_KEY), null
            ) {
                dismiss()
                false
            }
        }
        // Collection restarts each time the lifecycle reaches STARTED and is cancelled below it.
        launchRepeatOnLifecycle(Lifecycle.State.STARTED) {
            val dialogController = this@DecoratePreviewFragment.dialogControllerOf
            try {
                viewModel.viewStateFlow.collect {
                    // The whole root is hidden while the state has no decoration, even though the
                    // else branch below still fills the user views.
                    binding.root.isVisible = it.hasDecoration()
                    if (it.hasDecoration()) {
                        val stageBg = it.stageBG
                        // With no stage background, the user views show at once. Otherwise a
                        // loading dialog stays up until setStage reports the drawable height.
                        if (stageBg == null) {
                            binding.group.visibility = View.VISIBLE
                            updateUserView(it)
                        } else {
                            dialogController.show(getString(com.app.hero.ui.R.string.decorate_preview_loading))
                            binding.stageBackground.setStage(stageBg) { drawableHeight ->
                                updateUserView(it)
                                binding.group.visibility = View.VISIBLE
                                // For type 1 the margin comes from the avatar size. For example, a
                                // 200 px avatar, a 60 px status bar and 10 dp = 30 px give 110,
                                // and negative results become 0.
                                if (stageBg.getStageBgType() == 1) {
                                    binding.userAvatar.layoutParams =
                                        (binding.userAvatar.layoutParams as ViewGroup.MarginLayoutParams).apply {
                                            // 头像上边距按头像尺寸扣除状态栏高度和10dp
                                            val userAvatarSize =
                                                resources.getDimensionPixelSize(com.app.hero.ui.R.dimen.live_sing_user_avatar_size)
                                            topMargin =
                                                (userAvatarSize - binding.root.getViewStatusBarHeight() - dpToPx(10f)).coerceAtLeast(
                                                    0
                                                )
                                        }
                                    binding.title.visibility = View.INVISIBLE
                                    // Theme 2 adds the shadow style to the header texts and the
                                    // user texts.
                                    if (stageBg.getStageBgTheme() == 2) {
                                        RoomInfoHeaderBinding.bind(binding.root).apply {
                                            roomName.applyShadowStyle()
                                            roomId.applyShadowStyle()
                                            binding.userName.applyShadowStyle()
                                            binding.subtitle.applyShadowStyle()
                                            binding.message.applyShadowStyle()
                                        }
                                    }
                                } else {
                                    // For other types the avatar sits below the background image.
                                    // For example, drawable 900, status bar 60, avatar 200 and 10
                                    // dp = 30 give 610, clamped at 0.
                                    binding.userAvatar.layoutParams =
                                        (binding.userAvatar.layoutParams as ViewGroup.MarginLayoutParams).apply {
                                            val userAvatarSize =
                                                resources.getDimensionPixelSize(com.app.hero.ui.R.dimen.live_sing_user_avatar_size)
                                            // 头像上边距按背景图高度扣除状态栏高度、头像尺寸和10dp
                                            topMargin =
                                                (drawableHeight - binding.root.getViewStatusBarHeight() - userAvatarSize - dpToPx(
                                                    10f
                                                )).coerceAtLeast(0)
                                        }
                                }
                                // Runs only after the margins are set, so the loading dialog
                                // covers the layout change.
                                dialogController.dismiss()
                            }
                        }
                    } else {
                        binding.group.visibility = View.VISIBLE
                        updateUserView(it)
                    }
                }
            } finally {
                // Covers the case where collection stops before the stage reports its height,
                // which would otherwise leave the loading dialog on screen.
                dialogController.dismiss()
            }
        }
        // Both look up views through the fragment's view, so they must run after the view exists.
        bindDecorate(viewModel)
        bindDecorateOverlay(viewModel)
    }

    /**
     * Shared by all four registered commands. It always reports the command as handled after
     * passing it to the view model.
     */
    private fun webCommandHandler(webCommand: WebCommand): Boolean {
        viewModel.handleIntent(
            DecorateAction.WebCommandAction(webCommand)
        )
        return true
    }

    companion object {
        /**
         * Only a FragmentActivity can show the dialog; other activities are ignored without
         * notice. Exceptions from show are logged, not thrown.
         */
        private fun launchPreview(activity: Activity, command: String) {
            when (activity) {
                is FragmentActivity -> {
                    val fragmentManager = activity.supportFragmentManager ?: return
                    try {
                        val fragment =
                            DecoratePreviewFragment().apply {
                                arguments = bundleOf(DECORATE_COMMAND_KEY to command)
                            }
                        fragment.show(fragmentManager, "DecoratePreview")
                    } catch (e: Exception) {
                        AppLogger.e(e, "Activity: $activity")
                    }
                }
            }
        }

        /**
         * Matches when the order contains any of the four command values, ignoring case. It
         * returns true even when launchPreview ignores the activity, so true does not mean a
         * dialog appeared.
         */
        fun handleCommand(activity: Activity, order: String, rawCommand: String): Boolean {
            val handled = listOf(
                Command.showHeadress,
                Command.ktvStagebg,
                Command.ktvHostStagebg,
                Command.openGetGiftPreview,
            ).any {
                order.contains(it.value, ignoreCase = true)
            }
            if (handled) {
                launchPreview(activity, rawCommand)
            }
            return handled
        }
    }

    /**
     * Registers the same four commands that handleCommand matches, so a command added to one list
     * needs adding to the other for dispatch to reach the view model.
     */
    init {
        webController.register(Command.showHeadress, ::webCommandHandler)
        webController.register(Command.ktvStagebg, ::webCommandHandler)
        webController.register(Command.ktvHostStagebg, ::webCommandHandler)
        webController.register(Command.openGetGiftPreview, ::webCommandHandler)
    }
}

/**
 * Argument key that carries the raw command from launchPreview to onViewCreated.
 */
private const val DECORATE_COMMAND_KEY = "decorate_preview#command"

/**
 * Returns silently when the view is gone or the layout has no gift_barrage frame. transformLatest
 * cancels the previous gift flow whenever a new one arrives.
 */
fun DecoratePreviewFragment.bindDecorate(viewModel: DecorateViewModel) {
    val barrageLayout = view?.findViewById<FrameLayout>(R.id.gift_barrage) ?: return
    val activity = requireActivity()
    val selectedFlow = viewModel.viewStateFlow.distinctUntilChangedBy(BarrageFlowSelector)
    bindGiftBarrage(activity, this, barrageLayout,
        // Skips states without a gift flow before switching to the latest one
        object : Flow<Flow<LiveGift>> {
            override suspend fun collect(collector: FlowCollector<Flow<LiveGift>>) {
                selectedFlow.collect(NonNullCollector(collector))
            }
        }.transformLatest { emitAll(it) }
    )
}

fun DecoratePreviewFragment.bindDecorateOverlay(
    viewModel: DecorateViewModel,
) {
    // Both lookups use view!!, so they throw if first read after the view is destroyed.
    val giftAnimation by lazy { view!!.findViewById<RelativeLayout>(R.id.gift_animation) }
    val animationFillLayout by lazy { view!!.findViewById<RelativeLayout>(R.id.animationFillLayout) }

    // Emits a new inner flow only when the liveGift reference changes. DecorateFlow drops states
    // without one, and transformLatest stops collecting the old gift flow once a new one is
    // emitted.
    val giftFlow: Flow<LiveGift> by lazy {
        DecorateFlow(
            viewModel.viewStateFlow.distinctUntilChangedBy { it.liveGift },
        )
            .transformLatest { item -> emitAll(item) }
    }

    // This throws if the hosting activity is not a BaseFragmentActivity.
    val sourceOwner = requireActivity() as BaseFragmentActivity

    // Opening a gift sends LoadUrlAction with its name and count, and finishing the animation
    // sends ReloadAction.
    startGiftCollection(
        activity = sourceOwner,
        sourceOwner = this,
        giftLayout = giftAnimation,
        fillLayout = animationFillLayout,
        giftFlow = giftFlow,
        mapItem = { li: LiveGift -> buildSongInfo(li) },
        onOpen = { name: String?, giftNum: Int? ->
            viewModel.handleIntent(DecorateAction.LoadUrlAction(name, giftNum))
        },
        onDone = {
            viewModel.handleIntent(DecorateAction.ReloadAction)
        },
    )
}

/**
 * Each collect subscribes to the upstream state flow again, so two collectors get independent
 * streams.
 */
private class DecorateFlow(
    private val flow: Flow<DecorateViewState>,
) : Flow<Flow<LiveGift>> {

    override suspend fun collect(collector: FlowCollector<Flow<LiveGift>>) {
        flow.collect(DecorateCollector(collector))
    }

    private class DecorateCollector(
        private val collector: FlowCollector<Flow<LiveGift>>,
    ) : FlowCollector<DecorateViewState> {

        /**
         * States whose liveGift is null emit nothing. Downstream therefore keeps collecting the
         * current gift flow instead of being cancelled.
         */
        override suspend fun emit(value: DecorateViewState) {
            val giftFlow = value.liveGift
            if (giftFlow != null) {
                collector.emit(giftFlow)
            }
        }
    }
}
