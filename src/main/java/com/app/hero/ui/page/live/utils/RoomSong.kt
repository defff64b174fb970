/*
 * Holds one song in a live room's queue along with the user who ordered it. It is either read from
 * JSON under the SerializedName keys or built from a SongItem and an ExtendedSong by the secondary
 * constructor. The private fields are exposed through LiveSong's generic property names, and the
 * getters use the same mapping the constructor reads: item.name becomes id and comes back as name,
 * item.avatar becomes songName and comes back as avatar. Identity rests on iid alone.
 */
package com.app.hero.ui.page.live.utils

import app.model6.ImageConfig
import com.app.hero.model.ExtendedSong
import com.app.hero.model.HostRole
import com.app.hero.model.LiveSong
import com.app.hero.model.SingMode
import com.app.hero.model.SongItem
import com.app.hero.model.SongLive
import com.google.gson.annotations.SerializedName

data class RoomSong(
    @Transient
    private val iid: Long = 0L,
    @Transient
    override val uid: Long = 0,
    @SerializedName("song_id")
    private val id: String = "0",
    @SerializedName("songName")
    override val songName: String = "",
    @SerializedName("singer")
    private val songArtist: String = "",
    @SerializedName("liveUserSex")
    private val userGender: Int = 0,
    @SerializedName("liveUserName")
    override val userName: String = "",
    @SerializedName("liveUserIcon")
    override val userAvatar: String = "",
    @SerializedName("liveUserklv")
    private val userLevel: Int = 1,
    @SerializedName("songLrcType")
    private val lrcType: Int = 4,
    @SerializedName("queueSingType")
    override val micType: HostRole = HostRole.Normal,
    @SerializedName("songSingType")
    override val singType: SingMode = SingMode.Normal,
    @SerializedName("songTime")
    private val songTime: Float = 0f,
    @SerializedName("songSourceType")
    override val songType: Int = 0,
    private val timeDifference: Float? = null,
    private val videoIdStr: String? = null,
    private val isBackUpsSong: Int? = null,
    @SerializedName("songTrackType")
    val songChannelType: Int? = null,
    private val fashionShowImageUrl: String? = null,
    private val fashionShowBgUrl: String? = null,
    private val fashionShowBgPlayId: Int? = null,
    private val fashionShowBgIsCoverShow: Boolean? = null,
    @SerializedName("m")
    val songMode: Int? = null,
    val song: String? = null,
    val isLmSong: Int? = null,
    val live:Int?= null,
    override val speechP: String? = null,
    override val isOrgSongOpen:Boolean = false, // 原唱是否开启
    // The room's flag that a video song is never started at the listener's current second: the
    // video plays from the sing start on its own, without following the stream. Off unless the
    // server sends it.
    val no_sec_start: Boolean = false,
) : LiveSong {
    // rank carries the user's gender value from liveUserSex.
    override val rank: Int
        get() = userGender
    override val name: String
        get() = id
    // The song fields under SongItem's names: the id text as a number (0 when it is not one) and
    // the singer. A room song carries no cover.
    override val songId: Int
        get() = id.toIntOrNull() ?: 0
    override val singerName: String
        get() = songArtist
    override val coverUrl: String
        get() = ""
    // avatar returns the song name and title2 the singer, the same slots the secondary constructor
    // reads from SongItem.
    override val avatar: String
        get() = songName
    override val title2: String
        get() = songArtist
    override val level: Int
        get() = lrcType
    override val ratio: Float
        get() = songTime
    override val kind: Int
        get() = songType
    // score falls back to 0 when timeDifference is absent, as title does to an empty string and
    // backupFlag to 0. The figure-show getters below pass their nulls through.
    override val score: Float
        get() {
            return timeDifference ?: 0f
        }

    // timestamp is iid, the only value equals and hashCode compare.
    override val timestamp: Long
        get() = iid
    override val title: String
        get() = videoIdStr.orEmpty()

    override val backupFlag: Int
        get() = isBackUpsSong ?: 0

    override val name2: String?
        get() = fashionShowImageUrl

    override val description: String?
        get() {
            return fashionShowBgUrl
        }

    override val count: Int?
        get() = fashionShowBgPlayId

    override val flagged: Boolean?
        get() = fashionShowBgIsCoverShow

    // level2 is the user's level, while level above is the lyric type, which defaults to 4.
    override val level2: Int
        get() = userLevel

    // Online only for the special kind (5) with a non-empty title; a null videoIdStr counts as
    // empty.
    override val isOnline: Boolean
        get() = super.isAvailable && title.isNotEmpty()


    fun checkSongMode(): Boolean {
        val mode = songMode
        var isMode = false
        mode?.let { it.toInt()
            return isMode }
        return isMode
    }

    // Builds a queue entry from a picked song and its user. songChannelType, speechP and
    // isOrgSongOpen come only from a SongLive item, so any other item leaves them null or false.
    // iid is not set and stays 0. With no figureShow the image fields are null, but
    // fashionShowBgIsCoverShow becomes false because null == 2 is false. A showType of 2 gives
    // true.
    constructor(
        user: ExtendedSong, item: SongItem,
        singType: SingMode, micType: HostRole,
        songTime: Float, figureShow: ImageConfig?
    ) : this(
        id = item.name,
        songName = item.avatar,
        songArtist = item.title2,
        songType = item.kind,
        songChannelType = (item as? SongLive)?.songChannelType,
        lrcType = item.level,
        userGender = user.rank,
        userName = user.userName,
        userAvatar = user.userAvatar,
        userLevel = user.level2,
        videoIdStr = item.title,
        timeDifference = item.score,
        isBackUpsSong = item.backupFlag,
        micType = micType,
        singType = singType,
        songTime = songTime,
        fashionShowImageUrl = figureShow?.imageUrl,
        fashionShowBgUrl = figureShow?.dynamicImgUrl,
        fashionShowBgPlayId = figureShow?.dynamicImgType,
        fashionShowBgIsCoverShow = figureShow?.showType == 2,
        songMode = 0,
        speechP = (item as? SongLive)?.speechP,
        isOrgSongOpen = (item as? SongLive)?.isOrgSongOpen ?:false
    )

    // Two RoomSongs are equal whenever their iid matches, whatever the song, so two songs both
    // left at iid 0 compare equal. Any other pair falls back to the inherited equals.
    override fun equals(other: Any?): Boolean {
        if (other == null) return false
        if (other is RoomSong && other.timestamp == this.timestamp) {
            return true
        }
        return super.equals(other)
    }

    // Hashes iid only, matching equals so that equal songs share a hash.
    override fun hashCode(): Int {
        return timestamp.hashCode()
    }

}
