// Stand-in for the VAP animation player's IScaleType (the library is not served by the registry here).
package com.tencent.qgame.animplayer.util

import android.widget.FrameLayout

interface IScaleType {
    fun getLayoutParam(
        layoutWidth: Int, layoutHeight: Int, videoWidth: Int, videoHeight: Int,
        layoutParams: FrameLayout.LayoutParams
    ): FrameLayout.LayoutParams

    fun getRealSize(): Pair<Int, Int>
}
