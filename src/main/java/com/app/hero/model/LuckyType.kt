/*
 * Lists lucky event kinds by integer code, with None as code 0.
 */
package com.app.hero.model

enum class LuckyType(val value: Int) {
    None(0),
    LuckyStar(1),
    RedEnvelop(2),
    Burst(3),
    LuckBubble(4)
}
