/*
 * Defines the analytics contract. Callers pick a TrackEvent and may fill in parameters through an
 * EventBuilder receiver block whose keys are EventParam values. Implementations supply track, and
 * logEvent is the shortcut that passes the default empty block.
 */
package app.factory

interface AnalyticsEvent {

    /**
     * When the block is omitted, the default lambda adds nothing, and each implementation decides
     * whether the block runs at all.
     */
    fun track(event: TrackEvent, block: EventBuilder.() -> Unit = {})

    /** An event that carries no parameters. */
    fun logEvent(event: TrackEvent) = track(event)

    /**
     * 事件追踪参数
     */
    enum class EventParam(private val key: String) {
        METHOD("method"),
        ROOM_ID("room_id"),
        SONG_ID("song_id"),
        USER_ID("user_id"),
        SCREEN_CLASS("screen_class"),
        SCREEN_NAME("screen_name"),
        ITEM_ID("item_id"),
        ITEM_COUNT("item_count"),
        VALUE("value"),
        SOURCE("source");
    }

    /**
     * 事件追踪
     */
    sealed class TrackEvent(private val name: String) {
        object LiveConnect : TrackEvent("live_connect")
        object LiveDisconnect : TrackEvent("live_disconnect")
        object LiveEnterRoom : TrackEvent("live_enter_room")
        object LiveLeaveRoom : TrackEvent("live_leave_room")
        object LiveAddSong : TrackEvent("live_add_song")
        object LiveStartSing : TrackEvent("live_start_sing")
        object LiveSendGift : TrackEvent("live_send_gift")
        object PrivateRoomEnter : TrackEvent("prvt_room_enter")
        object PrivateRoomSongAdd : TrackEvent("prvt_room_song_add")
        object PrivateRoomSongTuning : TrackEvent("prvt_room_song_tuning")
        object PrivateRoomNaviSong : TrackEvent("prvt_room_navi_song")
        object PrivateRoomSendGift : TrackEvent("prvt_room_send_gift")
        /** A live room was opened without a room id (-1). */
        object InvalidRoom : TrackEvent("live_invalid_room")
    }
}
