/*
 * Reads a gift type and a count packed into one Long.
 */
package com.app.hero.ui.page.live.gift

/**
 * 自定义礼物数量，Long型，高字段是礼物类型，低字段是个数
 */
@JvmInline
value class GiftCustomCount(private val packedValue: Long) {
    val type: Int get() = (packedValue shr 32).toInt()
    /**
     * Truncates to the low 32 bits, so (1L shl 32) + 5 yields count 5 and type 1.
     */
    val count: Int get() = packedValue.toInt()

    //type == 1，表示为自动连送礼物。
    val autoGifts: Boolean get() = type == 1

    override fun toString(): String {
        return count.toString()
    }
}
