package com.app.hero.ui.page.live.audience

import java.io.Serializable

@JvmInline
value class ChatStyle private constructor(private val value: Byte) : Serializable {
    companion object {
        val Normal: ChatStyle = ChatStyle(0)
        val Simple: ChatStyle = ChatStyle(1)
        val ChatInLiveAudience: ChatStyle = ChatStyle(2)
        val Sheet: ChatStyle = ChatStyle(3)
        val BottomSheet: ChatStyle = ChatStyle(4)
    }
}
