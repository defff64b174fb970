/*
 * Declares nullable numeric room settings that implementers expose alongside the LiveUserEvent
 * members.
 */
package com.app.hero.ui.page.live.utils

interface RoomConfig : LiveUserEvent {
    val code: Int?
    val rate: Float?
    val weight: Int?
    val limit: Int?
    val minLevel: Int?
    val maxLevel: Int?
    val bonus: Int?
}
