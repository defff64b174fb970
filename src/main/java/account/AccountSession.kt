package account

import app.core.CurrentUser
import app.download2.AccountDbManager
import com.app.hero.model.LiveSong

/** The signed-in account that the live room acts for. */
class AccountSession {

    /** The signed-in user's stored profile, or null when nobody is signed in or it isn't stored. */
    fun profile(): Profile? {
        if (!CurrentUser.isLoggedIn) return null
        val info = AccountDbManager.getInstance().findUserInfo(CurrentUser.userId) ?: return null
        return Profile(info.activateFlag, info.userId, info.nickName, info.level?.toIntOrNull() ?: 0)
    }

    /** What a private chat shows of the signed-in user: status 1 is an activated account. */
    class Profile(val status: Int, val userId: String?, val nickname: String?, val level: Int)
}

/** Whether the song was queued by the signed-in user. */
fun isMySong(song: LiveSong): Boolean = CurrentUser.isSelf(song.uid)
