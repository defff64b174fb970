/*
 * Sets the panel's first button enabled or disabled each time a boolean arrives, for use as a
 * suspend action.
 */
package com.app.hero.ui.page.live.components

internal class ButtonEnabledLambda(private val panel: GiftPanel) : suspend (Boolean) -> Unit {
    override suspend fun invoke(enabled: Boolean) {
        panel.binding.firstButton.isEnabled = enabled
    }
}
