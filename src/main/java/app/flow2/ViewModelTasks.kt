package app.flow2

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/**
 * Runs a view model's task in its main scope, under its exception handler.
 */
fun BaseViewModel.launchTask(block: suspend CoroutineScope.() -> Unit): Job = launch(lambda = block)

/**
 * Runs one action of a task in place, so `return@runAction` ends just that action.
 */
suspend fun runAction(block: suspend () -> Unit) = block()
