/*
 * Serializable room key made of a room id and a nullable family id, which buildDecorateKey
 * returns; Room's equality and hash use both values.
 */
package com.app.hero.model

import java.io.Serializable

interface RoomTyped : Serializable {
    class Room(
        private val tgtRoomId: Int,
        private val tgtFamilyId: String?
    ) : RoomTyped {
        override fun equals(other: Any?): Boolean {
            if (this === other) {
                return true
            }
            if (other !is Room) {
                return false
            }
            if (this.tgtRoomId != other.tgtRoomId) {
                return false
            }
            return if (this.tgtFamilyId == other.tgtFamilyId) {
                true
            } else false
        }

        override fun hashCode(): Int {
            // A null family id hashes as 0, so room 3 with no family hashes to 93, while equal ids
            // and families always give equal hashes.
            return (this.tgtRoomId * 31) + this.tgtFamilyId.hashCode()
        }

        override fun toString(): String {
            return "Room(tgtRoomId=" + this.tgtRoomId + ", tgtFamilyId=" + this.tgtFamilyId + ')'
        }
    }
}
