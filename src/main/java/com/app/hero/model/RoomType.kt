/*
 * Room kinds with a server value and a bit mask; fromValue returns Normal for unknown values.
 */
package com.app.hero.model

enum class RoomType private constructor(val value: Int, private val flag: Int) :
    FeatureFlags {
    /**
     * 7 or 8 is 15, which sets bits 1, 2 and 4, so every flag getter is true; Private's 0 makes
     * them all false.
     */
    Normal(1, 7 or 8),
    Family(2, 7 or 8),
    Private(5, 0);

    val isPrivateFlag: Boolean
        get() {
            return (this.flag and 4) == 4
        }

    val isNormalFlag: Boolean
        get() {
            return (this.flag and 1) == 1
        }

    val isFamilyFlag: Boolean
        get() {
            return (this.flag and 2) == 2
        }

    companion object {
        fun fromValue(value: Int): RoomType {
            entries.forEach { it ->
                if (it.value == value) {
                    return it
                }
            }
            return Normal
        }
    }
}
