/*
 * Holds an ApiResponse whose cfg maps level numbers to their LevelInfo, read by exact level key.
 */
package com.app.hero.ui.page.live

import com.app.hero.model.ApiResponse

/**
 * 等级配置
 */
data class LevelConfig(override val code: Int = 0, override val message: String = "", val cfg: Map<Int, LevelInfo> = emptyMap()):ApiResponse() {
    /**
     * Returns null when cfg has no entry for the level.
     */
    fun getLevelInfo(level: Int): LevelInfo? {
        return cfg[level]
    }

    val levelInfoMap: Map<Int, LevelInfo>
        get() = cfg

    override fun toString(): String {
        return "LevelCfg(code=$code, message=$message, cfg=$cfg)"
    }
}
