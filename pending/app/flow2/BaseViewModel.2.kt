package app.flow2

import android.content.res.Resources
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.crypto.logAtLevel
import app.crypto.logDebugThrowable
import app.flow3.AlertEvent
import app.flow3.AlertProperties
import app.flow3.EventQueue
import app.flow3.errorMessage
import app.res.icons.StringRes
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import logging.AppLogger
import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

abstract class BaseViewModel : ViewModel() {

    data class CommonUiState(
        val loading: AlertEvent.Loading? = null,
        val message: AlertEvent? = null
    ) {
        companion object {
            val EMPTY = CommonUiState()
        }
    }

    private val scope = CoroutineExceptionHandler { _, throwable ->
        AppLogger.logDebugThrowable(throwable) { "${javaClass.name}: uncaught" }
    }

    private val callbacks by lazy {
        FlowCallbacks(
            doOnStart = this::emitState,
            doOnCompletion = this::delay,
            doOnCancel = { emitError(it) },
            doOnCatch = this::emitError,
        )
    }

    init {
        AppLogger.logAtLevel(4) { "${javaClass.name}: init" }
    }

    override fun onCleared() {
        super.onCleared()
        AppLogger.logAtLevel(4) { "${javaClass.name}: onCleared" }
    }

    protected abstract val resources: Resources

    protected fun getString(id: Int): String = resources.getString(id)

    protected fun getFormattedString(id: Int, vararg formatArgs: Any?): String =
        resources.getString(id, *formatArgs)

    protected fun launch(
        context: CoroutineContext = EmptyCoroutineContext,
        start: CoroutineStart = CoroutineStart.DEFAULT,
        block: suspend CoroutineScope.() -> Unit
    ): Job = viewModelScope.launch(context = scope + context, start = start, block = block)

    /**
     * Passing any context replaces Dispatchers.IO, so include a dispatcher in it to stay off the
     * main thread.
     */
    protected fun launchIO(
        context: CoroutineContext = Dispatchers.IO,
        start: CoroutineStart = CoroutineStart.DEFAULT,
        block: suspend CoroutineScope.() -> Unit
    ): Job = launch(context = context, start = start, block = block)

    protected fun <T> Flow<T>.cachedInViewModel(
        initial: T,
        started: SharingStarted = SharingStarted.Eagerly
    ) = stateIn(
        scope = viewModelScope,
        started = started,
        initialValue = initial
    )

    protected fun sleepFor(duration: Long) {
        // Runs in its own coroutine, so the caller does not wait for it.
        launch { timer.removeEvent(duration) }
    }

    // do not block UI
    protected suspend fun <T> Flow<T>.collectQuietly(
        action: suspend (T) -> Unit = callbacks.nopCollector
    ) = collectSafely(
        onStart = null,
        onCatch = { },
        action = action
    )

    protected suspend fun <T> Flow<T>.collectSafely(
        block: (suspend () -> Unit)? = null,
        onStart: (suspend (AlertEvent.Loading) -> Unit)? = callbacks.doOnStart,
        onCompletion: suspend (Long) -> Unit = callbacks.doOnCompletion,
        onCancel: suspend (CancellationException) -> Unit = callbacks.doOnCancel,
        onCatch: suspend (Throwable) -> Unit = callbacks.doOnCatch,
        transform: suspend (AlertEvent.Loading) -> AlertEvent.Loading = callbacks.transform,
        action: suspend (T) -> Unit
    ) {
        // The mutex exists only when a loading callback is given; with none, both withLock calls
        // are skipped and duration stays 0.
        val mutex = if (onStart == null) null else Mutex()
        var blocked = false
        var duration = 0L
        try {
            this.onStart {
                onStart?.let { start ->
                    mutex?.withLock {
                        if (!blocked) {
                            val startedAt = System.currentTimeMillis()
                            start(transform(AlertEvent.Loading(true)))
                            // Measured only around the start callback, not the whole collection.
                            duration = System.currentTimeMillis() - startedAt
                        }
                    }
                }
            }.catch {
                // Upstream errors are handed to onCatch and the flow then completes normally, so
                // they do not reach the outer catch.
                onCatch(it)
            }.onCompletion {
                // Runs on every completion, including after an error or cancellation.
                block?.invoke()
            }.collect {
                // A failing item goes to onCatch and collection continues with the next one.
                try {
                    action(it)
                } catch (it: Throwable) {
                    onCatch(it)
                }
            }
        } catch (it: Exception) {
            // Cancellation is passed to onCancel and not rethrown, so the caller resumes as if the
            // flow had ended.
            if (it is CancellationException) {
                onCancel(it)
            } else {
                AppLogger.logDebugThrowable(it) { "try-catch for flow" }
                onCatch(it)
            }
        } finally {
            // Setting blocked under the same lock means a loading start that has not yet run is
            // skipped, so it can never appear after completion.
            mutex?.withLock { blocked = true }
            // Receives how long the start callback took, or 0 if it never ran; by default this
            // goes to delay.
            onCompletion(duration)
        }
    }

    protected suspend fun runSafely(
        onStart: (suspend (AlertEvent.Loading) -> Unit)? = callbacks.doOnStart,
        onCompletion: suspend (Long) -> Unit = callbacks.doOnCompletion,
        onCancel: suspend (CancellationException) -> Unit = callbacks.doOnCancel,
        onCatch: suspend (Throwable) -> Unit = callbacks.doOnCatch,
        transform: suspend (AlertEvent.Loading) -> AlertEvent.Loading = callbacks.transform,
        block: suspend () -> Unit
    ) {
        val mutex = if (onStart == null) null else Mutex()
        var blocked = false
        var duration = 0L
        try {
            // Loading is shown from a separate coroutine so block starts at once; if block ends
            // first, the blocked flag stops that coroutine from showing it.
            onStart?.let { start ->
                launch {
                    mutex?.withLock {
                        if (!blocked) {
                            val startedAt = System.currentTimeMillis()
                            start(transform(AlertEvent.Loading(true)))
                            duration = System.currentTimeMillis() - startedAt
                        }
                    }
                }
            }
            block()
        } catch (it: Exception) {
            if (it is CancellationException) {
                onCancel(it)
            } else {
                onCatch(it)
            }
        } finally {
            mutex?.withLock { blocked = true }
            onCompletion(duration)
        }
    }

    // events
    protected suspend fun emitState(event: AlertEvent.Loading) {
        emitEvent(event)
    }

    private suspend fun emitEvent(event: AlertEvent) {
        timer.addEvent(event)
    }

    protected suspend fun emitMessage(message: String) {
        emitEvent(AlertEvent.ToastEvent(message))
    }

    protected suspend fun emitAlert(props: AlertProperties) {
        emitEvent(AlertEvent.Alert(props))
    }

    protected suspend fun emitError(throwable: Throwable) {
        emitUiMessage(throwable)
    }

    protected suspend fun delay(timeout: Long) {
        sleepFor(timeout)
    }

    // error or event for showing as alert or message
    // if blocking is true show error as dialog
    // else show as message
    protected suspend fun emitUiMessage(throwable: Throwable, blocking: Boolean = false) {
        val message = throwable.errorMessage(resources)
        // Blocking errors are shown as a dialog with a title and a confirm button; otherwise as a
        // toast.
        if (blocking) emitAlert(
            AlertProperties(
                titleRes = StringRes.title,
                confirmRes = StringRes.confirm,
                text = message
            )
        ) else emitMessage(message)
    }

    private val timer: EventQueue by lazy { EventQueue() }

    // transformed common state
    protected val uiState: StateFlow<CommonUiState> by lazy {
        // One combined state is emitted whenever either timer flow changes.
        combine(timer.ackFlow, timer.eventFlow, ::CommonUiState)
            .stateIn(
                scope = viewModelScope,
                started = SharingStarted.WhileSubscribed(5_000),
                initialValue = CommonUiState.EMPTY
            )
    }

    private class FlowCallbacks(
        val doOnStart: suspend (AlertEvent.Loading) -> Unit,
        val doOnCompletion: suspend (Long) -> Unit,
        val doOnCancel: suspend (CancellationException) -> Unit,
        val doOnCatch: suspend (Throwable) -> Unit,
        val nopCollector: suspend (Any?) -> Unit = { },
        val transform: suspend (AlertEvent.Loading) -> AlertEvent.Loading = { it }
    )
}
