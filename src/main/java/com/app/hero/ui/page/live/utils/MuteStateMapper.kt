package com.app.hero.ui.page.live.utils

/**
 * Converts between mute state strings and boolean mute states.
 */
object MuteStateMapper {

    /**
     * Parses a mute state string.
     *
     * @param mute The mute state string ("MUTE_ON" or "MUTE_OFF").
     * @return A [Boolean] value representing the mute state:
     *         - `true` for "MUTE_ON"
     *         - `false` for "MUTE_OFF"
     *         - `null` for anything else
     */
    fun parseMute(mute: String?): Boolean? {
        // The match is exact and case-sensitive, so "mute_on" or null gives null.
        return when (mute) {
            "MUTE_ON" -> true
            "MUTE_OFF" -> false
            else -> null
        }
    }

    /**
     * This is the inverse of parseMute, so parseMute(formatMute(x)) returns x.
     */
    fun formatMute(mute: Boolean): String {
        return if (mute) {
            "MUTE_ON"
        } else {
            "MUTE_OFF"
        }
    }
}
