/*
 * Models a live page load as idle, loading, failed with its throwable, or succeeded with LiveInfo.
 */
package com.app.hero.ui.page.live.utils

import com.app.hero.ui.page.live.LiveInfo

sealed interface LoadState {
    object Idle : LoadState
    object Loading : LoadState
    class Failure(val throwable: Throwable) : LoadState
    class Success(val info: LiveInfo) : LoadState
}
