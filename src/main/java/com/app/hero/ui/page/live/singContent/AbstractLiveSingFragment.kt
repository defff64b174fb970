package com.app.hero.ui.page.live.singContent

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isInvisible
import app.model2.VolumeMonitor
import transition.LayoutTransitions
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import audio.volume.AudioVolumeController
import app.hilt.fragment.HiltFragment
import base.filterSingContent
import com.app.hero.model.HostRole
import com.app.hero.model.LiveSong
import com.app.hero.ui.R
import com.app.hero.ui.page.live.LiveEvent
import com.app.hero.ui.page.live.LiveSingContent
import com.app.hero.ui.page.live.bottomsheet.LiveBottomSheetViewModel
import com.app.hero.ui.page.live.utils.LiveCurrentSong
import com.google.android.material.button.MaterialButton
import app.hero.util.CustomDialogFragment
import common.createAlertDialog
import app.hero.util.getInsetsStatusBarHeight
import dispatch.DispatcherProvider
import app.live.databinding.FourButtonsBinding
import app.live.databinding.SongBarBinding
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.job
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.filterNotNull
import app.galnotec.GalnoTecFragment
import app.crypto.launchInLifecycleScope
import app.crypto.launchRepeatOnLifecycle
import app.live2.LiveRoomManager
import app.bottomsheet.LiveEvent as BottomSheetEvent
import app.core.CurrentUser
import app.core.isSelf

abstract class AbstractLiveSingFragment : HiltFragment(), View.OnClickListener {

  companion object

  /**
   * Indicates which button has been set to which function.
   */
  internal enum class ControlButton(@StringRes val stringRes: Int) {
    Tuning(R.string.tuning),
    StopSing(R.string.live_room_cancel_mic),
    Compere(R.string.compere),

    /**
     * Request link-mic/microphone
     */
    Lm(R.string.live_room_link_microphone),

    /**
     * Mute/unmute
     */
    LmMic(R.string.live_room_microphone),

    /**
     * Exit link-mic/microphone
     */
    LmExit(R.string.live_room_cancel_mic),

    LeadSong(R.string.alert_lead_song),
  }

  internal val viewModel: LiveBottomSheetViewModel by activityViewModels()

  /** Parent of the collectors that bindContent starts for the bound song content. */
  protected lateinit var contentJob: Job

  protected abstract val controls: FourButtonsBinding
  protected abstract val singInfo: SongBarBinding

  /**
   * Set the button to a given [ControlButton] function.
   */
  private fun MaterialButton.showButton(control: ControlButton) {
    // onClick dispatches on this tag, because every button shares one listener.
    tag = control
    setText(control.stringRes)
    setOnClickListener(this@AbstractLiveSingFragment)
    visibility = View.VISIBLE
  }

  /** The four-button bar, for the link-mic controls collector. */
  internal val controlsBinding: FourButtonsBinding
    get() = controls

  internal fun showButtonFor(button: MaterialButton, control: ControlButton) = button.showButton(control)

  internal fun hideButtonFor(button: MaterialButton) = button.hideButton()

  /**
   * Hide the given button and make it unclickable.
   */
  private fun MaterialButton.hideButton() {
    visibility = View.GONE
    setOnClickListener(null)
    // Clearing the tag makes any click that is already queued fall through the null check in
    // onClick.
    tag = null
    text = null
  }

  /**
   * A song can be led when it has a name, its kind is 0 and [LiveSong.isOrgSongOpen] is set.
   */
  private fun canLeadSong(song: LiveSong): Boolean =
    song.name.isNotEmpty()
        && song.kind == 0
        && song.isOrgSongOpen

  protected open fun bindContent(content: LiveSingContent.SongContent) {
    launchRepeatOnLifecycle(Lifecycle.State.STARTED, contentJob) {
      content.liveSong.filterNotNull().collectLatest(::onLiveSong)
    }
    launchRepeatOnLifecycle(Lifecycle.State.STARTED, contentJob) {
      ControlsStateCollector(content, this@AbstractLiveSingFragment).collect()
    }
    // This collector runs only while the fragment is resumed and restarts each time it resumes
    // again.
    launchRepeatOnLifecycle(Lifecycle.State.RESUMED, contentJob) {
      resumedCollector(content)
    }
    launchInLifecycleScope(DispatcherProvider.io() + contentJob) {
      if (AudioVolumeController.instance.hasPendingRequest()) {
        AudioVolumeController.instance.handlePendingRequest(requireActivity())
      }
      // A missing room detail, missing limits or a minGap of exactly 0.0 ends this coroutine, so
      // screenSetupAction is never called.
      val _status = LiveRoomManager.getInstance().getRoomInfo()?.limits
        ?.takeIf { it.minGap != 0.0 } ?: return@launchInLifecycleScope
      content.liveSong.filterNotNull().collectLatest { screenEvent ->
        screenSetupAction(_status, screenEvent)
      }
    }
  }

  protected open fun applyTopInset(statusBarsTop: Int, insetsCompat: WindowInsetsCompat) {
    val songWave = singInfo.songWave
    // This assumes songWave sits in a parent with margin layout params. Any other parent makes
    // this cast throw.
    val params = songWave.layoutParams as ViewGroup.MarginLayoutParams
    params.topMargin = statusBarsTop
    songWave.layoutParams = params
  }

  override fun onClick(v: View) {
    // Buttons without a ControlButton tag, such as hidden ones, are ignored here.
    when (v.tag as? ControlButton ?: return) {
      ControlButton.Tuning -> viewModel.handleIntent(BottomSheetEvent.ClearEvent)
      ControlButton.StopSing -> CustomDialogFragment {
        createAlertDialog(
          message = R.string.live_room_stop_sing_tip,
          okButton = R.string.dia_ok_str,
          cancelButton = R.string.dia_cancel_str,
          okAction = {
            liveViewModel.onIntent(LiveEvent.RequestShare)
          }
        )
      }.show(childFragmentManager, "AlertDialog")
      ControlButton.Compere -> viewModel.handleIntent(BottomSheetEvent.RetryEvent)
      ControlButton.Lm -> {
        if (liveViewModel.isHdRequired()) {
          CustomDialogFragment {
            createAlertDialog(
              message = R.string.live_hd_lm_warning,
              okButton = R.string.dia_ok_str,
            )
          }.show(childFragmentManager, "AlertDialog")
        } else {
          // Only a Boolean true tag counts as on, so a missing tag is treated as off, and the
          // intent asks for the opposite state.
          val isLmOn = v.getTag(R.id.lm_on) == true
          liveViewModel.onIntent(LiveEvent.LmSwitch(!isLmOn))
        }
      }
      ControlButton.LmMic -> {
        val selfMuted = v.getTag(R.id.lm_mute) == true
        val allMuted = v.getTag(R.id.lm_all_mute) == true
        // The all-muted flag is passed through unchanged, and only the user's own mute state is
        // flipped.
        liveViewModel.onIntent(LiveEvent.LmMute(allMuted, !selfMuted))
      }
      ControlButton.LmExit -> CustomDialogFragment {
        createAlertDialog(
          message = R.string.live_room_stop_lm_tip,
          okButton = R.string.dia_ok_str,
          cancelButton = R.string.dia_cancel_str,
          okAction = {
            liveViewModel.onIntent(LiveEvent.LmExit(CurrentUser.userIdLong))
          }
        )
      }.show(childFragmentManager, "AlertDialog")
      ControlButton.LeadSong -> {
        GalnoTecFragment().show(childFragmentManager, "GalnoTecDialog")
      }
    }
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    ViewCompat.setOnApplyWindowInsetsListener(view) { _, insetsCompat ->
      applyTopInset(insetsCompat.getInsetsStatusBarHeight(), insetsCompat)
      // The insets are returned unconsumed so that child views still receive them.
      insetsCompat
    }
    launchInLifecycleScope {
      val flow = SingContentBaseFragment.liveViewModelOf(this@AbstractLiveSingFragment).viewStateFlow
      val mappedFlow = flow.map { it.singContent }.filterSingContent()
      // Each new song content cancels the collectors of the previous bindContent call, which run
      // under its collecting job, and binds again.
      mappedFlow.collectLatest { contentJob = currentCoroutineContext().job; bindContent(it) }
    }
    launchRepeatOnLifecycle(Lifecycle.State.STARTED) {
      giftPanelOpenFlow.collectLatest {
        giftPanelCollector(view, it)
      }
    }
  }

  /**
   * Set which function had been set to which button. Called when a new [LiveCurrentSong] is
   * fetched.
   */
  protected open suspend fun onLiveSong(liveSong: LiveCurrentSong) {
    // Buttons are only set up for the user's own song. the first button keeps its previous state when the
    // user is neither compere nor able to lead.
    if (liveSong.isSelf) {
      if (liveSong.micType == HostRole.Compere) {
        controls.firstButton.showButton(ControlButton.Compere)
      } else if (canLeadSong(liveSong)) {
        controls.firstButton.showButton(ControlButton.LeadSong)
      }
      controls.secondButton.showButton(ControlButton.Tuning)
      controls.thirdButton.showButton(ControlButton.StopSing)
    }
  }

  /**
   * While resumed, ticks the progress of the current song at the pace its kind and level ask for;
   * a new song restarts the ticking.
   */
  private suspend fun resumedCollector(content: LiveSingContent.SongContent) {
    content.liveSong.filterNotNull().collectLatest { song ->
      coroutineScope { ProgressTicker(this@AbstractLiveSingFragment, song)(this) }
    }
  }

  internal fun getRefreshIntervalFor(song: LiveCurrentSong): Long = getRefreshInterval(song)

  /**
   * A new song starts the room's volume sampling afresh: its loud and quiet counts and skipped
   * intervals are cleared.
   */
  private fun screenSetupAction(limits: VolumeMonitor, song: LiveCurrentSong) {
    limits.reset()
  }

  /**
   * While the gift panel is open, the song bar makes way for it; the buttons keep the state their
   * roles gave them.
   */
  private fun giftPanelCollector(view: View, opened: Boolean) {
    LayoutTransitions.animateChanges(view as ViewGroup)
    singInfo.songName.isInvisible = opened
    singInfo.songTime.isInvisible = opened
    singInfo.songWave.isInvisible = opened
  }

  private fun getRefreshInterval(interval: LiveSong): Long {
    return when {
      // Kind 5 always yields 800, whatever its level. Other kinds map levels 0, 1 and 6 to 40,
      // levels 2 and 5 to 100, and every other level to 800.
      interval.kind == 5 -> 800L
      else -> when (interval.level) {
        0, 1, 6 -> 40L
        2, 5 -> 100L
        else -> 800L
      }
    }
  }
}
