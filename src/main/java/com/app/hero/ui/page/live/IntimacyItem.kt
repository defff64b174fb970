package com.app.hero.ui.page.live

/**
 * 亲密度详情
 */
sealed interface IntimacyItem {
}
