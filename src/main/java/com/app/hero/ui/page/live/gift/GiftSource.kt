/*
 * Tags a gift's origin; the private constructor allows only these two constants.
 */
package com.app.hero.ui.page.live.gift

@JvmInline
value class GiftSource private constructor(val value: Int) {
    companion object {
        val Chat = GiftSource(1)
        val Give = GiftSource(2)
    }
}
