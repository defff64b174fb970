package com.app.hero.ui.page.live.bottomsheet

/**
 * Every throwable passed in, cancellation included, is dropped without logging or rethrow.
 */
internal suspend fun errorIgnoringHandler(e: Throwable) {
    // Errors are ignored.
}
