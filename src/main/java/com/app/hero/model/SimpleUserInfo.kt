/*
 * Serializable user info holding id, name and avatar strings, with value equality over all three
 * and defaults of "0" and empty strings.
 */
package com.app.hero.model

import java.io.Serializable

class SimpleUserInfo(
    userId: String = "0",
    userName: String = "",
    userAvatar: String = "",
) : UserInfo, Serializable {

    /**
     * All three properties are read-only String vals, so an instance never changes after
     * construction.
     */
    override val userId = userId

    override val userName = userName

    override val userAvatar = userAvatar

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SimpleUserInfo) return false
        if (userId != other.userId) return false
        if (userName != other.userName) return false
        if (userAvatar != other.userAvatar) return false
        return true
    }

    /**
     * hashCode combines the same three fields as equals, so equal instances always hash alike.
     */
    override fun hashCode(): Int {
        var result = userId.hashCode()
        result = 31 * result + userName.hashCode()
        result = 31 * result + userAvatar.hashCode()
        return result
    }

    override fun toString(): String {
        return "SimpleUserInfo(userId=$userId, userName=$userName, userAvatar=$userAvatar)"
    }


    companion object {

    }

}
