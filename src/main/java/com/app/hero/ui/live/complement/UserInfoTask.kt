/*
 * Mutable record of one user's fetch: ids, merged tags, state, version and the fetched result.
 */
package com.app.hero.ui.live.complement

import app.gift2.UserInfo2

class UserInfoTask {
    var userId: String = ""

    var roomId: String = ""

    var otherStr: String = ""

    var userInfo: UserInfo2? = null

    var state: Int = 0

    var version: Int = -1000
}
