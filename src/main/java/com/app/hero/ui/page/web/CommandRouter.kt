/*
 * Parses command URLs sent from web pages into WebCommand values and runs the handler registered
 * for that command, or else the caller's default handler. register fills the map that dispatch
 * reads, so handlers must be registered before matching URLs arrive. dispatchUrl chains parsing
 * and dispatch and returns false when parsing yields nothing.
 */
package com.app.hero.ui.page.web

import app.crypto.logInfo
import logging.AppLogger
import app.network.HttpUtil

internal class CommandRouter {

    private val handlers by lazy { mutableMapOf<Command, (WebCommand) -> Boolean>() }

    private fun parseCommand(commandUrl: String?, extra: Any? = null): WebCommand? {
        // 格式示例：XXX|ooo|http:////XXX/|xxx////
        return try {
            // Any exception while parsing is swallowed here, so dispatchUrl returns false instead
            // of throwing.
            parseOriginalCommand(commandUrl, extra)
        } catch (e: Throwable) {
            null
        }
    }

    private fun parseOriginalCommand(commandUrl: String?, extra: Any? = null): WebCommand? {
        if (commandUrl == null) return null
        var urlStr = HttpUtil.decodeUrl(commandUrl)
        if (urlStr.length > 7) {
            val index = urlStr.indexOf("/http://", startIndex = 7).takeIf { it > 0 }
            if (index != null) {
                urlStr = urlStr.drop(index + 1)
            }
        }
        var end = urlStr.lastIndex
        while (end > -1 && urlStr[end] == '/') {
            end--
        }
        val url = if (end > -1) {
            urlStr.substring(0, end + 1)
        } else {
            ""
        }
        AppLogger.logInfo { "parse commandUrl: $url" }
        val params = url.split('|')
        val commandStr = params.firstOrNull() ?: return null
        var index = commandStr.lastIndex
        while (index > -1 && commandStr[index] == '/') {
            index--
        }
        val cmd = if (index > -1) {
            commandStr.substring(0, index + 1)
        } else {
            ""
        }.lowercase()
        val command = cmd.fromUrl()
        return WebCommand(command, params.drop(1), extra)
    }

    fun dispatch(webCommand: WebCommand, defaultHandler: (WebCommand) -> Boolean): Boolean {
        return handlers.getOrElse(webCommand.command) {
            defaultHandler
        }(webCommand)
    }

    fun dispatchUrl(
        commandUrl: String?,
        extra: Any? = null,
        defaultHandler: (WebCommand) -> Boolean,
    ): Boolean {
        return parseCommand(commandUrl, extra)?.let {
            dispatch(it, defaultHandler)
        } ?: false
    }

    /**
     * A later register for the same command replaces the earlier handler.
     */
    fun register(command: Command, handler: (WebCommand) -> Boolean) {
        handlers[command] = handler
    }
}
