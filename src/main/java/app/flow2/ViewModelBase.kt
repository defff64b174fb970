package app.flow2

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow

abstract class ViewModelBase<V, I, E : UiEvent> : BaseViewModel() {
    /**
     * A rendezvous channel, so sendEvent suspends until a collector takes the event.
     */
    private val channel by lazy { Channel<E>() }
    private val viewStateHolder by lazy { createViewState().asStateFlow() }

    open val viewStateFlow: StateFlow<V> get() = viewStateHolder
    /**
     * receiveAsFlow delivers each event to only one collector.
     */
    val eventFlow by lazy { channel.receiveAsFlow() }

    /**
     * Subclasses must override this unless they override viewStateFlow.
     */
    protected open fun createViewState(): MutableStateFlow<V> {
        throw NotImplementedError("either mutableViewState or viewState should be implemented")
    }

    protected suspend fun sendEvent(event: E) {
        channel.send(event)
    }

    /**
     * The view's intents; a view model that takes none keeps this empty body.
     */
    open fun handleIntent(intent: I) {}

    /**
     * Only view models that load by id override this.
     */
    override fun onLoadById(id: Long) {}

    /**
     * Collects a request quietly (no loading message). A failure goes to onError, which by default
     * shows the error; null drops it.
     */
    protected suspend fun <T> collectRequest(
        request: Flow<T>,
        onError: ((Throwable) -> Unit)? = { showErrorLater(it) },
        action: suspend (T) -> Unit
    ) = request.collectSafely(onStart = null, onCatch = { onError?.invoke(it) }, action = action)

    private fun showErrorLater(e: Throwable) {
        launch { emitError(e) }
    }
}
