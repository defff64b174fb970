package com.app.hero.ui.page.live.compere

import com.app.hero.ui.page.live.utils.LiveRoomApi2
import app.hilt.CompereIntent
import app.hilt.CompereState
import kotlinx.coroutines.flow.MutableStateFlow
import app.live2.LiveRoomManager
import app.flow2.ParameterizedViewModel
import viewmodel.launchInScope

class CompereViewModel(private val okeLive: LiveRoomApi2) : ParameterizedViewModel<CompereState, CompereIntent>() {
    /**
     * The initial state holds a snapshot of okeLive.roomState() taken once at construction; later
     * room changes do not reach it through this line.
     */
    private val uiState5 = MutableStateFlow(CompereState(okeLive.roomState()))
    override fun createViewState(): MutableStateFlow<CompereState> {
        return uiState5
    }

    override fun onCleared() {
        okeLive.release()
        super.onCleared()
    }

    fun dispatchIntent(intent: CompereIntent) {
        when (intent) {
            CompereIntent.Init -> onInit()
            is CompereIntent.SendAnt -> sendAnt(intent.antId)
            CompereIntent.LoadMore -> onLoadMore()
            CompereIntent.Reconnect -> reconnect()
            CompereIntent.Start -> onStart()
            CompereIntent.Refresh -> onRefresh()
            is CompereIntent.Select -> selectItem(intent.id)
        }
    }

    private fun selectItem(id: String) {
        okeLive.selectItem(id)
    }

    private fun onRefresh() {
        launchInScope {
            okeLive.refresh()
        }
    }

    private fun onLoadMore() {
        launchInScope {
            okeLive.loadMore()
        }
    }

    /**
     * Unlike refresh, load, start and init, reconnect and selectItem call okeLive directly instead
     * of launching a coroutine.
     */
    private fun reconnect() {
        okeLive.reconnect()
    }

    private fun onStart() {
        launchInScope {
            okeLive.startRoom()
        }
    }

    private fun onInit() {
        launchInScope {
            okeLive.initRoom()
        }
    }

    private fun sendAnt(antId: Int) {
        // The presenter effect plays before the message is sent, in the same coroutine, so a
        // failing sendAntMessage leaves the effect already shown.
        launchInScope {
            LiveRoomManager.getInstance().playPresenterEffect(antId)
            okeLive.sendAntMessage(antId)
        }
    }
}
