/*
 * Turns compere panel intents into calls on the live room SDK for background music, loop mode and
 * the session. The view state is built once from the SDK's background-music state. The SDK is
 * released when the view model is cleared.
 */
package com.app.hero.ui.page.live.compere

import com.app.hero.ui.page.live.utils.LiveRoomSdk
import app.hilt.CompereIntent
import app.hilt.CompereState
import kotlinx.coroutines.flow.MutableStateFlow
import app.live2.LiveRoomManager
import app.flow2.ParameterizedViewModel

class CompereViewModel(private val okeLive: LiveRoomSdk) : ParameterizedViewModel<CompereState, CompereIntent>() {
    /**
     * This is created at construction, so createViewState returns the same instance on every call.
     */
    private val uiState5 = MutableStateFlow(CompereState(okeLive.observeBgMusicState()))
    override fun createViewState(): MutableStateFlow<CompereState> {
        return uiState5
    }

    override fun onCleared() {
        okeLive.release()
        super.onCleared()
    }

    /**
     * Each intent goes to one handler. SelectBgm and RefreshProgress call the SDK directly on the
     * caller's thread, and the rest launch a coroutine.
     */
    fun dispatchIntent(intent: CompereIntent) {
        when (intent) {
            CompereIntent.ReplayClick -> onInit()
            is CompereIntent.SetLoopMode -> sendAnt(intent.id)
            CompereIntent.LoopModeClick -> onLoadMore()
            CompereIntent.MuteClick -> onStart()
            CompereIntent.VolumeClick -> onRefresh()
            CompereIntent.RefreshProgress -> reconnect()
            is CompereIntent.SelectBgm -> selectItem(intent.path)
        }
    }

    private fun selectItem(id: String) {
        okeLive.playBgMusic(id)
    }

    private fun onRefresh() {
        launch {
            okeLive.toggleBgMusic()
        }
    }

    private fun onLoadMore() {
        launch {
            okeLive.switchLoopMode()
        }
    }

    private fun reconnect() {
        okeLive.onPause()
    }

    private fun onStart() {
        launch {
            okeLive.prepareSession()
        }
    }

    private fun onInit() {
        launch {
            okeLive.stopSession()
        }
    }

    private fun sendAnt(antId: Int) {
        launch {
            // The shared room manager plays the presenter effect first, then the ambient tone is
            // played with the same id.
            LiveRoomManager.getInstance().playPresenterEffect(antId)
            okeLive.playAmbientTone(antId)
        }
    }
}
