/*
 * Lets callers show text in a dialog, which is not modal by default, and dismiss it.
 */
package com.app.hero.ui.page.live

interface TextDialog {
    fun show(text: String, modal: Boolean = false)

    fun dismiss()
}
