/*
 * Turns an integer code into an AccessLevel, falling back to All when no level's value matches.
 */
package com.app.hero.model

enum class AccessLevel(val value: Int) {
    All(1), Member(2), Manager(3);

    companion object {
        fun fromValue(value: Int): AccessLevel {
            for (level in values()) {
                if (level.value == value) return level
            }
            return All
        }
    }
}
