/*
 * Immutable value holding one card's title, count, alert text, link and button label.
 */
package com.app.hero.ui.live.complement

data class ComplementCardInfo(val taskTitle: String, val taskCount: Int, val taskAlert: String, val taskUrl: String, val buttonTitle: String)
