/*
 * Holds the drawer's page-transition state in a single StateFlow and updates it from incoming
 * events. handleIntent sends each StateChanged event to updateState, which replaces only the
 * transition in a copy of the current state. createViewState returns the same flow instance on
 * every call, so each update reaches existing collectors.
 */
package com.app.hero.ui.page.live.audience

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import app.hero.util.PageTransition
import app.flow2.ParameterizedViewModel

/**
 * @className LiveDrawerViewModel
 */
class LiveDrawerViewModel : ParameterizedViewModel<LiveDrawerViewState, LiveDrawerEvent>() {

    private val state: MutableStateFlow<LiveDrawerViewState> =
        MutableStateFlow(LiveDrawerViewState())

    private fun updateState(state: PageTransition) {
        createViewState().update { old ->
            old.copy(state = state)
        }
    }

    override fun createViewState(): MutableStateFlow<LiveDrawerViewState> = state

    override fun handleIntent(intent: LiveDrawerEvent) {
        when (intent) {
            is LiveDrawerEvent.StateChanged -> updateState(intent.state)
        }
    }

}
