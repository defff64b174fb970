/*
 * Adds equality checks for ConnectRole and a closed set of LiveRole objects, each pairing a
 * pipe-separated color string with a string resource; Owner and Manager share the same color.
 */
package com.app.hero.ui.page.live.utils

import com.app.hero.ui.R

fun ConnectRole.isInitiator(): Boolean {
    return this == ConnectRole.Initiator
}

fun ConnectRole.isParticipator(): Boolean {
    return this == ConnectRole.Participator
}

fun ConnectRole.isRequester(): Boolean {
    return this == ConnectRole.Requester
}

sealed class LiveRole(
    val keyColor: String,
    val title: Int
) {

    object Member : LiveRole("0|0|255", R.string.member)
    object Owner : LiveRole("255|0|0", R.string.owner)
    object Manager : LiveRole("255|0|0", R.string.manager2)

    fun isNotMember(): Boolean {
        return this !is Member
    }

}
