/*
 * Declares volume access: one synchronous current value, suspend calls to apply, load, fetch and
 * commit it, and a separate sing volume setter.
 */
package com.app.hero.ui.page.live.utils

/**
 * 音量控制相关能力。
 */
interface VolumeControl {
    /**
     * 当前音量
     */
    fun getVolume(): Float

    /**
     * 设置音量
     */
    suspend fun applyVolume(volume: Float)

    /**
     * 获取音量
     */
    suspend fun loadVolume(): Float

    suspend fun fetchVolume(): Float

    /**
     * 提交音量
     */
    suspend fun commitVolume(volume: Float)

    /**
     * 设置音量
     */
    fun setSingVolume(volume: Float)

}
