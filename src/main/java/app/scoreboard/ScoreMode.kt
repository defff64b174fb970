package app.scoreboard

import androidx.annotation.StringRes
import com.app.hero.ui.R

/**
 * When the scoreboard counts gifts: always, or only for users on the mic. The ordinal travels in
 * the room message ("d"), so the order is fixed; an unknown ordinal falls back to Always.
 */
enum class ScoreMode {
    Always,
    MicOn;

    /** The tips text that explains this mode. */
    @StringRes
    fun describe(): Int = when (this) {
        Always -> R.string.scoreboard_mode_always_tips
        MicOn -> R.string.scoreboard_mode_mic_on_tips
    }
}
