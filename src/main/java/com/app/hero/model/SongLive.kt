/*
 * Wraps a SongItem with live singing details and forwards every SongItem member to the wrapped
 * song through delegation.
 */
package com.app.hero.model

data class SongLive(
    private val song: SongItem,
    val singType: SingMode,
    val micType: HostRole,
    val duration: Float = 0f,
    val songChannelType: Int? = null,
    val payable: List<Reward> = emptyList(),
    val speechP: String? = null,
    val isOrgSongOpen: Boolean = false,
) : SongItem by song
