/*
 * After a favorite toggle, writes the new flag into the room state (1 when collected, 0 otherwise)
 * and sends the matching success message.
 */
package com.app.hero.ui.page.live.bottomsheet

import com.app.hero.model.ApiResponse
import com.app.hero.ui.R

internal suspend fun collectionStateUpdater(
    model: LiveBottomSheetViewModel,
    collect: Boolean,
    response: ApiResponse
) {
    model.okeLive.setLiveInfo(
        model.roomState.copy(_favorite = if (collect) 1 else 0)
    )
    val s: String =
        if (collect) model.getString2(R.string.live_room_colection_room_suc)
        else model.getString2(R.string.live_room_cancel_colection_room_suc)
    model.suspendSendText(s)
}
