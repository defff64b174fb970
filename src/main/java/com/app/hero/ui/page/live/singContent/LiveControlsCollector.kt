/*
 * Turns one LmState into visible control buttons on the fragment, with their tags, labels and
 * view-model events. The connection role picks the buttons. After the role branch, a RefreshEvent
 * is sent whenever the link is off.
 */
package com.app.hero.ui.page.live.singContent

import androidx.fragment.app.DialogFragment
import app.bottomsheet.LiveEvent
import com.app.hero.ui.R
import com.app.hero.ui.page.live.singContent.AbstractLiveSingFragment.ControlButton
import com.app.hero.ui.page.live.utils.ConnectRole
import com.app.hero.ui.page.live.utils.LmState

// Updates the link-microphone control buttons for the current connection role.
internal class LiveControlsCollector(
    private val fragment: AbstractLiveSingFragment
) {
    suspend fun collect(state: LmState) {
        when (state.lmRole) {
            // For these roles the alert dialog is dismissed, a CloseEvent is sent and buttons two
            // to four are hidden.
            ConnectRole.None,
            ConnectRole.Requester -> {
                // If no fragment has this tag, or it is not an DialogFragment, the call below is skipped.
                val dialog = fragment.childFragmentManager.findFragmentByTag(
                    "AlertDialog") as? DialogFragment
                dialog?.dismiss()

                fragment.viewModel.handleIntent(LiveEvent.CloseEvent)

                fragment.hideButtonFor(fragment.controlsBinding.secondButton)
                fragment.hideButtonFor(fragment.controlsBinding.thirdButton)
                fragment.hideButtonFor(fragment.controlsBinding.fourthButton)
            }
            // Only the fourth button changes here; the second and third stay as they were.
            ConnectRole.Initiator -> {
                fragment.showButtonFor(
                    fragment.controlsBinding.fourthButton,
                    ControlButton.Lm
                )
                // The lm_on tag and the ON/OFF suffix both follow lmOn.
                fragment.controlsBinding.fourthButton.setTag(R.id.lm_on, state.lmOn)
                // With lmOn true the label ends in " ON", otherwise in " OFF".
                fragment.controlsBinding.fourthButton.text =
                    "${fragment.getString(R.string.live_room_link_microphone)}${if (state.lmOn) " ON" else " OFF"}"
            }
            // Participator shows all three buttons: tuning, exit and microphone.
            ConnectRole.Participator -> {
                fragment.showButtonFor(
                    fragment.controlsBinding.secondButton,
                    ControlButton.Tuning
                )
                fragment.showButtonFor(
                    fragment.controlsBinding.thirdButton,
                    ControlButton.LmExit
                )
                fragment.showButtonFor(
                    fragment.controlsBinding.fourthButton,
                    ControlButton.LmMic
                )
                // The mute and all-mute tags are set on the same fourth button.
                fragment.controlsBinding.fourthButton.setTag(
                    R.id.lm_mute, state.isMuted()
                )
                fragment.controlsBinding.fourthButton.setTag(
                    R.id.lm_all_mute, state.lmAllMute
                )
                // The suffix inverts the mute flag: isMuted() true shows " OFF", false shows "
                // ON".
                fragment.controlsBinding.fourthButton.text =
                    "${fragment.getString(R.string.live_room_microphone)}${if (state.isMuted()) " OFF" else " ON" }"
            }
        }

        // Runs after the role branch, whatever the role, whenever lmOn is false.
        if (!state.lmOn) {
            // With the None role and lmOn false, both CloseEvent and RefreshEvent are sent, in
            // that order.
            fragment.viewModel.handleIntent(LiveEvent.RefreshEvent)
        }
    }
}
