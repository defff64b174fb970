/*
 * Cycles through three playback loop modes, stored as an Int value class that has only three
 * constants.
 */
package com.app.hero.ui.page.live.utils

@JvmInline
value class LoopMode private constructor(val value: Int) {
    /**
     * Any value other than list or single loop moves back to list loop.
     */
    fun next(): LoopMode = when {
        this == List_Loop -> Single_Loop
        this == Single_Loop -> Shuffle_Play
        else -> List_Loop
    }

    val isRepeatList get() = 1 == value

    val isRepeatOne get() = 2 == value

    val isRandom get() = 3 == value

    companion object {
        val List_Loop = LoopMode(1)

        val Single_Loop = LoopMode(2)

        val Shuffle_Play = LoopMode(3)
    }
}
