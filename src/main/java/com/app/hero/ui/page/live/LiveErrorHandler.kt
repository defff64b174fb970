/*
 * Forwards a live-page error to the view model's reportError, passing true as its second argument.
 */
package com.app.hero.ui.page.live

suspend fun liveErrorHandler(viewModel: LiveViewModel, throwable: Throwable) {
    viewModel.reportError(throwable, true)
}
