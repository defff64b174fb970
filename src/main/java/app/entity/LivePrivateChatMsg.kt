/*
 * Room entity for one private chat message, stored in the live_private_chat_msg table with indexed
 * content and create_time columns. The raw content is decoded into a Content value by its type
 * code the first time it is read.
 */
package app.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import com.app.hero.model.entities.ChatContentType
import logging.AppLogger

@Entity(tableName = LivePrivateChatMsg.TABLENAME)
data class LivePrivateChatMsg (

    /**
     * 消息 id
     */
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,

    /**
     * 房间 id
     */
    val roomId: Int = 0,

    /**
     * 消息类型
     */
    val msgContentType: Int = ChatContentType.Text.value,

    /**
     * 内容
     */
    @ColumnInfo(index = true, name = "content")
    val msgContent: String,

    /**
     * 时间
     */
    @ColumnInfo(index = true, name = "create_time")
    val timestamp: Long,

    /**
     * 消息状态
     */
    val msgState: Int = 0,

    val sendUserId: String = "0",

    val rcvUserId: String = "0"

) : BaseEntity {

    /**
     * Ignore on the delegate keeps this out of the table, and lazy computes it once per instance.
     * Only the Text code gives Content.Text; any other code, or an exception while building, gives
     * Content.Empty.
     */
    @delegate:Ignore
    val result: Content by lazy {
        var content: Content? = null
        try {
            content = when (msgContentType) {
                ChatContentType.Text.value -> Content.Text(msgContent)
                else -> null
            }
        } catch (e: Exception) {
            AppLogger.d(e, "runOrNull runOrNull")
        }
        content ?: Content.Empty
    }



    companion object {
        const val TABLENAME = "live_private_chat_msg"
    }
}
