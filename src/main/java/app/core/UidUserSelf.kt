package app.core

import com.app.hero.model.UidUser

/**
 * True when the user's numeric uid is the logged-in user's.
 */
fun isSelf(user: UidUser): Boolean = CurrentUser.isSelf(user.uid)
