/*
 * Audience activity base that, after super.onCreate, feeds each emitted private chat view state
 * into the abstract onChatUserUpdated hook and also passes the same view model to collectUiState.
 */
package com.app.hero.ui.page.live.audience

import android.os.Bundle
import androidx.activity.viewModels
import androidx.lifecycle.Lifecycle
import com.app.hero.ui.page.live.collectUiState
import kotlinx.coroutines.flow.collectLatest
import app.crypto.launchRepeatOnLifecycle

abstract class LivePrivateChatActivityBase : AudienceActivityBase() {

    private val viewModel by viewModels<LivePrivateChatViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        launchRepeatOnLifecycle(Lifecycle.State.STARTED) {
            // collectLatest cancels a still-running handler when a newer state arrives, so
            // subclasses act on the freshest chat user.
            viewModel.viewStateFlow.collectLatest { state ->
                onChatUserUpdated(
                    isOnline = state.online,
                    userName = state.chatUser.userName,
                    userAvatar = state.chatUser.userAvatar,
                    userLevel = state.userLevel
                )
            }
        }

        collectUiState(viewModel)
    }

    /**
     * Subclasses receive only the unpacked state fields, never the state object itself.
     */
    protected abstract fun onChatUserUpdated(
        isOnline: Boolean,
        userName:String,
        userAvatar:String,
        userLevel:Int,
    )

}
