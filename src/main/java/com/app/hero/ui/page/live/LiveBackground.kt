/*
 * Loads the live room's background image into each view passed to it. Inside
 * launchRepeatOnLifecycle with STARTED, it reads LiveInfoViewModel's UI state, keeps only
 * non-empty background URLs, and loads each one into every view through the activity's Glide
 * request manager.
 */
package com.app.hero.ui.page.live

import android.view.View
import androidx.activity.viewModels
import androidx.lifecycle.Lifecycle
import app.crypto.launchRepeatOnLifecycle
import app.hero.util.activityGlide
import imaging.loadBackground
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.mapNotNull

fun BaseBindingActivity<*>.bindBackgrounds(vararg backgrounds: View) {
    // 加载绑定直播间数据
    val liveInfo by this.viewModels<LiveInfoViewModel>()
    val requestManager by activityGlide

    //加载背景图
    launchRepeatOnLifecycle(Lifecycle.State.STARTED) {
        // A null state or an empty URL leaves the current image in place, and a repeated URL is
        // skipped rather than loaded again.
        liveInfo.uiState
            .mapNotNull { it?.backgroundUrl?.takeIf { url -> url.isNotEmpty() } }
            .distinctUntilChanged()
            .collectLatest { roomBg ->
                backgrounds.forEach { background ->
                    loadBackground(
                        roomBg,
                        requestManager,
                        background
                    )
                }
            }
    }
}
