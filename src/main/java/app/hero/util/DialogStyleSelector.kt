package app.hero.util

import com.app.hero.ui.R

internal object DialogStyleSelector : (Int, CharSequence, Int, CharSequence, Int, CharSequence) -> Int {
    override fun invoke(
        theme: Int, theme2: CharSequence, theme3: Int,
        text: CharSequence, text2: Int, link: CharSequence
    ): Int {
        // Each id and text pair counts on its own, even when ids are equal.
        val validCount = listOf(
            theme to theme2,
            theme3 to text,
            text2 to link
        ).count { it.first > 0 || it.second.isNotEmpty() }
        return when {
            // Only when all three pairs carry an id or text does the vertical style apply.
            validCount > 2 -> R.style.Live_Theme_Dialog_Alert_Vertical
            else -> R.style.Live_Theme_Dialog_Alert
        }
    }
}
