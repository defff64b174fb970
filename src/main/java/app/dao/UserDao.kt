/*
 * Declares storage of private chat users and a default sync that turns a UserInfo into at most one
 * insert or update.
 */
package app.dao

import app.entity.LivePrivateChatUser
import com.app.hero.model.UserInfo

interface UserDao {

  suspend fun insertUser(user: LivePrivateChatUser)

  suspend fun updateUser(user: LivePrivateChatUser)

  suspend fun clearUsers()

  suspend fun findUser(userId: String?): LivePrivateChatUser?

  // 不存在则插入；名称或头像变化时更新。
  suspend fun saveUserInfo(info: UserInfo) {
    val userId = info.userId
    val push = findUser(userId)
    // The lookup happens first, so each call costs one read plus at most one write.
    if (push == null) {
      insertUser(LivePrivateChatUser(info.userId, info.userName, info.userAvatar))
    } else if (push.userName != info.userName || push.userAvatar != info.userAvatar) {
      // copy keeps the stored record's other fields and swaps only name and avatar; when both
      // match, nothing is written.
      updateUser(push.copy(userName = info.userName, userAvatar = info.userAvatar))
    }
  }
}
