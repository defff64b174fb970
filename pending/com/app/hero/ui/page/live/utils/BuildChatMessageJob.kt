package com.app.hero.ui.page.live.utils

import com.app.hero.model.MessageType
import com.app.hero.ui.R
import app.entity.LivePublicChatMsg
import app.filter.FilterWordsManager

internal suspend fun buildChatMessage(msg: LiveMessage, sdk: OkeLiveSdk) {
    // These are copies, so entries removed below never change msg's own lists; a null list stays
    // null.
    val keys = msg.keyArrays?.toMutableList()
    val colors = msg.keyColorArrays?.toMutableList()
    val links = msg.keyLinkArrays?.toMutableList()
    // Null or empty content is passed through as it is.
    val text = if (msg.content.isNullOrEmpty()) msg.content else run {
        if (msg.type == MessageType.SYSTEM) {
            val text = msg.content
            // Every match of the resource pattern is removed from system messages.
            val regPattern = sdk.context.getString(R.string.system_message_pattern)
            val regex = Regex(regPattern)
            regex.replace(text, "")
        } else {
            val sb = StringBuilder()
            // Word filtering applies only to text messages in record-opened rooms whose sender and
            // receiver ids are equal and non-empty, and only when the message is unflagged or the
            // room has no songs.
            val next = msg.takeIf { it.type == MessageType.TEXT }
                ?.takeIf { sdk.roomInfo.isRecordOpened() }
                ?.let {
                    val sText = it.sendUserId
                    val rText = it.rcvUserId
                    if (
                        sText.isNullOrEmpty().not() &&
                        rText.isNullOrEmpty().not() &&
                        sText == rText &&
                        (it.isFlagged.not() || sdk.roomInfo.getRoomSongs().not())
                    ) {
                        FilterWordsManager.instance.filterReceived(it.content.orEmpty())
                    } else it.content
                } ?: msg.content
            sb.append(next)

            val userName = msg.sendUserName
            if (userName.isNullOrEmpty().not()) {
                // Drop the "name:" prefix the sender put in front of the text
                val head = msg.sendUserName + ":"
                if (sb.startsWith(head)) {
                    sb.delete(0, head.length)
                }
                if (msg.type == MessageType.PRIVATE_CHAT) {
                    msg.rcvUserName.takeIf { it.isNullOrEmpty().not() }?.let {
                        if (msg.hasTip) {
                            // The empty last argument makes the tip a bare prefix, so it can be
                            // matched at the start of the text and swapped for the tip4 text.
                            val tip = sdk.context.getString(
                                R.string.live_room_private_chat_tip2,
                                msg.sendUserName,
                                msg.rcvUserName,
                                ""
                            )
                            if (sb.startsWith(tip)) {
                                sb.delete(0, tip.length)
                                // The removed names no longer need their key, colour and link entries
                                sequenceOf(msg.sendUserName, msg.rcvUserName).forEach { name ->
                                    if (keys?.firstOrNull() == name) {
                                        keys?.removeFirst()
                                        colors?.removeFirst()
                                        links?.removeFirst()
                                    }
                                }
                                sb.insert(
                                    0,
                                    sdk.context.getString(R.string.live_room_private_chat_tip4)
                                )
                            }
                        } else {
                            // Without a tip, only a leading sender name is stripped, together with
                            // its first key entry.
                            val name = msg.sendUserName
                            if (sb.startsWith(name)) {
                                sb.delete(0, name.length)
                                if (keys?.firstOrNull() == msg.sendUserName) {
                                    keys?.removeFirst()
                                    colors?.removeFirst()
                                    links?.removeFirst()
                                }
                            }
                        }
                    }
                }
            }
            sb.toString()
        }
    }
    // A missing or non-numeric user id becomes 0 here.
    val m = LivePublicChatMsg(
        roomId = sdk.roomId,
        type = msg.type,
        content = text,
        keyArrays = keys,
        // Role markers are turned into their RGB colour
        keyColorArrays = colors?.map {
            when (it) {
                LiveRole.Manager.keyColor -> {
                    "237|72|84"
                }

                LiveRole.Member.keyColor -> {
                    "74|149|252"
                }

                else -> it
            }
        },
        keyLinkArrays = links,
        giftUrl = msg.giftUrl,
        carUrl = msg.subtitle,
        drivingCarId = msg.title3,
        carId = msg.label,
        carName = msg.hint,
        rcvUserId = msg.rcvUserId?.toLongOrNull() ?: 0L,
        sendUserId = msg.sendUserId?.toLongOrNull() ?: 0L
    )
    sdk.okeLive.saveUsers(arrayOf(m))
}
