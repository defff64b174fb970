/*
 * Combines SongEntity and SongInfo with the core song fields, keeping the inherited isAvailable
 * default.
 */
package com.app.hero.model

interface SongItem : SongEntity, SongInfo {
    val songId: Int
    val songName: String
    val singerName: String
    val songType: Int
    val coverUrl: String

    override val isAvailable: Boolean get() = super.isAvailable
}
