/*
 * Reads the signed-in account from AccountDbManager on every access; nothing is cached here.
 */
package app.core

import app.download2.AccountDbManager

object CurrentUser {
    /** This object under the name that its Java callers reach it by. */
    @JvmField
    val Instance = this

    val userId: String
        get() {
            var userId = AccountDbManager.getInstance().getCurrentUserId()
            if (userId == null) {
                userId = ""
            }
            // A null or empty stored id becomes "0", so userId is never empty and userIdLong then
            // reads 0.
            return if (userId.length == 0) "0" else userId
        }
    val userIdLong: Long
        get() {
            return userId.toLongOrNull() ?: 0L
        }

    val isLoggedIn: Boolean
        get() = AccountDbManager.getInstance().hasLoginUser()

    fun isSelf(userId: Long?): Boolean {
        // Long ids become decimal text, e.g. 42L gives "42"; null never matches because userId is
        // never null.
        return isSelf(if ((userId == null)) null else userId.toString() + "")
    }

    fun isSelf(userId: String?): Boolean {
        return isLoggedIn && CurrentUser.userId == userId
    }
}
