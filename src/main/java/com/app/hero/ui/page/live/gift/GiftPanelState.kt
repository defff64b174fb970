/*
 * Names three gift panel states; the private constructor limits values to these constants.
 */
package com.app.hero.ui.page.live.gift

@JvmInline
value class GiftPanelState private constructor(private val value: String) {
    companion object {
        val Opened = GiftPanelState("opened")
        val Closed = GiftPanelState("closed")
        val Expanded = GiftPanelState("expanded")
    }
}
