/*
 * Holds a parsed command with its pipe-separated arguments and an optional extra value.
 */
package com.app.hero.ui.page.web

data class WebCommand(
    val command: Command,
    val args: List<String> = emptyList(),
    val extra: Any? = null,
) {

    companion object
}
