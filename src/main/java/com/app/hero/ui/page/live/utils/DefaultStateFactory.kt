/*
 * Builds a new RoomMsgSet on every call, so callers never share one.
 */
package com.app.hero.ui.page.live.utils

object DefaultStateFactory : () -> RoomMsgSet {
    override fun invoke() = RoomMsgSet()
}
