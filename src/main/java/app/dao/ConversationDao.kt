/*
 * Declares private chat conversation storage per room: upsert, existence check, a Flow of unread
 * counts, room-wide deletion and paged detail reads.
 */
package app.dao

import app.entity.LivePrivateChatConvo
import app.entity.LivePrivateChatConvoDetail
import androidx.paging.PagingSource
import kotlinx.coroutines.flow.Flow

interface ConversationDao {

  suspend fun upsertConversation(convo: LivePrivateChatConvo)

  /**
   * A conversation is matched by room id together with chat user id.
   */
  suspend fun hasConversation(roomId: Int, chatUserId: String): Boolean

  fun observeConvoUnreadCount(roomId: Int, targetId: String): Flow<Int>

  suspend fun deleteRoomConversations(roomId: Int)

  /**
   * 分页查询房间内的会话消息
   */
  fun pagingMessages(
    roomId: Int, loginId: String?, targetId: String?
  ): PagingSource<Int, LivePrivateChatConvoDetail>

}
