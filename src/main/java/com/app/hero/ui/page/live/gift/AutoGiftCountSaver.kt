/*
 * Saves a custom gift count to preferences: auto-gift counts go through the view model's writer,
 * and others go under a fixed key.
 */
package com.app.hero.ui.page.live.gift

import app.binding.PreferenceStore

internal suspend fun AutoGiftCountSaver(customCount: GiftCustomCount) {
    val count = customCount.count
    if (customCount.autoGifts) {
        LiveGiftViewModel.run { PreferenceStore.writeCustomCount(count) }
    } else {
        PreferenceStore.setValue("key_ktv_custom_gift_count", count)
    }
}
