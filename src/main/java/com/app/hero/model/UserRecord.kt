/*
 * Adds rank and level2 to a uid-keyed user.
 */
package com.app.hero.model

interface UserRecord : UidUser {
    val rank: Int
    val level2: Int

    /**
     * Delegates to UidUser's helper, so userId still reads as the uid in decimal.
     */
    override val userId: String get() = UserRecordUtil.asUidString(this)

    object UserRecordUtil {
        @JvmStatic
        fun asUidString(record: UserRecord): String {
            return UidUser.UidUserHelper.uidAsString(record)
        }
    }
}
