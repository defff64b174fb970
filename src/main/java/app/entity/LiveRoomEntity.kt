/*
 * Room entity holding one live room's name, icon and optional background with its alpha, keyed by
 * roomId so each room has one row.
 */
package app.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = LiveRoomEntity.TABLENAME)
data class LiveRoomEntity(
    @PrimaryKey
    val roomId: Int,

    val roomName: String,

    val roomIcon: String,

    val roomBackground: String?,

    val roomBackgroundAlpha: Int?
) {

    companion object {
        const val TABLENAME = "live_room"
    }
}
