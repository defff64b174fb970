package com.app.hero.model

// 直播歌曲
interface LiveSong : TimestampProvider, RankedItem, LVSongInfo, ItemInfo, UserRecord {
    /**
     * A live song record that combines the timestamp, rank and song contracts with mic and sing
     * modes.
     */
    val micType: HostRole
    val singType: SingMode
    override val songId: Int
    override val songName: String
    override val singerName: String
    override val songType: Int
    val speechP: String?
    override val score: Float
    override val timestamp: Long
    override val coverUrl: String
    val isOrgSongOpen: Boolean
    override val isAvailable: Boolean get() = super.isAvailable

    /** A song from the singer's own device (source type 3), with no catalogue entry. */
    val isLocal: Boolean get() = songType == 3
}
