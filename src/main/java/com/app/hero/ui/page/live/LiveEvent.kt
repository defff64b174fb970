/*
 * Lists every event a live-room page can raise: playback and lifecycle signals, chat, following,
 * dialogs, room entry and leaving, and a nested LmEvent branch. Because the interface is sealed, a
 * when over LiveEvent must handle every case or add an else branch.
 */
package com.app.hero.ui.page.live

import com.app.hero.model.SongItem
import com.app.hero.model.UserInfo
import app.gift2.RoomDetail
import bean.RoomSetting

sealed interface LiveEvent {
    object Refresh : LiveEvent
    object RequestShare : LiveEvent
    object Pause : LiveEvent
    object Resume : LiveEvent
    /**
     * As a plain class holding a lambda, equality is by reference, so two separately built
     * SetAction events are never equal.
     */
    class SetAction(val action: () -> Unit) : LiveEvent
    data class LiveInfoUpdated(val info: RoomDetail) : LiveEvent
    class ShowWebView(val showFullWebView: Boolean) : LiveEvent

    class SongSelected(val song: SongItem) : LiveEvent
    data class SendMsg(val msg: String) : LiveEvent
    class FollowUser(val userId: Long) : LiveEvent

    data class TagUser(val info: UserInfo) : LiveEvent

    object Retry : LiveEvent
    object Share : LiveEvent
    object Report : LiveEvent

    object Back : LiveEvent

    object EnterRoom : LiveEvent

    object LeaveRoom : LiveEvent

    data class Reconnect(val roomId: Int) : LiveEvent

    object Stop : LiveEvent

    object Exit : LiveEvent

    /** The owner saved the room's settings; the room info takes them over. */
    class UpdateRoomInfo(val setting: RoomSetting) : LiveEvent

    object AgreeRule : LiveEvent

    object DismissDialog : LiveEvent

    object PasswordVerified : LiveEvent

    object EnterPrivateRoom : LiveEvent

    object CancelPendingJob : LiveEvent

    /**
     * Being sealed and extending LiveEvent, LmEvent lets a handler match all its cases as one
     * group.
     */
    sealed interface LmEvent : LiveEvent

    data class LmSwitch(val lmOn: Boolean) : LmEvent

    object LmStart : LmEvent

    data class LmAccept(val userId: Long) : LmEvent

    data class LmExit(val userId: Long) : LmEvent

    data class LmMute(val allMute: Boolean, val mute : Boolean) : LmEvent

    object LmClose : LmEvent
}
