/*
 * Wraps an Int chat content code in an inline class, with three named constant codes.
 */
package com.app.hero.model.entities

@JvmInline
value class ChatContentType(val value: Int) {
    companion object {
        val unknown = ChatContentType(-1)

        val System = ChatContentType(0)

        val Text = ChatContentType(1)
    }
}
