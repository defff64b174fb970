package com.app.hero.model

import app.util.FactoryHelper

// Hands the current live id provider to FactoryHelper once, when this file's class is initialized.
private val liveIdFactoryInit = FactoryHelper.checkFactory(LiveIdLambda)

fun Iterable<UidUser>.containsUid(userId: Long): Boolean {
    return any { it.uid == userId }
}

val TextProvider?.hasValidUserId: Boolean
    get() {
        // The label must parse as a Long above zero; a null receiver, a null label or non-numeric
        // text gives false.
        val id = this?.label?.toLongOrNull() ?: return false
        return id > 0
    }

val RankedItem.safeId: String
    get() {
        return if (kind == 3) "-1" else name
    }

val RoomIdHolder.hasRoom: Boolean
    get() {
        return roomId > 0
    }
