/*
 * Base for Android view models that runs coroutines in its own supervisor scope and turns loading
 * states, messages and errors into one UI state. Work started through launch or launchIO sends any
 * uncaught failure that is not a cancellation to reportError, which shows it as a message.
 * withLoading, collectSafely and runSafely wrap a flow or block: they add a loading entry when it
 * starts, pass that entry's id back when it ends, and route errors to callbacks. Every event goes
 * into one private EventQueue, whose two flows are combined into uiEventFlow, and the view
 * acknowledges messages through onMessageShown. The scope is made on first launch and cancelled in
 * onCleared.
 */
package app.flow2

import android.content.res.Resources
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.crypto.logAtLevel
import app.crypto.logDebugThrowable
import app.crypto.logWarnThrowable
import app.flow3.AlertEvent
import app.flow3.AlertProperties
import app.flow3.EventQueue
import app.flow3.errorMessage
import app.res.icons.StringIds
import java.util.concurrent.CancellationException
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import logging.AppLogger

abstract class BaseViewModel : ViewModel() {
    /**
     * Default context for launch and getMainScope; launchIO passes Dispatchers.IO instead.
     */
    val mainDispatcher: CoroutineContext by lazy {
        Dispatchers.Main
    }
    /**
     * Added to every context built by launch, so failures thrown in launched bodies end here;
     * cancellations are only logged.
     */
    private val exceptionHandler: CoroutineExceptionHandler =
        object : AbstractCoroutineContextElement(CoroutineExceptionHandler.Key), CoroutineExceptionHandler {
            override fun handleException(
                context: CoroutineContext,
                e: Throwable
            ) {
                AppLogger.logDebugThrowable(e) {
                    "uncaught exception"
                }
                if (e !is CancellationException) {
                    // Reporting suspends, so it runs in a new coroutine through this class's
                    // launch, which carries this handler again.
                    launch { reportError(e) }
                }
            }
        }
    /**
     * Made on first use by getMainScope; onCleared cancels it but does not reset it to null.
     */
    private var mainScope: CoroutineScope? = null

    protected abstract val resources2: Resources

    protected abstract fun onLoadById(id: Long)

    fun launch(
        context: CoroutineContext? = null,
        start: CoroutineStart? = null,
        lambda: suspend CoroutineScope.() -> Unit
    ): Job {
        // The given context is merged over the scope's SupervisorJob and Main dispatcher, so
        // passing Dispatchers.IO runs the body on IO and keeps the handler.
        val coroutineContext = (context ?: mainDispatcher) + exceptionHandler
        return getMainScope().launch(coroutineContext, start ?: CoroutineStart.DEFAULT, lambda)
    }

    protected fun getMainScope(): CoroutineScope {
        val raw = mainScope
        if (raw != null) return raw
        // SupervisorJob keeps one failed child from cancelling the scope and its other jobs.
        val scp = CoroutineScope(SupervisorJob() + mainDispatcher)
        mainScope = scp
        return scp
    }

    fun getString2(resId: Int): String {
        return resources2.getString(resId)
    }

    /**
     * Called by the exception handler and doOnCatch; a broadcast error becomes a non-blocking
     * message through emitUiMessage.
     */
    open suspend fun reportError(e: Throwable, broadcastToUi: Boolean = true) {
        if (broadcastToUi && e !is CancellationException) {
            emitUiMessage(e)
        } else {
            AppLogger.logDebugThrowable(e) { "error not broadcast" }
        }
    }

    protected open suspend fun doOnStart(loading: AlertEvent.Loading) {
        emitState(loading)
    }

    protected open suspend fun doOnCatch(e: Throwable) {
        reportError(e)
    }

    /**
     * Emits a Loading with empty text and false that carries the started entry's id; the id is 0
     * if no loading was started.
     */
    protected open suspend fun doOnCompletion(loadingId: Long) {
        emitState(AlertEvent.Loading("", false, loadingId))
    }

    /**
     * Collects the flow in a new main-dispatcher job and shows the loading text only if the flow
     * is still running after DEAD_CHECK_MILLS. For example, a flow that ends after 50 ms sets
     * alive before the 100 ms check, so nothing is shown and doOnCompletion gets id 0.
     */
    fun <T> Flow<T>.withLoading(
        mutex: Mutex? = null,
        onStart: suspend AlertEvent.Loading.() -> Unit = { doOnStart(this) },
        transform: suspend AlertEvent.Loading.() -> AlertEvent.Loading
    ): Job {
        // alive becomes true once the flow completes for any cause; loadingId is set only by the
        // delayed check.
        var alive = false
        var loadingId = 0L
        // The loading message is only shown if the flow is still running after the delay
        launch {
            kotlinx.coroutines.delay(DEAD_CHECK_MILLS)
            (mutex ?: Mutex()).withLock {
                if (!alive) {
                    val start = AlertEvent.Loading(getString2(StringIds.loadingText))
                    // The id of the transformed entry is the one later passed to doOnCompletion.
                    val value = start.transform()
                    loadingId = value.id
                    onStart(value)
                }
            }
        }
        return launch(mainDispatcher) {
            // onCompletion sits upstream of catch, so the completion step runs before a failure
            // reaches doOnCatch.
            this@withLoading.onCompletion { cause ->
                alive = true
                if (cause is CancellationException) {
                    AppLogger.logWarnThrowable(cause) {
                        val name = this@BaseViewModel.javaClass.name
                        "OnCancel:" + name + "\n" + Thread.currentThread().stackTrace.joinToString("\n")
                    }
                }
                doOnCompletion(loadingId)
            }.catch { e ->
                doOnCatch(e)
            }.collect()
        }
    }

    companion object {
        private const val DEAD_CHECK_MILLS = 100L
    }


    /**
     * Filled from the EventQueue's two flows in uiEventFlow; EMPTY is its initial value there.
     */
    data class CommonUiState(
        val loading: AlertEvent.Loading? = null,
        val message: AlertEvent? = null
    ) {
        companion object {
            val EMPTY = CommonUiState()
        }
    }

    /**
     * Defaults for collectSafely and runSafely: start emits the loading state, completion passes
     * the loading id to delay, and cancel and catch show the error as a message.
     */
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

    /**
     * Cancelling mainScope stops every job from launch and launchIO; viewModelScope is cancelled
     * by the ViewModel itself.
     */
    override fun onCleared() {
        super.onCleared()
        AppLogger.logAtLevel(4) { "${javaClass.name}: onCleared" }
        mainScope?.cancel()
    }

    protected fun getString(id: Int): String = resources2.getString(id)

    protected fun getFormattedString(id: Int, vararg formatArgs: Any?): String =
        resources2.getString(id, *formatArgs)

    protected fun launchIO(
        context: CoroutineContext = Dispatchers.IO,
        start: CoroutineStart = CoroutineStart.DEFAULT,
        block: suspend CoroutineScope.() -> Unit
    ): Job = launch(context = context, start = start, lambda = block)

    /**
     * Shared in viewModelScope, so the state lives until the view model is cleared; with Eagerly
     * it collects at once and holds initial until the first value.
     */
    protected fun <T> Flow<T>.cachedInViewModel(
        initial: T,
        started: SharingStarted = SharingStarted.Eagerly
    ) = stateIn(
        scope = viewModelScope,
        started = started,
        initialValue = initial
    )

    /**
     * The value goes to removeEvent, the call onMessageShown makes with an id, so here it acts as
     * an event id.
     */
    protected fun sleepFor(duration: Long) {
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

    /**
     * The loading entry is created in the flow's onStart, before the first item. A failing action
     * goes to onCatch and collection continues with the next item; an upstream failure is handled
     * by catch and ends the flow.
     */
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
        // are skipped and loadingId stays 0.
        val mutex = if (onStart == null) null else Mutex()
        var blocked = false
        var loadingId = 0L
        try {
            this.onStart {
                onStart?.let { start ->
                    mutex?.withLock {
                        if (!blocked) {
                            // transform may replace the entry, and the replacement's id is the one
                            // stored.
                            val loading = transform(AlertEvent.Loading(modal = true))
                            start(loading)
                            // Kept so the completion removes this loading entry.
                            loadingId = loading.id
                        }
                    }
                }
            }.catch {
                onCatch(it)
            }.onCompletion {
                // Placed after catch, so block runs both on success and after a caught failure.
                block?.invoke()
            }.collect {
                try {
                    action(it)
                } catch (it: Throwable) {
                    onCatch(it)
                }
            }
        } catch (it: Exception) {
            // Cancellation is passed to onCancel and then rethrown, so the caller stops as well.
            if (it is CancellationException) {
                onCancel(it)
                throw it
            } else {
                AppLogger.logDebugThrowable(it) { "try-catch for flow" }
                onCatch(it)
            }
        } finally {
            mutex?.withLock { blocked = true }
            // Receives the id of the loading entry, or 0 if it never ran; by default this goes to
            // delay, which removes that entry.
            onCompletion(loadingId)
        }
    }

    /**
     * Runs block in the caller's coroutine while the loading start runs in a separate job. The
     * mutex and blocked make sure the start either finishes before onCompletion reads loadingId or
     * never runs: if block ends first, no loading is shown and onCompletion gets 0.
     */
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
        var loadingId = 0L
        try {
            onStart?.let { start ->
                launch {
                    mutex?.withLock {
                        if (!blocked) {
                            val loading = transform(AlertEvent.Loading(modal = true))
                            start(loading)
                            loadingId = loading.id
                        }
                    }
                }
            }
            block()
        } catch (it: Exception) {
            if (it is CancellationException) {
                onCancel(it)
                throw it
            } else {
                onCatch(it)
            }
        } finally {
            mutex?.withLock { blocked = true }
            onCompletion(loadingId)
        }
    }

    // events
    protected suspend fun emitState(event: AlertEvent.Loading) {
        emitEvent(event)
    }

    /**
     * Loading entries, toasts and alerts all go into the same queue that uiEventFlow reads.
     */
    private suspend fun emitEvent(event: AlertEvent) {
        timer.addEvent(event)
    }

    /**
     * The view has shown the message with this id: it leaves the queue, so the next one can show.
     */
    fun onMessageShown(id: Long) {
        launch { timer.removeEvent(id) }
    }

    protected suspend fun emitMessage(message: String) {
        emitEvent(AlertEvent.ToastEvent(message))
    }

    protected suspend fun emitAlert(props: AlertProperties) {
        emitEvent(AlertEvent.Alert(props))
    }

    /**
     * Always non-blocking, so errors sent here show as messages, not dialogs.
     */
    protected suspend fun emitError(throwable: Throwable) {
        emitUiMessage(throwable)
    }

    /**
     * It does not wait: sleepFor launches the removal and returns at once.
     */
    protected suspend fun delay(timeout: Long) {
        sleepFor(timeout)
    }

    // error or event for showing as alert or message
    // if blocking is true show error as dialog
    // else show as message
    protected suspend fun emitUiMessage(throwable: Throwable, blocking: Boolean = false) {
        val message = throwable.errorMessage(resources2)
        if (blocking) emitAlert(
            AlertProperties(
                titleRes = StringIds.title,
                confirmRes = StringIds.confirm,
                text = message
            )
        ) else emitMessage(message)
    }

    /**
     * Made on first use by any emitter or by uiEventFlow, so they all share one queue.
     */
    private val timer: EventQueue by lazy { EventQueue() }

    // transformed common state
    protected val uiEventFlow: StateFlow<CommonUiState> by lazy {
        // Arguments go in constructor order, so the ack flow fills loading and the event flow
        // fills message. WhileSubscribed(5_000) keeps the upstream running for 5 seconds after the
        // last collector leaves.
        combine(timer.getAckFlow(), timer.getEventFlow(), ::CommonUiState)
            .stateIn(
                scope = viewModelScope,
                started = SharingStarted.WhileSubscribed(5_000),
                initialValue = CommonUiState.EMPTY
            )
    }

    /**
     * nopCollector ignores each item, and transform returns the loading entry unchanged.
     */
    private class FlowCallbacks(
        val doOnStart: suspend (AlertEvent.Loading) -> Unit,
        val doOnCompletion: suspend (Long) -> Unit,
        val doOnCancel: suspend (CancellationException) -> Unit,
        val doOnCatch: suspend (Throwable) -> Unit,
        val nopCollector: suspend (Any?) -> Unit = { },
        val transform: suspend (AlertEvent.Loading) -> AlertEvent.Loading = { it }
    )
}
