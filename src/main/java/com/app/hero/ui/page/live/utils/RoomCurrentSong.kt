package com.app.hero.ui.page.live.utils

import com.app.hero.model.ExtendedSong
import com.app.hero.model.LiveSong
import app.karaoke.player.LyricSentence

data class RoomCurrentSong(
    val song: LiveSong,
    private val user: ExtendedSong,

    private val _lrcType: Int,
    override val songs: List<LyricSentence>
) : LiveCurrentSong,
    ExtendedSong by user,
    LiveSong by song {
    /**
     * A null user is replaced by a model built from the song, so the ExtendedSong delegate always
     * exists.
     */
    constructor(
        user: ExtendedSong?,
        song: LiveSong,

        lrcType: Int,
        lyric: List<LyricSentence>
    ) : this(
        song = song,
        user = user ?: toSongModel(song),
        _lrcType = lrcType,
        songs = lyric
    )

    val lrcType: Int
        get() = _lrcType

    /**
     * uid and userId always come from the song, never from the user.
     */
    override val uid
        get() = song.uid

    override val userId
        get() = song.userId

    // Gender and level are the user's, like the avatar and name below.
    override val rank
        get() = user.rank

    override val level2
        get() = user.level2

    // The user's avatar and name are used unless they are blank.
    override val userAvatar: String
        get() = user.userAvatar.ifBlank { song.userAvatar }

    /**
     * Same blank fallback as the avatar; a whitespace-only name counts as blank.
     */
    override val userName: String
        get() = user.userName.ifBlank { song.userName }
}
