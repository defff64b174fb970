/*
 * Carries a page URL with an optional title and integer flag.
 */
package com.app.hero.ui.page.web

data class WebParam(
    val url: String,
    val title: String = "",
    val flag: Int = 0,
)
