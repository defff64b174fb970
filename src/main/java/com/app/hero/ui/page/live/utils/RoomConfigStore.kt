package com.app.hero.ui.page.live.utils

import com.app.hero.ui.page.live.LiveInfo
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/** The settings of the room being joined, as its info last gave them. */
class RoomConfigStore {
    private val state = MutableStateFlow(LiveInfo())

    val settings: StateFlow<LiveInfo> get() = state.asStateFlow()

    fun update(value: LiveInfo) {
        state.value = value
    }
}

/** The room's settings: the room info itself. */
fun LiveInfo.settings(): LiveInfo = this
