/*
 * Gift kinds keyed by integer; fromValue falls back to GiftPercent for unknown codes, e.g. 7.
 */
package com.app.hero.model

enum class GiftType(val value: Int) {

    GiftPercent(1),
    GiftCount(2),
    Time(3);

    companion object GiftTypeCompanion {

        fun fromValue(value: Int): GiftType {
            return GiftType.values().find { it.value == value } ?: GiftPercent
        }
    }
}
