/*
 * Re-declares SongItem's default isAvailable so implementers inherit it unchanged.
 */
package com.app.hero.model

interface LVSongInfo : SongItem {
    override val isAvailable: Boolean get() = super.isAvailable
}
