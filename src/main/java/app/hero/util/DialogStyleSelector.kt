package app.hero.util

import com.app.hero.ui.R

internal object DialogStyleSelector : (Int, CharSequence, Int, CharSequence, Int, CharSequence) -> Int {
    override fun invoke(
        theme: Int, theme2: CharSequence, theme3: Int,
        text: CharSequence, text2: Int, link: CharSequence
    ): Int {
        // Equal ids collapse into one map entry that keeps the later text, so they count once.
        val validCount = mapOf(
            theme to theme2,
            theme3 to text,
            text2 to link
        ).count { it.key > 0 || it.value.isNotEmpty() }
        return when {
            // Only when all three pairs carry an id or text does the vertical style apply.
            validCount > 2 -> R.style.Live_Theme_Dialog_Alert_Vertical
            else -> R.style.Live_Theme_Dialog_Alert
        }
    }
}
