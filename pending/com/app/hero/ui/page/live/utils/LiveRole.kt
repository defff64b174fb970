package com.app.hero.ui.page.live.utils

/**
 * These are plain equality checks, so each one is true for exactly one role.
 */
fun ConnectRole.isInitiator(): Boolean {
    return this == ConnectRole.Initiator
}

fun ConnectRole.isParticipator(): Boolean {
    return this == ConnectRole.Participator
}

fun ConnectRole.isRequester(): Boolean {
    return this == ConnectRole.Requester
}
