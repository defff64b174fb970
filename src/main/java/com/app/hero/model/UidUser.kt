/*
 * A user keyed by a numeric uid; userId defaults to the uid as decimal text.
 */
package com.app.hero.model

interface UidUser : UserInfo {
    val uid: Long

    override val userId: String get() = UidUserHelper.uidAsString(this)

    object UidUserHelper {
        @JvmStatic
        fun uidAsString(user: UidUser): String {
            return user.uid.toString()
        }
    }
}
