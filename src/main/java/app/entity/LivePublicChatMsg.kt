/*
 * Room entity for one public live-room chat message, implementing PublicChatMsg through its
 * overridden fields. Room does not store List<String> columns by itself, so a registered converter
 * must map the three key lists, for example to JSON text.
 */
package app.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import com.app.hero.model.MessageType

/**
 * The composite sender_idx index serves lookups by sender and receiver together; sendUserId and
 * rcvUserId also get their own single-column indices.
 */
@Entity(
    tableName = LivePublicChatMsg.TABLENAME,
    indices = [Index(name = "sender_idx", value = ["sendUserId", "rcvUserId"])]
)
data class LivePublicChatMsg(
    @PrimaryKey(autoGenerate = true)
    override val id: Long = 0,

    /**
     * 房间id
     */
    val roomId: Int = 0,

    @ColumnInfo(index = true)
    override val type: MessageType,

    override val content: String?,

    override val keyArrays: List<String>? = null,

    override val keyColorArrays: List<String>? = null,

    override val keyLinkArrays: List<String>? = null,

    override val giftUrl: String? = null,

    override val carUrl: String? = null,

    override val carName: String? = null,

    override val carId: String? = null,

    override val drivingCarId: String? = null,

    val _deprecated1: String? = null,

    val _deprecated2: String? = null,

    @ColumnInfo(index = true)
    override val sendUserId: Long = 0,

    @ColumnInfo(index = true)
    override val rcvUserId: Long = 0

) : PublicChatMsg {

    /**
     * Lists every column in declared order, so a new field must be added here too for it to appear
     * in logs.
     */
    override fun toString(): String {
        return "LivePublicChatMsg(id=$id, roomId=$roomId, type=$type, content=$content, keyArrays=$keyArrays, keyColorArrays=$keyColorArrays, keyLinkArrays=$keyLinkArrays, giftUrl=$giftUrl, carUrl=$carUrl, carName=$carName, carId=$carId, drivingCarId=$drivingCarId, _deprecated1=$_deprecated1, _deprecated2=$_deprecated2, sendUserId=$sendUserId, rcvUserId=$rcvUserId)"
    }

    companion object {
        /**
         * Internal, so the table name is visible only inside this module.
         */
        internal const val TABLENAME = "live_public_chat_msg"
    }
}
