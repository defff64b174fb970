package com.app.hero.ui.page.live.utils

/**
 * 显示名字动效 id
 */
data class ShowTitleAnim(
    val playTitleLevelAnim: Int? = null,
)
