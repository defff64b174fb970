package com.app.hero.model

interface SongItem : SongEntity, SongInfo {
    /**
     * Passes isAvailable through to the inherited default without changing it.
     */
    override val isAvailable: Boolean get() = super.isAvailable
}
