/*
 * Kotlin facade over native audio code, where eq and volumeScale are read and written only through
 * external accessors. Typed Kotlin values are turned into integers before they cross into native
 * code. Callers start the player with an accompaniment path, then push external player state
 * changes and receive events through the listener.
 */
package com.welrafen.okelive

import com.welrafen.mp3code.ChannelStrategy
import com.welrafen.mp3code.getNativeValue

abstract class OkeLiveSdk {

    var eq: Float
        external set
        external get

    var volumeScale: Float
        external set
        external get

    /**
     * Setting true selects 44100 Hz and false 24000 Hz, always in stereo; nothing is sent to
     * native code until this is assigned.
     */
    var highDefinition: Boolean = false
        set(value) {
            field = value
            native_setEncodeProperties(
                sampleRate = if (value) 44100 else 24000,
                channelCount = 2
            )
        }

    fun startOkePlayer(
        accPath: String?,
        accChannelStrategy: ChannelStrategy = ChannelStrategy.Default,
        exPlayerState: ExternalPlayerState = ExternalPlayerState.None
    ) {
        native_startOkePlayer(
            accPath,
            accChannelStrategy.getNativeValue(),
            exPlayerState.getNativeValue(),
        )
    }

    fun setExternalPlayerState(state: ExternalPlayerState) {
        native_setExternalPlayerState(state.getNativeValue())
    }

    external fun setOkePlayerListener(listener: OkePlayerListener?)


    //<editor-fold desc="native method">
    private external fun native_startOkePlayer(
        accPath: String?,
        accChannelStrategy: Int, // 需要与 ChannelStrategy.getNativeValue() 返回值对应
        exPlayerState: Int, // 需要与 ExternalPlayerState.getNativeValue() 返回值对应
    )

    private external fun native_setExternalPlayerState(state: Int)

    private external fun native_setEncodeProperties(sampleRate: Int, channelCount: Int)
    //</editor-fold>
}
