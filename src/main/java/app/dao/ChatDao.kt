/*
 * Merges the message, room member, live user and contact DAO contracts, adding user saving plus
 * room-wide paging and deletion by integer room id.
 */
package app.dao

import app.entity.LivePublicChatMsg
import app.entity.LivePublicChatMsgWithUser
import androidx.paging.PagingSource

interface ChatDao : MessageDao, RoomMemberDao, LiveUserDao, ContactDao {

  suspend fun saveUsers(users: Array<LivePublicChatMsg>)

  /**
   * 分页观察整个房间的消息
   */
  fun pagingRoom(roomId: Int): PagingSource<Int, LivePublicChatMsgWithUser>

  suspend fun deleteRoom(roomId: Int)
}
