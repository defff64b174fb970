package com.app.hero.ui.page.live.singContent

import com.app.hero.ui.R
import app.live.databinding.SongBarBinding

// Shows the given number of seconds as minutes and seconds.
internal class TimeTextUpdater(
    private val songBar: SongBarBinding,
    private val fragment: AbstractLiveSingFragment
) {
    /**
     * 125 seconds shows as 2 and 5. Negative input gives negative parts, e.g. -5 gives 0 and -5.
     */
    suspend operator fun invoke(seconds: Int) {
        songBar.songTime.text = fragment.getString(
            R.string.time_format,
            seconds / 60,
            seconds % 60
        )
        songBar.songTime.isSelected = true
    }
}
