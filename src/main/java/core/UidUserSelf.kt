package core

import app.core.CurrentUser
import com.app.hero.model.UidUser

/**
 * True when this user's numeric uid is the logged-in user's.
 */
fun UidUser.isSelf(): Boolean = CurrentUser.isSelf(uid)
