/*
 * Callbacks registered through OkeLiveSdk.setOkePlayerListener for player state and accompaniment
 * playback time.
 */
package com.welrafen.okelive

interface OkePlayerListener {

    // 当播放器状态发生变化时回调
    fun onOkePlayerStateChange(state: OkePlayerState)

    // 当伴奏播放器状态发生变化时回调
    fun onStreamPlayerStateChange(
        state: OkePlayerState,
        seconds: Float // 当前伴奏播放时间(秒)
    )

    // 伴奏播放进度发生变化时回调
    fun onStreamPlayerPlayTimeChange(seconds: Float)
}
