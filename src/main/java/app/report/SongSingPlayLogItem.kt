/*
 * Describes one song-related user action as a serializable record: which song or recording, what
 * was done, from which page, how long the song and the singing ran, and when, in which time zone,
 * by which user and in which room it happened. Callers build it with defaults, fill fields in
 * through the setters, then read them back one by one or flatten them with toLogString. The
 * timestamp, time zone and user id are taken when the object is constructed and have no setters,
 * so they reflect construction time rather than when the setters run.
 */
package app.report

import app.download2.AccountDbManager
import java.io.Serializable
import java.util.TimeZone

/**
 * The ids default to "-100" and the durations to 0.0 until set. The timestamp defaults to the
 * wall-clock milliseconds at construction, and the zone defaults to the id of the device's default
 * TimeZone at that moment.
 */
class SongSingPlayLogItem(
    private var songId: String = "-100",       ///< 歌曲ID
    private var recordId: String = "-100",     ///<  作品ID
    private var optionType: OptionType = OptionType.NONE, ///< 操作类型
    private var songType: Int = 0,             ///< 歌曲类型
    private var eventIn: PageSource = PageSource.NONE,     ///< 入口标识
    private var songTime: Double = 0.0,        ///< 总时长
    private var singTime: Double = 0.0,        ///< 演唱总时长
    private var eventDateInterval: Long = System.currentTimeMillis(),  ///< 操作时间戳(毫秒)
    private var eventDateZone: String = TimeZone.getDefault().id, ///< 时区
    private var userId: String = AccountDbManager.getInstance().loginUserIdOrDefault, ///< 用户id ("0" for a guest: the upload sends it as a number)
    private var roomId: String = "0"   ///< 房间ID
) : Serializable {
    fun getEventDateInterval(): Long {
        return eventDateInterval
    }

    fun getEventDateZone(): String {
        return eventDateZone
    }

    fun getEventIn(): PageSource {
        return eventIn
    }

    fun getOptionType(): OptionType {
        return optionType
    }

    fun getRecordId(): String {
        return recordId
    }

    fun getRoomId(): String {
        return roomId
    }

    fun getSingTime(): Double {
        return singTime
    }

    fun getSongId(): String {
        return songId
    }

    fun getSongTime(): Double {
        return songTime
    }

    fun getSongType(): Int {
        return songType
    }

    fun getUserId(): String {
        return userId
    }

    /**
     * Writes both enums as their numeric codes rather than their names, so an item with SINGEND
     * from HOME gives optionType:3 and eventIn:3. roomId is left out of this string.
     */
    fun toLogString(): String {
        return "songId:${songId} recordId:${recordId} userId:${userId} eventDateInterval:${eventDateInterval} eventDateZone:${eventDateZone} optionType:${optionType.getCode()} songType:${songType} eventIn:${eventIn.getCode()} songTime:${songTime} singTime:${singTime}"
    }

    fun setEventIn(eventIn: PageSource) {
        this.eventIn = eventIn
    }

    fun setOptionType(optionType: OptionType) {
        this.optionType = optionType
    }

    fun setRecordId(recordId: String) {
        this.recordId = recordId
    }

    fun setRoomId(roomId: String) {
        this.roomId = roomId
    }

    fun setSingTime(singTime: Double) {
        this.singTime = singTime
    }

    fun setSongId(songId: String) {
        this.songId = songId
    }

    fun setSongTime(songTime: Double) {
        this.songTime = songTime
    }

    fun setSongType(songType: Int) {
        this.songType = songType
    }

    /**
     * Compares all eleven fields, including the timestamp, so two items built a millisecond apart
     * are unequal even when the song and the action match.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SongSingPlayLogItem) return false

        if (songId != other.songId) return false
        if (recordId != other.recordId) return false
        if (optionType != other.optionType) return false
        if (songType != other.songType) return false
        if (eventIn != other.eventIn) return false
        // Doubles are compared with compareTo rather than ==, which treats NaN as equal to itself
        // and tells 0.0 apart from -0.0.
        if (songTime.compareTo(other.songTime) != 0) return false
        if (singTime.compareTo(other.singTime) != 0) return false
        if (eventDateInterval != other.eventDateInterval) return false
        if (eventDateZone != other.eventDateZone) return false
        if (userId != other.userId) return false
        if (roomId != other.roomId) return false

        return true
    }

    /**
     * Folds the fields in the same order as equals, using the usual 31 multiplier, and lets the
     * Int wrap on overflow. Double.hashCode works from the bit pattern, so it agrees with the
     * compareTo checks in equals.
     */
    override fun hashCode(): Int {
        var result = songId.hashCode()
        result = 31 * result + recordId.hashCode()
        result = 31 * result + optionType.hashCode()
        result = 31 * result + songType
        result = 31 * result + eventIn.hashCode()
        result = 31 * result + songTime.hashCode()
        result = 31 * result + singTime.hashCode()
        result = 31 * result + eventDateInterval.hashCode()
        result = 31 * result + eventDateZone.hashCode()
        result = 31 * result + userId.hashCode()
        result = 31 * result + roomId.hashCode()
        return result
    }

    /**
     * Unlike toLogString, this prints enum names such as SINGSTART and includes roomId.
     */
    override fun toString(): String {
        return "SongSingPlayLogItem(songId=$songId, recordId=$recordId, optionType=$optionType, songType=$songType, eventIn=$eventIn, songTime=$songTime, singTime=$singTime, eventDateInterval=$eventDateInterval, eventDateZone=$eventDateZone, userId=$userId, roomId=$roomId)"
    }
}
