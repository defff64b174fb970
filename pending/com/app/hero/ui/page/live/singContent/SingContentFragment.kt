package com.app.hero.ui.page.live.singContent

import android.annotation.SuppressLint
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import bottomsheet.SheetEvent
import com.app.hero.model.ExtendedSong
import com.app.hero.model.HostRole
import com.app.hero.ui.R
import com.app.hero.ui.page.live.LiveEvent
import com.app.hero.ui.page.live.LiveSingContent
import com.app.hero.ui.page.live.RoomStage
import com.app.hero.ui.page.live.components.LmAdapter
import com.app.hero.ui.page.live.utils.LiveCurrentSong
import com.app.hero.ui.page.live.utils.isInitiator
import com.google.android.material.badge.BadgeDrawable
import com.google.android.material.badge.BadgeUtils
import app.audio.volume.FontScalePrefs
import app.audio.volume.UserInfoDialogs
import common.applyPlainStyle
import common.applyShadowStyle
import core.isSelf
import app.live.databinding.FourButtonsBinding
import app.live.databinding.LiveSingContentSongBinding
import app.live.databinding.SongBarBinding
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapLatest
import lifecycle.launchRepeatOnLifecycle
import units.dpToPx
import app.hero.util.LmItemDecoration
import util.fragmentGlide
import util.loadAvatar
import util.loadLevel

class SingContentFragment : AbstractLiveSingFragment() {
    private lateinit var binding: LiveSingContentSongBinding
    override lateinit var controls: FourButtonsBinding
    override lateinit var singInfo: SongBarBinding
    private val requestManager by fragmentGlide()
    private var badgeDrawable: BadgeDrawable? = null
    private fun applyStageTheme(roomStage: RoomStage?) {
        // A null stage counts as neither dark nor shadow, so it gets the plain style.
        val darkStage = roomStage?.stageBgType == 1
        val shadowStage = darkStage && roomStage?.stageBgTheme == 2
        if (shadowStage) {
            singInfo.songName.applyShadowStyle()
            singInfo.songTime.applyShadowStyle()
            binding.userName.applyShadowStyle()
            binding.lmUser.setBackgroundResource(R.drawable.live_background_18_2)
            (binding.lmUser.adapter as? LmAdapter)?.setUseAltPlaceholder(true)
            controls.firstButton.backgroundTintList = ColorStateList.valueOf(0x33000000)
            controls.firstButton.setTextColor(ColorStateList.valueOf(Color.WHITE))
            controls.secondButton.backgroundTintList = ColorStateList.valueOf(0x33000000)
            controls.secondButton.setTextColor(ColorStateList.valueOf(Color.WHITE))
            controls.thirdButton.backgroundTintList = ColorStateList.valueOf(0x33000000)
            controls.thirdButton.setTextColor(ColorStateList.valueOf(Color.WHITE))
            controls.fourthButton.backgroundTintList = ColorStateList.valueOf(0x33000000)
            controls.fourthButton.setTextColor(ColorStateList.valueOf(Color.WHITE))
        } else {
            singInfo.songName.applyPlainStyle()
            singInfo.songTime.applyPlainStyle()
            binding.userName.applyPlainStyle(0xffd8d8d8.toInt())
            binding.lmUser.setBackgroundResource(R.drawable.live_background_18)
            (binding.lmUser.adapter as? LmAdapter)?.setUseAltPlaceholder(false)
            controls.firstButton.backgroundTintList = ColorStateList.valueOf(0x1affffff)
            controls.firstButton.setTextColor(ColorStateList.valueOf(0xffffe9c3.toInt()))
            controls.secondButton.backgroundTintList = ColorStateList.valueOf(0x1affffff)
            controls.secondButton.setTextColor(ColorStateList.valueOf(0xffffe9c3.toInt()))
            controls.thirdButton.backgroundTintList = ColorStateList.valueOf(0x1affffff)
            controls.thirdButton.setTextColor(ColorStateList.valueOf(0xffffe9c3.toInt()))
            controls.fourthButton.backgroundTintList = ColorStateList.valueOf(0x1affffff)
            controls.fourthButton.setTextColor(ColorStateList.valueOf(0xffffe9c3.toInt()))
        }
    }

    private fun onTagClick(v: View) {
        // Clicks before bindSong has set a tag are ignored.
        val song = (v.tag as? ExtendedSong) ?: return
        with(UserInfoDialogs) { showUserInfoFromSong(song) }
    }

    @SuppressLint("UnsafeOptInUsageError")
    override fun bindContent(content: LiveSingContent.SongContent) {
        super.bindContent(content)
        launchRepeatOnLifecycle(Lifecycle.State.STARTED) {
            content.lmState?.collectLatest { lmState ->
                binding.lmUser.isVisible = lmState.isOn
                if (lmState.isOn) {
                    // The adapter and its item decoration are created together, only once. Later
                    // emissions reuse them through setLmState and submitItems.
                    if (binding.lmUser.adapter == null) {
                        binding.lmUser.addItemDecoration(LmItemDecoration(dpToPx(7.5f)))
                        binding.lmUser.adapter =
                            LmAdapter(requestManager, lmState, onClick = {
                                viewModel.send(SheetEvent.HideEvent)
                                liveViewModel.send(LiveEvent.LmClose)
                            })
                        // This uses the same rule as shadowStage in applyStageTheme. The stage
                        // theme may have run before this adapter existed, and then its adapter
                        // call did nothing.
                        val roomStage = liveViewModel.state.value.roomStageBG
                        (binding.lmUser.adapter as LmAdapter).setUseAltPlaceholder(
                            roomStage != null && roomStage.stageBgType == 1 && roomStage.stageBgTheme == 2
                        )
                    }
                    // The badge is attached once the list has been laid out
                    binding.lmUser.viewTreeObserver.addOnGlobalLayoutListener(object :
                        ViewTreeObserver.OnGlobalLayoutListener {
                        override fun onGlobalLayout() {
                            // The listener removes itself on its first call, so each lmState
                            // emission gets exactly one badge update after the next layout.
                            binding.lmUser.viewTreeObserver.removeOnGlobalLayoutListener(this)
                            (badgeDrawable ?: BadgeDrawable.create(requireContext()).also {
                                badgeDrawable = it
                                BadgeUtils.attachBadgeDrawable(it, binding.lmUser)
                            }).let {
                                it.number = lmState.newRequest
                                // The count is always written, but the badge shows only to the
                                // initiator and only when there is at least one new request.
                                it.setVisible(lmState.role.isInitiator && lmState.newRequest > 0)
                            }
                        }
                    })

                    (binding.lmUser.adapter as LmAdapter).also {
                        it.setLmState(lmState)
                        it.submitItems(lmState.user)
                    }


                }
            }
        }
        launchRepeatOnLifecycle(Lifecycle.State.STARTED) {
            combine(
                giftPanelOpenFlow,
                content.liveSong.filterNotNull()
            ) { showGiftPanel, song -> showGiftPanel to song }.collectLatest { (showGiftPanel, song) ->
                val ownerSong = song.isSelf()
                // This is true only while the gift panel is open and the song has lyrics.
                val closeGiftPanel = showGiftPanel && !song.lyrics.isEmpty()
                // Only the owner's stage views react to the gift panel; for other songs their
                // visibility is left as it is.
                if (ownerSong) {
                    listOf<View>(
                        binding.stageBackground,
                        binding.userAvatar,
                        binding.userName,
                        binding.userLevel
                    ).forEach {
                        it.isVisible = !closeGiftPanel
                    }
                }
                // Lyrics need a mode other than 4 and a non-empty list. For other users' songs
                // they are also hidden while the gift panel is open.
                binding.lyric.isVisible =
                    song.lyricMode != 4 && !song.lyrics.isEmpty() && (ownerSong || !showGiftPanel)
            }
        }

    }

    override fun applyTopInset(statusBarTop: Int, bars: WindowInsetsCompat) {
        super.applyTopInset(statusBarTop, bars)
        // The guideline sits below the status bar plus the top app bar height.
        binding.guideline.setGuidelineBegin(statusBarTop + resources.getDimensionPixelSize(R.dimen.top_app_bar_height))

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = LiveSingContentSongBinding.inflate(inflater, container, false)
        // controls and singInfo are bound from the same root and must be set before
        // applyStageTheme runs in onViewCreated.
        controls = FourButtonsBinding.bind(binding.root)
        singInfo = SongBarBinding.bind(binding.root)
        binding.userAvatar.setOnClickListener(::onTagClick)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        launchRepeatOnLifecycle(Lifecycle.State.STARTED) {
            liveViewModel.state.distinctUntilChangedBy { it.roomStageBG }.collectLatest { state ->
                binding.stageBackground.setStage(state.roomStageBG?.takeUnless { it.stageBgType == 1 }) { _ -> }
                applyStageTheme(state.roomStageBG)
            }
        }
        with(FontScalePrefs) { binding.lyric.bindFontScale(this@SingContentFragment) }
    }


    override suspend fun bindSong(liveSong: LiveCurrentSong) {
        super.bindSong(liveSong)
        val song = liveSong
        // The avatar carries the song so a click can open the singer's info
        binding.userAvatar.tag = song
        binding.userName.text = song.userName
        song.loadAvatar(
            requestManager,
            binding.userAvatar,
            ratio = 0.2005988f,
            circleCrop = false,
            delay = if (song.isSelf()) 0L else 40000L
        )
        song.loadLevel(requestManager, binding.userLevel)

        // Without usable lyrics, nothing below runs, so no lyric is set and no progress is
        // tracked.
        if (song.lyricMode == 4 || song.lyrics.isEmpty()) return

        binding.lyric.setLyrics(song.lyricMode, song.lyrics)

        // Progress is tracked only for the Normal host role.
        if (song.hostRole != HostRole.Normal) return

        if (!binding.lyric.hasActiveLyric()) return

        // flatMapLatest switches to a new position flow when one arrives. collectLatest keeps this
        // function suspended until it is cancelled.
        liveViewModel.state
            .distinctUntilChangedBy { it.livePosition }
            .flatMapLatest { it.livePosition }
            .distinctUntilChanged()
            .collectLatest {
                // Example: position 12.5 with startOffset 3 gives 9.5. Positions before the offset
                // clamp to 0.
                binding.lyric.updateProgress((it - song.startOffset).coerceAtLeast(0f))
            }
    }


}
