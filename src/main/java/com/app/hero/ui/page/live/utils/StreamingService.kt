package com.app.hero.ui.page.live.utils

import app.gift.GiftMsg

interface StreamingService {
    /**
     * Implementers expose a single GiftMsg.
     */
    val giftMsg: GiftMsg?
}
