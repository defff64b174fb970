/*
 * Shows the singing stage of a live room: the singer's avatar, name and level icon, the lyrics,
 * four control buttons and a mic-seat list. onCreateView inflates one layout and binds the button
 * and song-bar bindings to the same root view. onViewCreated restyles those views whenever the
 * room stage background changes. bindContent runs two collectors tied to contentJob while STARTED:
 * one for mic-seat state and one for the gift panel paired with the song. onLiveSong fills the
 * singer views and can then follow the live position to move the lyrics.
 */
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
import app.bottomsheet.LiveEvent as SheetEvent
import com.app.hero.model.ExtendedSong
import com.app.hero.model.HostRole
import com.app.hero.ui.R
import com.app.hero.ui.page.live.LiveEvent
import com.app.hero.ui.page.live.LiveSingContent
import com.app.hero.ui.page.live.RoomStageBG
import app.audio.volume.MicSeatAdapter
import com.app.hero.ui.page.live.utils.LiveCurrentSong
import com.app.hero.ui.page.live.utils.isInitiator
import com.google.android.material.badge.BadgeDrawable
import com.google.android.material.badge.BadgeUtils
import app.audio.volume.FontScalePrefs
import app.audio.volume.UserInfoDialogs
import app.audio.volume.applyPlainStyle
import app.audio.volume.applyShadowStyle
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
import app.crypto.launchRepeatOnLifecycle
import app.flow3.dpToPx
import app.hero.util.LmItemDecoration
import app.hero.util.fragmentGlide
import util.loadAvatar
import app.hero.util.loadLevelIcon

class SingContentFragment : AbstractLiveSingFragment() {
    private lateinit var binding: LiveSingContentSongBinding
    override lateinit var controls: FourButtonsBinding
    override lateinit var singInfo: SongBarBinding
    private val requestManager by fragmentGlide()
    /**
     * Stays null until the first layout pass after the mic-seat list turns on, then is reused, so
     * the badge is attached to the list only once per fragment instance.
     */
    private var badgeDrawable: BadgeDrawable? = null
    /**
     * A stage counts as shadow only when its type is 1 and its theme is 2; a null stage or any
     * other pair, such as type 1 with theme 3, takes the plain branch.
     */
    private fun applyStageTheme(roomStage: RoomStageBG?) {
        val darkStage = roomStage?.getStageBgType() == 1
        val shadowStage = darkStage && roomStage?.getStageBgTheme() == 2
        if (shadowStage) {
            singInfo.songName.applyShadowStyle()
            singInfo.songTime.applyShadowStyle()
            binding.name.applyShadowStyle()
            binding.userList.setBackgroundResource(R.drawable.live_background_18_2)
            (binding.userList.adapter as? MicSeatAdapter)?.setUseAltPlaceholder(true)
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
            binding.name.applyPlainStyle(0xffd8d8d8.toInt())
            binding.userList.setBackgroundResource(R.drawable.live_background_18)
            (binding.userList.adapter as? MicSeatAdapter)?.setUseAltPlaceholder(false)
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

    /**
     * Reads the object onLiveSong stored on the avatar tag; if the tag is not an ExtendedSong, the
     * click does nothing.
     */
    private fun onTagClick(v: View) {
        val song = (v.tag as? ExtendedSong) ?: return
        with(UserInfoDialogs) { showUserInfo(song) }
    }

    @SuppressLint("UnsafeOptInUsageError")
    override fun bindContent(content: LiveSingContent.SongContent) {
        super.bindContent(content)
        launchRepeatOnLifecycle(Lifecycle.State.STARTED, contentJob) {
            // collectLatest drops work for an older state when a newer one arrives; the list shows
            // only while lmOn is true, and an lmOn of false only hides it.
            content.lmState?.collectLatest { lmState ->
                binding.userList.isVisible = lmState.lmOn
                if (lmState.lmOn) {
                    // The adapter is never cleared, so the decoration and adapter are added only
                    // on the first lmOn and are not stacked by later emissions.
                    if (binding.userList.adapter == null) {
                        binding.userList.addItemDecoration(LmItemDecoration(dpToPx(7.5f)))
                        binding.userList.adapter =
                            MicSeatAdapter(requestManager, lmState, onClick = {
                                viewModel.handleIntent(SheetEvent.HideEvent)
                                liveViewModel.handleIntent(LiveEvent.LmClose)
                            })
                        // Reads the stage once, when the adapter is created; later stage changes
                        // reach the adapter through applyStageTheme.
                        val roomStage = liveViewModel.viewStateFlow.value.roomStageBG
                        (binding.userList.adapter as MicSeatAdapter).setUseAltPlaceholder(
                            roomStage != null && roomStage.getStageBgType() == 1 && roomStage.getStageBgTheme() == 2
                        )
                    }
                    // The badge is attached once the list has been laid out
                    binding.userList.viewTreeObserver.addOnGlobalLayoutListener(object :
                        ViewTreeObserver.OnGlobalLayoutListener {
                        // The listener removes itself on its first call, so each emission updates
                        // the badge at most once, after the list has been laid out.
                        override fun onGlobalLayout() {
                            binding.userList.viewTreeObserver.removeOnGlobalLayoutListener(this)
                            (badgeDrawable ?: BadgeDrawable.create(requireContext()).also {
                                badgeDrawable = it
                                BadgeUtils.attachBadgeDrawable(it, binding.userList)
                            }).let {
                                it.number = lmState.lmNewRequest
                                // Example: an initiator role with lmNewRequest 3 shows a badge of
                                // 3; a count of 0, or any other role, hides it.
                                it.setVisible(lmState.lmRole.isInitiator() && lmState.lmNewRequest > 0)
                            }
                        }
                    })

                    (binding.userList.adapter as MicSeatAdapter).also {
                        // The state is set before submitItems so the submitted items are bound
                        // with the newest state.
                        it.lmState = lmState
                        it.submitItems(lmState.lmUser)
                    }


                }
            }
        }
        launchRepeatOnLifecycle(Lifecycle.State.STARTED, contentJob) {
            // combine emits again when either the gift-panel flag or the song changes, and
            // filterNotNull holds it back until a first song arrives.
            combine(
                giftPanelOpenFlow,
                content.liveSong.filterNotNull()
            ) { showGiftPanel, song -> showGiftPanel to song }.collectLatest { (showGiftPanel, song) ->
                val ownerSong = song.isSelf()
                // True only when the gift panel is open and the song has at least one entry.
                val closeGiftPanel = showGiftPanel && !song.songs.isEmpty()
                // For someone else's song the stage views keep their current visibility; only the
                // own song hides them while the panel is open.
                if (ownerSong) {
                    listOf<View>(
                        binding.stageBackground,
                        binding.avatar,
                        binding.name,
                        binding.level
                    ).forEach {
                        it.isVisible = !closeGiftPanel
                    }
                }
                // Example: own song with the panel open keeps the lyrics visible, another singer's
                // song with the panel open hides them; level 4 or an empty song list always hides
                // them, matching the early return in onLiveSong.
                binding.lyricView.isVisible =
                    song.level != 4 && !song.songs.isEmpty() && (ownerSong || !showGiftPanel)
            }
        }

    }

    override fun applyTopInset(statusBarTop: Int, bars: WindowInsetsCompat) {
        super.applyTopInset(statusBarTop, bars)
        // The guideline sits below the status bar plus the top app bar height, for example 24 + 56
        // = 80 px.
        binding.guideline.setGuidelineBegin(statusBarTop + resources.getDimensionPixelSize(R.dimen.top_app_bar_height))

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = LiveSingContentSongBinding.inflate(inflater, container, false)
        // controls and singInfo are lateinit and applyStageTheme reads them, so they must be bound
        // here before the collector in onViewCreated runs.
        controls = FourButtonsBinding.bind(binding.root)
        singInfo = SongBarBinding.bind(binding.root)
        binding.avatar.setOnClickListener(::onTagClick)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        launchRepeatOnLifecycle(Lifecycle.State.STARTED) {
            // The theme is redone only when roomStageBG changes by equality; type-1 stages are
            // passed to stageBackground as null but still drive applyStageTheme.
            liveViewModel.viewStateFlow.distinctUntilChangedBy { it.roomStageBG }.collectLatest { state ->
                binding.stageBackground.setStage(state.roomStageBG?.takeUnless { it.getStageBgType() == 1 }) { _ -> }
                applyStageTheme(state.roomStageBG)
            }
        }
        with(FontScalePrefs) { binding.lyricView.bindFontScale(this@SingContentFragment) }
    }


    override suspend fun onLiveSong(liveSong: LiveCurrentSong) {
        super.onLiveSong(liveSong)
        val song = liveSong
        // The avatar carries the song so a click can open the singer's info
        binding.avatar.tag = song
        binding.name.text = song.userName
        song.loadAvatar(
            requestManager,
            binding.avatar,
            ratio = 0.2005988f,
            circleCrop = false,
            delay = if (song.isSelf()) 0L else 40000L
        )
        song.loadLevelIcon(requestManager, binding.level)

        // Level 4 or an empty song list leaves the lyrics unset and skips progress tracking.
        if (song.level == 4 || song.songs.isEmpty()) return

        binding.lyricView.setLyrics(song.level, song.songs)

        // Progress is followed only for a Normal mic type and only when the lyric view reports an
        // active lyric.
        if (song.micType != HostRole.Normal) return

        if (!binding.lyricView.hasActiveLyric()) return

        // distinctUntilChangedBy switches only when the position flow object itself changes,
        // flatMapLatest follows the newest one, and distinctUntilChanged drops repeated values;
        // this collection suspends until it is cancelled.
        liveViewModel.viewStateFlow
            .distinctUntilChangedBy { it.livePosition }
            .flatMapLatest { it.livePosition }
            .distinctUntilChanged()
            .collectLatest {
                // Progress is the position minus song.score, never below zero: position 12.5 with
                // score 2.0 gives 10.5, and position 1.0 gives 0.
                binding.lyricView.updateProgress((it - song.score).coerceAtLeast(0f))
            }
    }


}
