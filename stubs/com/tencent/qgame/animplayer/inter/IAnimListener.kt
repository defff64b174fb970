// Stand-in for the VAP animation player's IAnimListener (the library is not served by the registry here).
package com.tencent.qgame.animplayer.inter

import com.tencent.qgame.animplayer.AnimConfig

interface IAnimListener {
    /** Called once the file's config is read; returning false stops playback. */
    fun onVideoConfigReady(config: AnimConfig): Boolean = true
    fun onVideoStart()
    fun onVideoRender(frameIndex: Int, config: AnimConfig?)
    fun onVideoComplete()
    fun onVideoDestroy()
    fun onFailed(errorType: Int, errorMsg: String?)
}
