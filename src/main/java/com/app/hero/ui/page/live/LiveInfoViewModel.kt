/*
 * Exposes the room SDK's observed state to the UI and releases the SDK when the view model is
 * cleared.
 */
package com.app.hero.ui.page.live

import androidx.lifecycle.ViewModel
import com.app.hero.ui.page.live.utils.LiveRoomSdk

class LiveInfoViewModel(
    private val okeLive: LiveRoomSdk,
) : ViewModel() {

    val uiState = okeLive.observeState()

    override fun onCleared() {
        okeLive.release()
        super.onCleared()
    }
}
