/*
 * Maps each channel strategy to the integer the native player expects.
 */
package com.welrafen.mp3code

fun ChannelStrategy.getNativeValue(): Int {
    return when (this) {
        ChannelStrategy.Default -> 0
        ChannelStrategy.Left -> 1
        ChannelStrategy.Right -> 2
    }
}
