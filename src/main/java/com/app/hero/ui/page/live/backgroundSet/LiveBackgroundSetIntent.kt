package com.app.hero.ui.page.live.backgroundSet

/**
 * The block runs only after the update succeeds and the message is sent.
 */
sealed interface LiveBackgroundSetIntent {
    /**
     * @param index The index of the background to select.
     * @param block The block to run after the background is selected.
     * 选择背景
     *
     */
    class SelectBackgroundIntent(val index: Int, val block: () -> Unit) : LiveBackgroundSetIntent
}
