package com.app.hero.ui.page.live

/**
 * Delegates to LiveActivity.showAnimation
 */
internal class ShowAnimationReference(private val receiver: LiveActivity) :
    (Int, Boolean) -> Unit by receiver::showGiftBar
