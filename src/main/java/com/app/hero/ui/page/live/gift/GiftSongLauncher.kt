/*
 * Works as a no-argument callback that runs sendHonor for the given song and gift inside
 * model.launch rather than in the caller.
 */
package com.app.hero.ui.page.live.gift

import app.gift.GiftInfo
import com.app.hero.model.LiveSong
import com.app.hero.ui.page.live.LiveInfo

class GiftSongLauncher(
    private val model: LiveGiftViewModel,
    private val info: LiveInfo,
    private val gift: GiftInfo,
    private val song: LiveSong
) : () -> Unit {
    override fun invoke() {
        model.launch {
            model.sendHonor(info, gift, song)
        }
    }
}
