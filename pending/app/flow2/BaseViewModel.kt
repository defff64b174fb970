package app.flow2

import android.content.res.Resources
import app.crypto.logDebugThrowable
import app.crypto.logWarnThrowable
import app.logging.AppLogger
import app.res.icons.StringRes
import app.flow3.EventQueue
import com.app.hero.common.ui.UiMessage
import java.util.concurrent.CancellationException
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * The common event queue and the main scope are created on first use, not at construction.
 */
abstract class BaseViewModel {
    private val commonUiEventQueue by lazy { EventQueue() }
    val mainDispatcher: CoroutineContext by lazy {
        Dispatchers.Main
    }
    /**
     * Every uncaught exception is logged. Only non-cancellation ones go on to reportError.
     */
    private val exceptionHandler: CoroutineExceptionHandler =
        object : AbstractCoroutineContextElement(CoroutineExceptionHandler.Key), CoroutineExceptionHandler {
            override fun handleException(
                context: CoroutineContext,
                e: Throwable
            ) {
                logDebugThrowable(AppLogger, e) {
                    "uncaught exception"
                }
                if (e !is CancellationException) {
                    // handleException cannot suspend, so reportError runs in a new coroutine on
                    // the main scope.
                    launch { reportError(e) }
                }
            }
        }
    private var mainScope: CoroutineScope? = null

    protected abstract val resources2: Resources

    protected abstract val uiEventFlow: StateFlow<UiState>

    protected abstract fun onLoadById(id: Long)

    fun launch(
        context: CoroutineContext? = null,
        start: CoroutineStart? = null,
        lambda: suspend CoroutineScope.() -> Unit
    ): Job {
        // The handler is added last, so it replaces any handler already in the given context.
        val coroutineContext = (context ?: mainDispatcher) + exceptionHandler
        return getMainScope().launch(coroutineContext, start ?: CoroutineStart.DEFAULT, lambda)
    }

    /**
     * Creates the scope once and reuses it. SupervisorJob keeps one failed child from cancelling
     * its siblings.
     */
    protected fun getMainScope(): CoroutineScope {
        val raw = mainScope
        if (raw != null) return raw
        val scp = CoroutineScope(SupervisorJob() + mainDispatcher)
        mainScope = scp
        return scp
    }

    protected fun getString2(resId: Int): String {
        return resources2.getString(resId)
    }

    /**
     * Cancellation is never broadcast to the UI; it is only logged.
     */
    open suspend fun reportError(e: Throwable, broadcastToUi: Boolean = true) {
        if (broadcastToUi && e !is CancellationException) {
            emitState(UiMessage.FromThrowable(e))
        } else {
            logDebugThrowable(AppLogger, e) { "error not broadcast" }
        }
    }

    protected suspend fun emitState(state: UiMessage) {
        commonUiEventQueue.emit(state)
    }

    protected open suspend fun doOnStart(loading: UiMessage.Loading) {
        emitState(loading)
    }

    protected open suspend fun doOnCatch(e: Throwable) {
        reportError(e)
    }

    /**
     * Sends a Loading with empty text and false. loadingId stays 0 when no loading message was
     * shown.
     */
    protected open suspend fun doOnCompletion(loadingId: Long) {
        emitState(UiMessage.Loading("", false, loadingId))
    }

    fun <T> Flow<T>.withLoading(
        mutex: Mutex? = null,
        onStart: suspend UiMessage.Loading.() -> Unit = { doOnStart(this) },
        transform: suspend UiMessage.Loading.() -> UiMessage.Loading
    ): Job {
        // alive turns true when the flow finishes, so the delayed check skips the loading message.
        var alive = false
        var loadingId = 0L
        // The loading message is only shown if the flow is still running after the delay
        launch {
            delay(DEAD_CHECK_MILLS)
            mutex?.withLock {
                if (!alive) {
                    val start = UiMessage.Loading(getString2(StringRes.loadingText))
                    val value = start.transform()
                    // The id is kept so the completion message refers to the same loading entry.
                    loadingId = value.id
                    onStart(value)
                }
            }
        }
        return launch(mainDispatcher) {
            // onCompletion sits upstream of catch, so it runs for normal end, error and
            // cancellation before doOnCatch.
            this@withLoading.onCompletion { cause ->
                alive = true
                // Cancellation logs the class name and the current thread's stack trace.
                if (cause is CancellationException) {
                    logWarnThrowable(AppLogger, cause) {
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

    open class UiState

    companion object {
        /**
         * Delay in milliseconds before the loading message may appear.
         */
        private const val DEAD_CHECK_MILLS = 100L
    }
}
