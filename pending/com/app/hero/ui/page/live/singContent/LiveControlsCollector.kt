package com.app.hero.ui.page.live.singContent

import androidx.fragment.app.DialogFragment
import bottomsheet.LiveEvent
import com.app.hero.ui.R
import com.app.hero.ui.page.live.singContent.AbstractLiveSingFragment.ControlButton
import com.app.hero.ui.page.live.utils.ConnectRole
import com.app.hero.ui.page.live.utils.LmState

// Updates the link-microphone control buttons for the current connection role.
internal class LiveControlsCollector(
    private val fragment: AbstractLiveSingFragment
) {
    /**
     * Sets the control buttons for the current role; the refresh check at the end runs for every
     * role.
     */
    suspend fun collect(state: LmState) {
        when (state.role) {
            ConnectRole.None,
            ConnectRole.Requester -> {
                // If no fragment has this tag, or it is not an DialogFragment, the call below is skipped.
                val dialog = fragment.childFragmentManager.findFragmentByTag(
                    "AlertDialog") as? DialogFragment
                dialog?.dismiss()

                fragment.viewModel.dispatch(LiveEvent.CloseEvent)

                // Neither None nor Requester shows any of the three buttons.
                fragment.hideButtonFor(fragment.controlsBinding.button1)
                fragment.hideButtonFor(fragment.controlsBinding.button2)
                fragment.hideButtonFor(fragment.controlsBinding.button3)
            }
            ConnectRole.Initiator -> {
                fragment.showButtonFor(
                    fragment.controlsBinding.button3,
                    ControlButton.Lm
                )
                // The lm_on tag and the ON/OFF suffix both follow isOn.
                fragment.controlsBinding.button3.setTag(R.id.lm_on, state.isOn)
                fragment.controlsBinding.button3.text =
                    "${fragment.getString(R.string.live_room_link_microphone)}${if (state.isOn) " ON" else " OFF"}"
            }
            ConnectRole.Participator -> {
                fragment.showButtonFor(
                    fragment.controlsBinding.button1,
                    ControlButton.Tuning
                )
                fragment.showButtonFor(
                    fragment.controlsBinding.button2,
                    ControlButton.LmExit
                )
                fragment.showButtonFor(
                    fragment.controlsBinding.button3,
                    ControlButton.LmMic
                )
                fragment.controlsBinding.button3.setTag(
                    R.id.lm_mute, state.isMuted()
                )
                fragment.controlsBinding.button3.setTag(
                    R.id.lm_all_mute, state.isAllMute
                )
                // The suffix is the inverse of the mute flag: muted shows " OFF", unmuted shows "
                // ON".
                fragment.controlsBinding.button3.text =
                    "${fragment.getString(R.string.live_room_microphone)}${if (state.isMuted()) " OFF" else " ON" }"
            }
        }

        // Runs after the role branch, whatever the role, whenever isOn is false.
        if (!state.isOn) {
            fragment.viewModel.dispatch(LiveEvent.RefreshEvent)
        }
    }
}
