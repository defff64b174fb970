/*
 * Tracks one window-insets type, publishing its latest insets and visibility as state flows
 * whenever update receives matching insets.
 */
package app.hero.util

import androidx.core.graphics.Insets
import androidx.core.view.WindowInsetsCompat

import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Load [androidx.core.view.WindowInsetsCompat] changes from specific [androidx.core.view.WindowInsetsCompat.Type].
 * @param type the type of insets being update.
 * @param name the type name.
 */
class WindowInsetsTracker(
    private val type: Int,
    private val name: String
) {
    val insetsState = MutableStateFlow<Insets>(Insets.NONE)
    val visibleState = MutableStateFlow(false)

    fun update(windowInsetsCompat: WindowInsetsCompat, typeMask: Int) {
        // A mask of 0 updates unconditionally; otherwise the mask must share a bit with type, e.g.
        // mask 0b0110 with type 0b0010 updates.
        if (0 == typeMask || 0 != (typeMask and type)) {
            insetsState.value = windowInsetsCompat.getInsets(type)
            visibleState.value = windowInsetsCompat.isVisible(type)
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is WindowInsetsTracker) return false

        // Identity is the type alone, so two trackers with different names but equal types are
        // equal.
        return type == other.type
    }

    override fun hashCode(): Int {
        return type.hashCode()
    }

    override fun toString(): String {
        return "$name(${insetsState.value.left}, ${insetsState.value.top}, ${insetsState.value.right}, ${insetsState.value.bottom})"
    }
}
