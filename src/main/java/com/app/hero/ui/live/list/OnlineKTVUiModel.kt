/*
 * Sealed row types: KtvNote items, a RoomItem-delegating room carrying a flag, or Empty.
 */
package com.app.hero.ui.live.list

import app.ktv.KtvNote

sealed interface OnlineKTVUiModel {

    data class SmartItems(val items: List<KtvNote>) : OnlineKTVUiModel

    data class Room(private val item: RoomItem, val flag: Int) : OnlineKTVUiModel, RoomItem by item

    object Empty : OnlineKTVUiModel

}
