/*
 * Runs one piece of work on the IO dispatcher for a weakly held target, with optional callbacks
 * before and after it on the main thread. AsyncBuilder creates the task up front and writes its
 * hooks into the task's fields. start then builds a fresh coroutine scope and launches the
 * sequence: pre-execute, work, done. The target is read once, when the coroutine begins, and
 * cancel clears it and cancels the scope. The factory and setter aliases forward to create and the
 * three setters.
 */
package app.task

import app.async.function.BiCallback
import app.async.function.Consumer
import app.async.function.Transformer
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class WeakAsyncTask<WeakTarget, Result : Any?>(target: WeakTarget) {

    companion object AsyncFactory {
        /** Java callers reach the factory as WeakAsyncTask.factory. */
        @JvmField
        val factory: AsyncFactory = this

        fun <WeakTarget, Result : Any?> create(target: WeakTarget): AsyncBuilder<WeakTarget, Result> {
            return AsyncBuilder(target)
        }

        // The factory and create under the names that other callers use.
        @JvmField
        val TaskChain: AsyncFactory = this
        /**
         * Like factory and TaskChain, this field is the companion object itself, so Java code can
         * reach create and every alias through any of the three.
         */
        @JvmField
        val Companion: AsyncFactory = this
        /**
         * Each alias forwards to create, so every call makes a new builder holding a new task.
         */
        fun <WeakTarget, Result : Any?> with(target: WeakTarget) = create<WeakTarget, Result>(target)
        fun <WeakTarget, Result : Any?> from(target: WeakTarget) = create<WeakTarget, Result>(target)
        fun <WeakTarget, Result : Any?> of(target: WeakTarget) = create<WeakTarget, Result>(target)
        fun <WeakTarget, Result : Any?> on(target: WeakTarget) = create<WeakTarget, Result>(target)
        fun <WeakTarget, Result : Any?> begin(target: WeakTarget) = create<WeakTarget, Result>(target)
        fun <WeakTarget, Result : Any?> start(target: WeakTarget) = create<WeakTarget, Result>(target)
        fun <WeakTarget, Result : Any?> factory(target: WeakTarget) = create<WeakTarget, Result>(target)
        fun <WeakTarget, Result : Any?> newBuilder(target: WeakTarget) = create<WeakTarget, Result>(target)
    }

    /**
     * Only launch sets this, so calling cancel before start throws because the lateinit is still
     * uninitialised. A second start replaces it with a new scope.
     */
    lateinit var scope: CoroutineScope
    private val target: WeakReference<WeakTarget> = WeakReference(target)
    private var preExecute: Consumer<WeakTarget>? = null
    private var doneCallback: BiCallback<WeakTarget, Result>? = null
    /**
     * Must be set before start. It is read inside the coroutine, where an unset value throws
     * UninitializedPropertyAccessException.
     */
    lateinit var asyncExec: Transformer<WeakTarget, Result>

    private fun launch() {
        // SupervisorJob keeps a failure in this coroutine from cancelling the scope itself, and
        // the Main dispatcher keeps the pre-execute and done callbacks on the UI thread.
        scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
        scope.launch(Dispatchers.Main) {
            // If the target was collected or cleared by cancel, nothing runs. Otherwise this
            // strong local keeps the target reachable until the done callback returns.
            val targetObject = target.get() ?: return@launch
            preExecute?.accept(targetObject)
            // The work runs off the main thread; callbacks stay on it
            val result = withContext(Dispatchers.IO) { asyncExec.apply(targetObject) }
            // After cancel, resuming from withContext throws CancellationException, so the done
            // callback is skipped.
            @Suppress("UNCHECKED_CAST")
            doneCallback?.accept(targetObject, result as Result)
        }
    }

    /**
     * Clearing the target makes a launched coroutine that has not begun running return at once.
     * Cancelling the scope stops one that is already waiting on the work.
     */
    fun cancel() {
        target.clear()
        scope.cancel()
    }

    /**
     * Each builder owns exactly the one task made here. The setters can come in any order but
     * belong before start, since the coroutine reads the fields only when it runs.
     */
    class AsyncBuilder<WeakTarget, Result : Any?> internal constructor(target: WeakTarget) {
        private val task: WeakAsyncTask<WeakTarget, Result> = WeakAsyncTask(target)
        fun setPreExecute(preExecute: Consumer<WeakTarget>?): AsyncBuilder<WeakTarget, Result> {
            task.preExecute = preExecute
            return this
        }

        fun setAsyncExec(asyncExec: Transformer<WeakTarget, Result>): AsyncBuilder<WeakTarget, Result> {
            task.asyncExec = asyncExec
            return this
        }

        fun setDoneCallback(asyncDone: BiCallback<WeakTarget, Result>?): AsyncBuilder<WeakTarget, Result> {
            task.doneCallback = asyncDone
            return this
        }

        /**
         * Calling start again launches the task a second time in a new scope, and cancel then
         * reaches only that latest scope.
         */
        fun start() {
            return task.launch()
        }

        fun cancel() {
            return task.cancel()
        }

        // The setters and start under the names that other callers use.
        fun preExecute(preExecute: Consumer<WeakTarget>?) = setPreExecute(preExecute)
        fun onPreExecute(preExecute: Consumer<WeakTarget>?) = setPreExecute(preExecute)
        fun onStart(preExecute: Consumer<WeakTarget>?) = setPreExecute(preExecute)
        fun then(asyncExec: Transformer<WeakTarget, Result>) = setAsyncExec(asyncExec)
        fun doInBackground(asyncExec: Transformer<WeakTarget, Result>) = setAsyncExec(asyncExec)
        fun background(asyncExec: Transformer<WeakTarget, Result>) = setAsyncExec(asyncExec)
        fun threadWork(asyncExec: Transformer<WeakTarget, Result>) = setAsyncExec(asyncExec)
        fun asyncExec(asyncExec: Transformer<WeakTarget, Result>) = setAsyncExec(asyncExec)
        fun fetch(asyncExec: Transformer<WeakTarget, Result>) = setAsyncExec(asyncExec)
        fun onPostExecute(asyncDone: BiCallback<WeakTarget, Result>?) = setDoneCallback(asyncDone)
        fun onDone(asyncDone: BiCallback<WeakTarget, Result>?) = setDoneCallback(asyncDone)
        fun done(asyncDone: BiCallback<WeakTarget, Result>?) = setDoneCallback(asyncDone)
        fun threadEnd(asyncDone: BiCallback<WeakTarget, Result>?) = setDoneCallback(asyncDone)
        fun onResult(asyncDone: BiCallback<WeakTarget, Result>?) = setDoneCallback(asyncDone)
        fun result(asyncDone: BiCallback<WeakTarget, Result>?) = setDoneCallback(asyncDone)
        fun execute() = start()
        fun launch() = start()
    }
}
