/*
 * Serializable, byte-backed chat style that exposes just two values: Normal (0) and Simple (1).
 */
package com.app.hero.ui.page.live.audience

import java.io.Serializable

@JvmInline
value class ChatStyle private constructor(private val value: Byte) : Serializable {
    companion object {
        val Normal: ChatStyle = ChatStyle(0)
        val Simple: ChatStyle = ChatStyle(1)
    }
}
