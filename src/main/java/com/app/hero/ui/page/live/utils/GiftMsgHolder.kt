/*
 * Gives read-only access to a gift message, which may be null.
 */
package com.app.hero.ui.page.live.utils

import app.gift.GiftMsg

interface GiftMsgHolder {
    val giftMsg: GiftMsg?
}
