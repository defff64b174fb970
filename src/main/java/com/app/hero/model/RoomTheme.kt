package com.app.hero.model

/**
 * The room's theme as the room settings send it (an int). Only the plain theme is known here;
 * unknown values fall back to it, as RoomType does.
 */
enum class RoomTheme(val value: Int) {
    Default(0);

    companion object {
        fun fromValue(value: Int): RoomTheme = entries.firstOrNull { it.value == value } ?: Default
    }
}
