// Stand-in for the VAP animation player's AnimView (the library is not served by the registry here).
// It keeps the settings the callers make; having no video decoder, it reports every play as failed.
package com.tencent.qgame.animplayer

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.tencent.qgame.animplayer.inter.IAnimListener
import com.tencent.qgame.animplayer.util.IScaleType
import java.io.File

class AnimView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {
    private var animListener: IAnimListener? = null
    var isMute = false
        private set
    var playLoop = 1
        private set
    var scaleType: IScaleType? = null
        private set

    fun setAnimListener(listener: IAnimListener?) {
        animListener = listener
    }

    fun setMute(isMute: Boolean) {
        this.isMute = isMute
    }

    fun setLoop(playLoop: Int) {
        this.playLoop = playLoop
    }

    fun setScaleType(scaleType: IScaleType) {
        this.scaleType = scaleType
    }

    fun startPlay(file: File) {
        val listener = animListener ?: return
        if (!file.exists()) {
            listener.onFailed(ERROR_TYPE_FILE_NOT_FOUND, "file not found: $file")
        } else {
            listener.onFailed(ERROR_TYPE_DECODE, "no video decoder in this build")
        }
    }

    companion object {
        const val ERROR_TYPE_FILE_NOT_FOUND = 10007
        const val ERROR_TYPE_DECODE = 10002
    }
}
