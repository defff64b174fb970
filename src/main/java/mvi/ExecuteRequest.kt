package mvi

import app.flow2.BaseViewModel
import kotlinx.coroutines.CancellationException

/**
 * Runs one request in the calling coroutine. A failure goes to onError when one is given, and to
 * the view model's reportError otherwise; cancellation is passed on.
 */
suspend fun BaseViewModel.executeRequest(
    onError: (suspend (Throwable) -> Unit)? = null,
    block: suspend () -> Unit
) {
    try {
        block()
    } catch (e: CancellationException) {
        throw e
    } catch (e: Throwable) {
        if (onError != null) onError(e) else reportError(e)
    }
}
