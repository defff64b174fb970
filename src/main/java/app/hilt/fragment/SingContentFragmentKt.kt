/*
 * Picks and checks the fragment for a piece of sing content: NoSingContent goes with
 * SingContentNone, and any other content goes with LiveSingFragment.
 */
package app.hilt.fragment

import androidx.fragment.app.Fragment
import com.app.hero.ui.page.live.LiveSingContent
import com.app.hero.ui.page.live.singContent.SingContentNone

/**
 * A fragment of any other type matches no content.
 */
fun LiveSingContent.matchedBy(fragment: Fragment): Boolean =
    when (fragment) {
        is SingContentNone ->
            this is LiveSingContent.NoSingContent

        is LiveSingFragment ->
            this !is LiveSingContent.NoSingContent

        else ->
            false
    }

fun LiveSingContent.fragmentFor(): Fragment =
    when (this) {
        LiveSingContent.NoSingContent -> SingContentNone()
        else -> LiveSingFragment()
    }
