/*
 * Declares insertion, update and nullable by-room lookup of LiveRoomEntity contacts.
 */
package app.dao

import app.entity.LiveRoomEntity

interface ContactDao {
    suspend fun insertContact(entity: LiveRoomEntity)

    suspend fun updateContact(entity: LiveRoomEntity)

    suspend fun findContactByRoom(roomId: Int): LiveRoomEntity?

}
