/*
 * Extends the conversation and user DAOs with private message insertion and room-wide message
 * deletion.
 */
package app.dao

import app.entity.LivePrivateChatMsg

interface MessageDao : ConversationDao, UserDao {

  suspend fun insertMessage(msg: LivePrivateChatMsg): Long

  suspend fun deleteRoomMessages(roomId: Int)

}
