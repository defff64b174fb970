package com.app.hero.ui.page.live.utils

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/** A long room operation's progress (0-100), or the message of its failure. */
data class ProgressState(val progress: Int = 0, val message: String? = null)

/** What the progress dialog hands back. */
sealed interface ProgressAction {
    /** The failure's alert was confirmed. */
    object ErrorConfirmed : ProgressAction

    /** The user stopped the operation. */
    object Cancel : ProgressAction

    /** The dialog's switch was turned on or off. */
    data class Toggle(val on: Boolean) : ProgressAction
}

/**
 * Holds the running operation's progress; null while none runs. Confirming a failure or
 * cancelling ends the operation; the switch's value is kept for the operation to read.
 */
class ProgressController {
    private val stateFlow = MutableStateFlow<ProgressState?>(null)
    val state: StateFlow<ProgressState?> = stateFlow.asStateFlow()

    var toggled: Boolean = false
        private set

    /** Shows progress, or a failure when [message] is given. */
    fun update(progress: Int, message: String? = null) {
        stateFlow.value = ProgressState(progress.coerceIn(0, 100), message)
    }

    fun dispatch(action: ProgressAction) {
        when (action) {
            ProgressAction.ErrorConfirmed, ProgressAction.Cancel -> stateFlow.value = null
            is ProgressAction.Toggle -> toggled = action.on
        }
    }
}
