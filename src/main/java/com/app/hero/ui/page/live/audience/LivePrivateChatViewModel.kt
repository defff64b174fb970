/*
 * Builds the private-chat screen state from navigation arguments and keeps it up to date. The init
 * block fills the StateFlow from SavedStateHandle. When any argument is missing, it fetches fuller
 * user details in the background. It also streams the peer's following flag into the online field
 * and starts the chat manager in viewModelScope for this user id. onCleared releases the SDK
 * before the base cleanup runs.
 */
package com.app.hero.ui.page.live.audience

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import com.app.hero.model.SimpleUserInfo
import com.app.hero.ui.page.live.utils.LiveRoomSdk
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.update
import app.live2.LiveRoomManager
import app.flow2.SimpleViewModel
import app.flow2.launchTask

class LivePrivateChatViewModel(
    savedStateHandle: SavedStateHandle,
    private val okeLive: LiveRoomSdk,
) : SimpleViewModel<LivePrivateChatViewState>() {

    private val state: MutableStateFlow<LivePrivateChatViewState>

    init {
        // A missing id becomes "0", which still parses to 0 and is queried. A missing level
        // becomes 0, which triggers the fetch.
        val userId: String = savedStateHandle.get<String>("recUserId") ?: "0"
        val userName: String = savedStateHandle.get<String>("recUserName").orEmpty()
        val userAvatar: String = savedStateHandle.get<String>("recUserHeadUrl").orEmpty()
        val userLevel: Int = savedStateHandle.get<Int>("recUserLv") ?: 0
        state = MutableStateFlow(
            LivePrivateChatViewState(
                chatUser = SimpleUserInfo(userId, userName, userAvatar),
                userLevel = userLevel,
            )
        )
        // Load the missing user details when the arguments are incomplete
        if (userName.isEmpty() || userAvatar.isEmpty() || userLevel <= 0) {
            launchTask {
                runSafely {
                    // A non-numeric id or a null lookup ends the task without changing the state.
                    // A fetched user replaces chatUser, and its level2 becomes userLevel.
                    val userId = userId.toLongOrNull() ?: return@runSafely
                    val user = okeLive.getSongDetail(userId) ?: return@runSafely
                    createViewState().update { old ->
                        old.copy(chatUser = user, userLevel = user.level2)
                    }
                }
            }
        }
        launchTask {
            // Each value emitted for this userId overwrites the online flag.
            okeLive.observeFollowing(userId).collectLatest { following ->
                createViewState().update { old ->
                    old.copy(online = following)
                }
            }
        }
        // 聊天
        LiveRoomManager.getInstance().runInScope(viewModelScope, userId)
    }

    override fun createViewState(): MutableStateFlow<LivePrivateChatViewState> = state

    override fun onCleared() {
        okeLive.release()
        super.onCleared()
    }

}
