package media

import java.util.concurrent.ConcurrentHashMap

/** Media the live room keeps in memory by key; release drops all of it when the room closes. */
object MediaCache {
    private val entries = ConcurrentHashMap<String, Any>()

    @JvmStatic
    fun release() {
        entries.clear()
    }
}
