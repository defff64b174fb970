/*
 * Exposes a room id; Live implements it by decoding its packed bits.
 */
package com.app.hero.model

interface RoomIdHolder {
    val roomId: Int
}
