/*
 * Schedules a delayed loading event on the view model, sharing state with the caller through
 * mutable refs: isCancelled is read before emitting, and timer receives the emitted event's id.
 */
package app.flow2

import app.flow3.AlertEvent
import app.res.icons.StringIds
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

// After a short delay, emits a loading event unless the work was already marked done.
internal suspend fun FlowCollector<*>.LaunchCollectLambda(
    action: (suspend (AlertEvent.Loading) -> Unit)?,
    viewModel: BaseViewModel,
    mutex: Mutex?,
    isCancelled: kotlin.jvm.internal.Ref.BooleanRef,
    block: suspend (AlertEvent.Loading) -> AlertEvent.Loading,
    timer: kotlin.jvm.internal.Ref.LongRef
) {
    action ?: return
    viewModel.launch {
        delay(100)
        // If mutex is null, withLock never runs, so nothing is emitted.
        mutex?.withLock {
            if (!isCancelled.element) {
                val result = block(AlertEvent.Loading(viewModel.getString2(StringIds.loading)))
                // Stores the id of the event that block returned, not the id of the one built
                // above.
                timer.element = result.id
                action.invoke(result)
            }
        }
    }
}
