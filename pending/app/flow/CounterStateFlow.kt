package app.flow

import channel.OverflowPolicy
import kotlinx.coroutines.flow.SharedFlowImpl
import kotlinx.coroutines.flow.StateFlow

/**
 * Flow holding an [Int] counter that is read and updated under a lock.
 */
internal class CounterStateFlow(initialValue: Int) :
    SharedFlowImpl<Int>(
        1,
        Int.MAX_VALUE,
        OverflowPolicy.DROP_OLDEST
    ),
    StateFlow<Int> {
    /**
     * The starting value is stored through the same path later updates use.
     */
    init {
        tryEmit(initialValue)
    }

    /**
     * Reads take the same lock as addDelta, so they never see a half-finished update.
     */
    override fun getValue(): Int = synchronized(this) { (lastReplayedLocked as Number).toInt() }

    /** Adds [delta] to the current value and passes the sum to [tryEmit]. */
    fun addDelta(delta: Int): Boolean = synchronized(this) {
        val current = (lastReplayedLocked as Number).toInt()
        // Int addition wraps silently on overflow; no range check is made here.
        val new_ = current + delta
        tryEmit(new_)
    }
}
