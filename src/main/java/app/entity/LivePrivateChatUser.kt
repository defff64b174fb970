/*
 * Room entity keeping a private chat partner's id, name and avatar, keyed by userId and read
 * through the UserInfo interface.
 */
package app.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.app.hero.model.UserInfo

@Entity(tableName = LivePrivateChatUser.TABLENAME)
data class LivePrivateChatUser (
    @PrimaryKey
    override val userId: String = "0",
    override val userName: String = "",
    override val userAvatar: String = ""
) : BaseEntity, UserInfo {

    companion object {
        const val TABLENAME = "live_private_chat_user"
    }
}
