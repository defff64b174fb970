/*
 * Shows the live room's public chat list to an audience member in one of two styles chosen by the
 * "chat_style" argument: Normal adds a tappable action bar and a top-aligned padded list, while
 * Simple draws a faint background and slides the content up when the gift panel opens. Paged
 * messages flow from the activity-scoped LiveViewModel into the adapter. The adapter's load state,
 * combined with touch events on the list, scrolls the list back to the top. Stage-background and
 * gift-panel state from the view models drive highlighting and the slide animation. Adapter
 * callbacks come back through AudienceActionListener and open dialogs, activities or view-model
 * intents. binding must be assigned in onCreateView before the collectors started in onViewCreated
 * touch it.
 */
package com.app.hero.ui.page.live.audience

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.graphics.withTranslation
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updateLayoutParams
import androidx.core.view.updatePadding
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import app.audio.volume.FontScalePrefs
import app.audio.volume.LiveInputPanels
import com.app.hero.model.ExtendedSong
import com.app.hero.model.TextProvider
import com.app.hero.model.UserInfo
import com.app.hero.ui.R
import com.app.hero.ui.live.LivePrivateChatActivity
import com.app.hero.ui.live.LiveRoomKsongActivity
import com.app.hero.ui.page.live.LiveEvent as LiveIntent
import com.app.hero.ui.page.live.LiveViewModel
import com.app.hero.ui.page.live.gift.GiftPanelState
import com.app.hero.ui.page.live.gift.LiveGiftViewModel
import app.live.databinding.LiveDrawerChatBinding
import app.bottomsheet.LiveEvent
import app.flow3.dpToPx
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.channels.trySendBlocking
import androidx.core.view.children
import app.crypto.launchRepeatOnLifecycle
import app.live2.LiveRoomManager
import app.hero.util.FactoryDialogFragment
import app.hero.util.LmItemDecoration
import app.hero.util.createAlertDialog
import app.hero.util.keyboardHeight

class PublicChatFragment : BaseAudienceFragment(), View.OnClickListener, PublicChatAdapter.AudienceActionListener {

    /**
     * Assigned in onCreateView; every view access in onViewCreated, the animator and
     * scrollTouchFlow relies on that having run first.
     */
    private lateinit var binding: LiveDrawerChatBinding
    /**
     * A missing or wrongly typed "chat_style" argument falls back to Simple (the sheet over the room).
     */
    private val chatStyle: ChatStyle by lazy {
        (arguments?.getSerializable("chat_style") as? ChatStyle) ?: ChatStyle.Simple
    }
    /**
     * Built on first use with the already-resolved chatStyle, and receives this fragment as the
     * listener for item actions.
     */
    private val adapter by lazy { PublicChatAdapter(glideManager, chatStyle, this) }

    /**
     * activityViewModels scopes both view models to the host activity, so sibling fragments see
     * the same state.
     */
    private val liveViewModel: LiveViewModel by activityViewModels()
    private val giftViewModel: LiveGiftViewModel by activityViewModels()



    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        binding = LiveDrawerChatBinding.inflate(inflater, container, false)

        if (chatStyle == ChatStyle.Normal) {
            // Every direct child of the inflated bar sends its clicks to onClick, which acts by
            // view id; a child with any other id does nothing.
            val optionsView = binding.bottomAppBar.inflate()
            for (child in (optionsView as ViewGroup).children) {
                child.setOnClickListener(this)
            }
            binding.recyclerView.updateLayoutParams<ConstraintLayout.LayoutParams> {
                // A bias of 0 pins the list to the top of its constraints instead of centring it.
                verticalBias = 0f
            }
            binding.recyclerView.setPadding(
                dpToPx(15f),
                dpToPx(20f),
                dpToPx(25f),
                dpToPx(15f)
            )
            // With clipping off, items scroll through the padded area instead of being cut at the
            // padding edge.
            binding.recyclerView.clipToPadding = false
        } else {
            val drawable = androidx.appcompat.content.res.AppCompatResources.getDrawable(requireContext(), R.drawable.live_background_14)
            // The wrapper lets the background be shifted by the gift-panel animation in
            // onViewCreated.
            binding.recyclerView.background = CustomDrawable(drawable!!)
            binding.recyclerView.updatePadding(bottom = dpToPx(50f))
        }
        binding.recyclerView.setHasFixedSize(true)
        binding.recyclerView.adapter = adapter
        binding.recyclerView.addItemDecoration(LmItemDecoration(dpToPx(15f)))

        return binding.root
    }
    


    /**
     * Wraps a drawable at alpha 0x33 (51 of 255) and draws it moved down by offset pixels. The
     * bounds stay unchanged; only the canvas is translated during draw.
     */
    private class CustomDrawable(drawable: Drawable) : androidx.appcompat.graphics.drawable.DrawableWrapper(drawable) {
        private var offset = 0f
        init { drawable.alpha = 0x33 }

        fun setOffset(offset: Float) {
            this.offset = offset
            invalidateSelf()
        }

        override fun draw(canvas: Canvas) {
            // Draw our offset content
            canvas.withTranslation(y = offset) {
                super.draw(this)
            }
        }
    }

    @OptIn(ExperimentalCoroutinesApi::class, FlowPreview::class)
    @SuppressLint("NotifyDataSetChanged")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // distinctUntilChangedBy keys on the paging flow itself, so unrelated view-state changes
        // don't restart it. flatMapLatest drops the old flow when a new one arrives, and
        // collectLatest cancels a pending submitData for newer data.
        launchRepeatOnLifecycle(Lifecycle.State.STARTED) {
            liveViewModel
                .viewStateFlow
                .distinctUntilChangedBy { it.publicChatMsg }
                .flatMapLatest { it.publicChatMsg }
                .collectLatest {
                    adapter.submitData(it)
                }
        }
        launchRepeatOnLifecycle(Lifecycle.State.STARTED) {
            // Emits each time the refresh load moves into NotLoading, i.e. after each completed
            // load.
            val refreshLoaded = adapter
                .loadStateFlow
                .distinctUntilChangedBy { it.refresh }
                .filter { it.refresh is androidx.paging.LoadState.NotLoading }
            // Scroll back to the top once loaded and the list has not been touched for a while
            val idle = kotlinx.coroutines.flow.combine(
                refreshLoaded,
                binding.recyclerView.scrollTouchFlow().debounce { if (it == false) 6000L else 0L }
            ) { _, touching ->
                touching != true
            }
            // The touch StateFlow starts at null (no touch yet) and passes null or true at once,
            // but holds false for 6 s. Example: after a refresh, the finger lifts at t=0, so at 6
            // s combine yields true and the list jumps to the top at about 6.1 s. A new touch
            // before 6 s drops the pending false, and the list stays where it is.
            idle.filter { it }.debounce(100L)
                .collect {
                    binding.recyclerView.scrollToPosition(0)
                }
        }

        // Runs with FontScalePrefs as the receiver, passing this fragment to the adapter.
        with(FontScalePrefs) { adapter.bindFontScale(this@PublicChatFragment) }
        launchRepeatOnLifecycle(Lifecycle.State.STARTED) {
            liveViewModel
                .viewStateFlow
                .distinctUntilChangedBy { it.roomStageBG }
                .collectLatest {
                    // Active only when a stage background exists with type 1 and theme 2; a null one
                    // counts as inactive.
                    adapter.setHighlightMine(it.roomStageBG?.getStageBgType() == 1 && it.roomStageBG.getStageBgTheme() == 2)
                }
        }

        if (chatStyle == ChatStyle.Simple) {
            // Holds the value from the latest insets pass and is only read when a panel state
            // arrives. A keyboard change alone therefore doesn't re-animate; the next panel change
            // picks it up.
            var initialHeight = 0f
            ViewCompat.setOnApplyWindowInsetsListener(binding.root) { _, insets ->
                initialHeight = if (insets.keyboardHeight() <= 0) 15F else 0F
                insets
            }

            launchRepeatOnLifecycle(Lifecycle.State.STARTED) {
                // The animator is created anew on each STARTED cycle with a single value of 0, so
                // its animatedValue gives the current position to start from.
                val animator = ValueAnimator.ofInt(0)
                animator.duration = 250

                animator.addUpdateListener {
                    val dy = it.animatedValue as Int
                    // The list scrolls by this frame's change only, so it follows the offset and
                    // comes back with it.
                    val change = dy - binding.root.scrollY
                    binding.root.scrollY = dy
                    (binding.recyclerView.background as CustomDrawable).setOffset(dy.toFloat())
                    // Example: scrollY 100 and dy 120 give change 20. The root moves content up
                    // 120 while the background is drawn 120 lower, so the background keeps its
                    // screen place, and the list scrolls 20 more.
                    binding.recyclerView.scrollBy(0, change)
                }

                giftViewModel
                    .viewStateFlow
                    .distinctUntilChangedBy { it.panelState }
                    .map { it.panelState }
                    .collectLatest {
                        // Starting from the current animated value lets a new panel state reverse
                        // or redirect a running animation smoothly, without a jump.
                        val start = animator.animatedValue as Int
                        val end: Int = when (it) {
                            // With the keyboard hidden initialHeight is 15, so Expanded targets
                            // dpToPx(135f) and Opened dpToPx(100f); with it shown they target
                            // dpToPx(120f) and dpToPx(85f). Any other state animates back to 0.
                            GiftPanelState.Expanded -> dpToPx(initialHeight + 120F)

                            GiftPanelState.Opened -> dpToPx(initialHeight + 85F)

                            else -> 0
                        }
                        // Restarting with new values cancels any run in progress and animates from
                        // start to end over 250 ms.
                        animator.setIntValues(start, end)
                        animator.start()
                    }
            }
        }
    }

    /**
     * Emits true on ACTION_DOWN and false on UP or CANCEL. Interception is left to the superclass,
     * so touches still reach the list. Through stateIn with WhileSubscribed, the listener is
     * attached only while someone collects and is removed when collection stops. The initial value
     * is null.
     */
    private fun RecyclerView.scrollTouchFlow() = kotlinx.coroutines.flow.callbackFlow<Boolean> {
        val currentListener = object : RecyclerView.SimpleOnItemTouchListener() {
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                when (e.action) {
                    MotionEvent.ACTION_DOWN -> this@callbackFlow.trySendBlocking(true)
                    MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> this@callbackFlow.trySendBlocking(false)
                }
                return super.onInterceptTouchEvent(rv, e)
            }
        }

        addOnItemTouchListener(currentListener)
        awaitClose {
            removeOnItemTouchListener(currentListener)
        }
    }.stateIn(lifecycleScope, kotlinx.coroutines.flow.SharingStarted.WhileSubscribed(), null)

    override fun onClick(view: View) {
        when (view.id) {
            R.id.inputButton -> {
                // Opens the input panel empty; onUserOpen reuses the same path with an "@"
                // mention.
                sendMessage("")
            }

            R.id.moreButton -> {
                bottomSheetViewModel.handleIntent(LiveEvent.OpenEvent)
            }

            R.id.giftButton -> {
                bottomSheetViewModel.handleIntent(LiveEvent.ShowEvent)
            }

            // Posts a result under the "AudienceWrapper" key; whichever listener the parent
            // registered for that key decides what to do with the "TABS" value.
            R.id.chatButton -> {
                parentFragmentManager.setFragmentResult(
                    "AudienceWrapper",
                    bundleOf("TABS" to "PrivateChatConvo")
                )
            }

            R.id.singButton -> {
                LiveRoomKsongActivity.start(requireActivity(), true, false, false)
            }
        }
    }

    override fun applyBottomInset(navigationBarsBottom: Int, insetsCompat: WindowInsetsCompat) {
        // The Simple (sheet) style ignores the navigation bar inset.
        if (chatStyle == ChatStyle.Normal) {
            binding.root.updatePadding(bottom = navigationBarsBottom)
        }
    }

    override fun onUserOpen(user: UserInfo) {
        // Mentions the user in a new message only if the room manager reports them in its queue;
        // otherwise shows a one-button notice naming them.
        if (LiveRoomManager.getInstance().isUserInQueue(user.userId)) {
            sendMessage("@" + user.userName)
        } else {
            FactoryDialogFragment(NotInRoomDialogFactory(user))
                .show(childFragmentManager, "onTagUser")
        }
    }

    override fun onUserMenu(user: UserInfo) {
        // Reads the current room info once, at click time; later changes don't reach the opened
        // chat.
        val param = liveViewModel
            .roomInfoFlow
            .value
        LivePrivateChatActivity.start(
            requireActivity(),
            param.isAllowed,
            param.userName,
            param.curRoomLevel,
            user.userId,
            user.userAvatar,
            user.userName,
            0
        )
    }

    override fun onUserShown(id: Long) {
        // Sends a FollowUser intent carrying the shown user's id to the shared view model.
        liveViewModel.handleIntent(LiveIntent.FollowUser(id))
    }

    override fun onCarSelected(userId: String, info: TextProvider) {
        info.showUserActionDialog(userId)
    }

    override fun onUserClick(user: ExtendedSong) {
        user.openUserProfile()
    }

    /**
     * Builds the notice from whatever context FactoryDialogFragment passes in, putting the user's
     * name into the message text.
     */
    private class NotInRoomDialogFactory(private val user: UserInfo) : Function1<Context, Dialog> {
        override fun invoke(context: Context) = context.createAlertDialog(
            R.string.dia_prompt_str,
            message = context.getString(
                R.string.live_room_chat_private_no_in_room, user.userName
            ),
            positiveBtnRes = R.string.dia_ok_str
        )
    }

    private fun sendMessage(initialContent: String) {
        // Shows the input panel in this fragment's child manager with no tag and prefills it with
        // initialContent.
        LiveInputPanels.newInstance(initialContent).show(childFragmentManager, null)
    }
}
