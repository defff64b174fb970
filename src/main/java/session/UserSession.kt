package session

import app.core.CurrentUser
import app.download2.AccountDbManager

/** The logged-in user as the live room addresses it: numeric id and nickname. */
object UserSession {
    /** The current user's id, 0 when nobody is logged in. */
    fun currentUserId(): Long = CurrentUser.userIdLong

    fun userId(): Long = currentUserId()

    /** The current user's stored nickname, empty when none is stored. */
    fun currentUserName(): String = AccountDbManager.getInstance().getNickName(CurrentUser.userId) ?: ""
}
