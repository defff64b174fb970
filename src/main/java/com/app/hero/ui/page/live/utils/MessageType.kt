package com.app.hero.ui.page.live.utils

/** Where a room message goes: LOCAL is shown on this device only. */
enum class MessageType(val value: Int) {
    LOCAL(ChatChannel.firstFlag.value)
}
