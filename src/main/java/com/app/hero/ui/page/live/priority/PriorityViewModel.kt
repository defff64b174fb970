/*
 * Builds the view state once, for the id read from saved state, with a vote count flow and a paged
 * list from LiveRoomSdk in descending order. The list is cached in viewModelScope, so loaded pages
 * survive a new collector, such as the activity after recreation. UserSelected intents go to
 * bindUser, and the SDK is released when the view model is cleared.
 */
package com.app.hero.ui.page.live.priority

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import com.app.hero.ui.page.live.utils.LiveRoomSdk
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import androidx.paging.cachedIn
import app.flow2.ParameterizedViewModel

@HiltViewModel
class PriorityViewModel @Inject constructor(
    private val okeLive: LiveRoomSdk,
    savedStateHandle: SavedStateHandle
) : ParameterizedViewModel<PriorityViewState, PriorityIntent>() {

    /**
     * If "iid" is missing, the count and list are queried with id 0.
     */
    private val id = savedStateHandle.get<Long>("iid") ?: 0L

    private val _viewState = MutableStateFlow(
        PriorityViewState(
            priorityCount = okeLive.observeSongVotes(id),
            priorityList = okeLive.priorityList(
                id,
                asc = false
            ).cachedIn(viewModelScope),
        )
    )
    override val viewStateFlow: MutableStateFlow<PriorityViewState>
        get() = _viewState

    override fun onCleared() {
        // The SDK is released before the superclass clears.
        okeLive.release()
        super.onCleared()
    }

    override fun handleIntent(intent: PriorityIntent) {
        when (intent) {
            is PriorityIntent.UserSelected -> {
                loadUser(intent.userId)
            }
        }
    }

    private fun loadUser(userId: Long) {
        // viewModelScope is passed in, and it is cancelled when this view model is cleared.
        okeLive.bindUser(viewModelScope, userId)
    }

}
