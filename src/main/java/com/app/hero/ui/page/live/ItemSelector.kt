/*
 * Projection that picks the possibly null stage background from a live view state.
 */
package com.app.hero.ui.page.live

object ItemSelector : (LiveViewState) -> RoomStageBG? {
    override fun invoke(it: LiveViewState): RoomStageBG? = it.roomStageBG
}
