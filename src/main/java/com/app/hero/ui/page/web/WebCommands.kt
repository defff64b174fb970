/*
 * Turns strings into lowercased commands so that parsed URLs equal the Command constants, and
 * passes WebView URLs to handleOrder with no extra.
 */
package com.app.hero.ui.page.web

import com.app.hero.ui.webview.WebViewController

@JvmInline
private value class RealCommand(override val value: String) : Command

private fun String.toCommand(): Command = RealCommand(lowercase())

internal fun String.fromUrl(): Command = toCommand()

internal fun WebViewController.handleUrl(url: String?): Boolean {
    return handleOrder(url, null)
}
