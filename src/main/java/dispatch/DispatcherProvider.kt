package dispatch

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/** The dispatchers that repositories and flows run their work on. */
object DispatcherProvider {
    /** Network and disk work. */
    val IO: CoroutineDispatcher get() = Dispatchers.IO

    fun io(): CoroutineDispatcher = Dispatchers.IO

    /** CPU-bound work off the main thread. */
    fun background(): CoroutineDispatcher = Dispatchers.Default
}
