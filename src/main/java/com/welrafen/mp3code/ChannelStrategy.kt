package com.welrafen.mp3code

/**
 * Each case needs a matching integer in getNativeValue.
 */
sealed interface ChannelStrategy {
    object Default: ChannelStrategy
    object Left: ChannelStrategy
    object Right: ChannelStrategy

    // Holds the model's toChannelStrategy(type) mapping.
    companion object
}
