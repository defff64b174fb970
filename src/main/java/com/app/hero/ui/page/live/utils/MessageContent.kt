package com.app.hero.ui.page.live.utils

import com.app.hero.model.ModelMarker

/** Content that a room message carries beside its text, handed on through the room's event flow. */
sealed interface MessageContent : ModelMarker {

    /** A notice that opens a page: shown only with both a title and a URL. */
    data class Notice(
        val title: String = "",
        val url: String = "",
    ) : MessageContent
}

/**
 * A screen effect: type 1 has a resource at [url] that is applied before it plays, type 2 opens
 * a full web view, which in [mode] 3 waits while a recording is open.
 */
data class EffectContent(
    val type: Int = 0,
    val url: String = "",
    val mode: Int = 0,
) : MessageContent

/** A plain text tip of the room. */
data class TextTip(val text: String) : ModelMarker
