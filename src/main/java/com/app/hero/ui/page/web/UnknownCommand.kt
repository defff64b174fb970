/*
 * Wraps a raw command string as a Command, storing it without lowercasing.
 */
package com.app.hero.ui.page.web

@JvmInline
value class UnknownCommand(override val value: String) : Command
