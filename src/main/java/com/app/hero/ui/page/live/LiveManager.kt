/*
 * Holds one user's id, name, avatar, decoration value and decoration type, read by Gson from short
 * serialized keys, and exposes them through the UserInfo and Labeled interfaces. The private decor
 * field backs decorData, name3 and text alike, while decorType backs status. Equality, hashing and
 * the string form all read the same five values.
 */
package com.app.hero.ui.page.live

import com.app.hero.model.Labeled
import com.app.hero.model.UserInfo
import com.google.gson.annotations.SerializedName

class LiveManager : UserInfo, Labeled {

    @SerializedName("a2")
    override var userId: String = ""

    @SerializedName("a3")
    override var userName: String = ""

    @SerializedName("a4")
    override var userAvatar: String = ""

    /**
     * Kept private, so callers read it only through the three getters that return it.
     */
    @SerializedName("a5")
    private var decor: String? = null

    @SerializedName("a6")
    override var decorType: Int? = null

    override val decorData: String?
        get() = decor

    override val name3: String?
        get() = decor

    /**
     * The text mirrors decor, the same value name3 returns.
     */
    override val text: String?
        get() = name3

    override val status: Int?
        get() = decorType

    /**
     * Hashes the same five values equals compares, so equal objects share a hash; a null decor or
     * type adds 0.
     */
    override fun hashCode(): Int {
        var result = userId.hashCode()
        result = 31 * result + userName.hashCode()
        result = 31 * result + userAvatar.hashCode()
        result = 31 * result + (name3?.hashCode() ?: 0)
        result = 31 * result + (status?.hashCode() ?: 0)
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LiveManager) return false
        if (userId != other.userId) return false
        if (userName != other.userName) return false
        if (userAvatar != other.userAvatar) return false
        if (name3 != other.name3) return false
        if (status != other.status) return false
        return true
    }

    override fun toString(): String {
        return "LiveManager(userId=${userId}, userName=${userName}, userAvatar=${userAvatar}, decor=${name3}, decorType=${status})"
    }
}
