/*
 * Merges two records into one object that implements both LiveSong and ExtendedSong by forwarding
 * each property. Song data, the user id and the base fields come from song. The extended fields
 * come from user, except that the avatar and the name use user's value only when it is not blank.
 * Equality, hashing and toString cover both wrapped objects and the three extra fields, so two
 * wrappers are equal only when all five parts are equal.
 */
package com.app.hero.ui.page.live.audience

import com.app.hero.model.ExtendedSong
import com.app.hero.model.HostRole
import com.app.hero.model.LiveSong
import com.app.hero.model.SingMode
import app.model6.ImageConfig

class LiveUserSong(
    private val song: LiveSong,

    private val user: ExtendedSong,

    val isOffline: Boolean,
    val priorityCount: Int,
    val index: Int,

    ) : LiveSong, ExtendedSong {
    override val name: String
        get() = song.name
    override val avatar: String
        get() = song.avatar
    override val micType: HostRole
        get() = song.micType
    override val uid: Long
        get() = song.uid
    override val songId: Int
        get() = song.songId
    override val songName: String
        get() = song.songName
    override val singerName: String
        get() = song.singerName
    override val songType: Int
        get() = song.songType
    override val coverUrl: String
        get() = song.coverUrl
    override val speechP: String?
        get() = song.speechP
    override val description: String?
        get() = song.description
    override val level: Int
        get() = song.level
    /**
     * Forwarded to song, so a null result comes from song.
     */
    override fun toPayInfo(): ImageConfig? = song.toPayInfo()
    override val backupFlag: Int
        get() = song.backupFlag
    override val timestamp: Long
        get() = song.timestamp
    override val kind: Int
        get() = song.kind
    override val count: Int?
        get() = song.count
    override val title: String
        get() = song.title
    override val title2: String
        get() = song.title2
    override val name2: String?
        get() = song.name2
    override val singType: SingMode
        get() = song.singType
    override val kind2: Int
        get() = song.kind2
    override val isOrgSongOpen: Boolean
        get() = song.isOrgSongOpen
    override val ratio: Float
        get() = song.ratio
    override val flagged: Boolean?
        get() = song.flagged
    override val score: Float
        get() = song.score
    override val isOnline: Boolean
        get() = song.isOnline
    /**
     * Blank includes whitespace-only. For example, a user avatar of "  " with a song avatar of
     * "a.png" gives "a.png".
     */
    override val userAvatar: String
        get() = user.userAvatar.ifBlank { song.userAvatar }
    override val userName: String
        get() = user.userName.ifBlank { song.userName }
    /**
     * Always taken from song, even though the name and avatar prefer user.
     */
    override val userId: String
        get() = song.userId
    override val hint: String?
        get() = user.hint
    override val firstCount: Int
        get() = user.firstCount
    override val secondCount: Int
        get() = user.secondCount
    override val rank: Int
        get() = user.rank
    override val label: String?
        get() = user.label
    override val name3: String?
        get() = user.name3
    override val subtitle: String?
        get() = user.subtitle
    override val status: Int?
        get() = user.status
    override val isEnabled: Boolean
        get() = user.isEnabled
    override val text: String?
        get() = user.text
    override val decorData: String?
        get() = user.decorData
    override val decorType: Int?
        get() = user.decorType
    override val title3: String?
        get() = user.title3
    override val level2: Int
        get() = user.level2

    /**
     * Compares the wrapped objects with their own equals, so the result depends on how LiveSong
     * and ExtendedSong define equality.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LiveUserSong) return false
        if (song != other.song) return false
        if (user != other.user) return false
        if (isOffline != other.isOffline) return false
        if (priorityCount != other.priorityCount) return false
        if (index != other.index) return false

        return true
    }

    /**
     * Folds the same five parts that equals checks, with multiplier 31, so equal wrappers hash
     * equally. isOffline adds 1 or 0.
     */
    override fun hashCode(): Int {
        var result = song.hashCode()
        result = 31 * result + user.hashCode()
        result = 31 * result + (if (isOffline) 1 else 0)
        result = 31 * result + priorityCount
        result = 31 * result + index
        return result
    }

    override fun toString(): String {
        return "LiveUserSong(song=$song, user=$user, isOffline=$isOffline, priorityCount=$priorityCount, index=$index)"
    }
}
