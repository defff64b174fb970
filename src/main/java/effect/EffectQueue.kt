package effect

import java.util.concurrent.ConcurrentLinkedQueue

/** Room effects waiting to be shown, in arrival order; leaving the room drops them. */
object EffectQueue {
    private val pending = ConcurrentLinkedQueue<Any>()

    @JvmStatic
    fun clear() {
        pending.clear()
    }
}
