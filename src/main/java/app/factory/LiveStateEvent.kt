/*
 * Models live-room state changes as a sealed hierarchy, with a type string naming each event that
 * LiveEventTracker sends with the room log. Intermediate sealed classes add field groups in
 * layers: Timed adds inTime and url, SongEvent adds RankedItem, SingEvent adds Scored, and
 * SingEndEvent adds TimestampProvider, Measured and SongInfoProvider. The concrete song classes
 * implement these interfaces by delegating to the LiveSong and LiveLogInfo they receive, so those
 * fields are read from the wrapped objects on each call.
 */
package app.factory

import com.app.hero.model.LiveLogInfo
import com.app.hero.model.LiveSong
import com.app.hero.model.Measured
import com.app.hero.model.RankedItem
import com.app.hero.model.Scored
import com.app.hero.model.SongInfoProvider
import com.app.hero.model.TimestampProvider

sealed class LiveStateEvent(val type: String) {
    /**
     * 带标准字段的事件基类
     */
    sealed class Timed(type: String) : LiveStateEvent(type) {
        /**
         * Abstract so that each data subclass stores its own inTime and url through its
         * constructor.
         */
        abstract val inTime: Long
        abstract val url: String
    }

    /**
     * As data classes, equality, hashCode and copy cover only inTime and url, because type is
     * fixed per class outside the data constructor.
     */
    data class EnterSuccess(
        override val inTime: Long,
        override val url: String
    ) : Timed(type = "onEnterSuccess")

    data class DisConnected(
        override val inTime: Long,
        override val url: String
    ) : Timed(type = "onDisConnected")

    data class EnterTimeOut(
        override val inTime: Long,
        override val url: String
    ) : Timed(type = "onEnterTimeOut")

    /**
     * 带歌曲字段的事件基类
     */
    sealed class SongEvent(type: String) : LiveStateEvent(type), RankedItem

    /**
     * A plain class rather than a data class, so two SongAdd events over the same song are not
     * equal, and its RankedItem values follow the song object.
     */
    class SongAdd(
        song: LiveSong,
    ) : SongEvent(type = "onSongAdd"),
        RankedItem by song

    sealed class SongUserEvent(type: String) : SongEvent(type) {
        abstract val userId: String
    }

    class SongDelete(
        song: LiveSong,
    ) : SongUserEvent(type = "onDeleteSong"),
        RankedItem by song {
        /**
         * A snapshot taken at construction, while the delegated RankedItem members are forwarded
         * to song on every call.
         */
        override val userId: String = song.userId
    }

    class SongMove(
        song: LiveSong,
    ) : SongUserEvent(type = "onMoveSong"),
        RankedItem by song {
        override val userId: String = song.userId
    }

    class SongSpecify(
        song: LiveSong,
    ) : SongEvent(type = "onSpecifySing"),
        RankedItem by song

    class SongSpecifyTimeout(
        song: LiveSong,
    ) : SongEvent(type = "onSpecifySingTiemout"),
        RankedItem by song

    /**
     * 带唱歌字段的事件基类
     */
    sealed class SingEvent(type: String) : SongEvent(type), Scored

    class GiveUpSing(
        song: LiveSong,
        info: LiveLogInfo,
    ) : SingEvent(type = "onGiveupSing"),
        RankedItem by song,
        Scored by info

    /**
     * availMem and totalMem are stored values, unlike the delegated song and info fields.
     */
    class StartSing(
        song: LiveSong,
        info: LiveLogInfo,
        val availMem: Double,  //可用内存
        val totalMem: Double,  //总内存
    ) : SingEvent(type = "onStartSing"),
        RankedItem by song,
        Scored by info {
        /**
         * Property delegation reads song.level (the lyric type) again on each access.
         */
        val songValue: Int by song::level
    }

    /**
     * 带唱完字段的事件基类
     */
    sealed class SingEndEvent(type: String) : SingEvent(type), TimestampProvider, Measured, SongInfoProvider

    /**
     * opUID is nullable, so this event can be built without an operating user id.
     */
    class NextSong(
        song: LiveSong,
        info: LiveLogInfo,
        val opUID: Long?,
    ) : SingEndEvent(type = "onNextSong"),
        RankedItem by song,
        Scored by info,
        TimestampProvider by song,
        Measured by info,
        SongInfoProvider by info

    /**
     * Uses the same delegation as NextSong, without the operator id.
     */
    class StopSing(
        song: LiveSong,
        info: LiveLogInfo,
    ) : SingEndEvent(type = "onStopSing"),
        RankedItem by song,
        Scored by info,
        TimestampProvider by song,
        Measured by info,
        SongInfoProvider by info
}
