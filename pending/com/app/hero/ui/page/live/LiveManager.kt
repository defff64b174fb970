package com.app.hero.ui.page.live

import com.app.hero.model.Labeled
import com.app.hero.model.UserInfo
import com.google.gson.annotations.SerializedName as c_2

class LiveManager : UserInfo, Labeled {

    @c_2("a2")
    private var userId: String? = null

    @c_2("a3")
    private var userName: String? = null

    @c_2("a4")
    private var userAvatar: String? = null

    @c_2("a5")
    private var decor: String? = null

    @c_2("a6")
    private var decorType: Int? = null

    override fun getName3(): String? = decor

    /**
     * The label mirrors decor, the same value getName3 returns.
     */
    override fun getLabel(): String? = getName3()

    override fun getStatus(): Int? = decorType

    /**
     * Covers the same five fields as equals, in the same order, so equal instances hash equally.
     */
    override fun hashCode(): Int {
        var result = getUserId()!!.hashCode()
        result = 31 * result + getUserName()!!.hashCode()
        result = 31 * result + getUserAvatar()!!.hashCode()
        result = 31 * result + (getName3()?.hashCode() ?: 0)
        result = 31 * result + (getStatus()?.hashCode() ?: 0)
        return result
    }

    /**
     * Fields are compared through their getters, so an override of a getter changes what counts as
     * equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LiveManager) return false
        if (getUserId() != other.getUserId()) return false
        if (getUserName() != other.getUserName()) return false
        if (getUserAvatar() != other.getUserAvatar()) return false
        if (getName3() != other.getName3()) return false
        if (getStatus() != other.getStatus()) return false
        return true
    }

    override fun toString(): String {
        return "LiveManager(userId=${getUserId()}, userName=${getUserName()}, userAvatar=${getUserAvatar()}, decor=${getName3()}, decorType=${getStatus()})"
    }

    override fun getUserId(): String? {
        return userId
    }

    override fun getUserAvatar(): String? {
        return userAvatar
    }

    override fun getUserName(): String? {
        return userName
    }
}
