/*
 * Delegates all ExtendedSong members to the wrapped data but always reports enabled.
 */
package com.app.hero.ui.page.live.utils

import com.app.hero.model.ExtendedSong

data class IncompleteLiveUser(private val data: ExtendedSong) : ExtendedSong by data {
    override val isEnabled: Boolean
        get() = true
}
