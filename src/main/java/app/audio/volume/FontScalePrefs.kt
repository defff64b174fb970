package app.audio.volume

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import app.binding.PreferenceStore
import app.crypto.launchRepeatOnLifecycle
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * The chat text's font scale as [FontScaleFragment] stores it, for the lists that follow it (held
 * apart from the fragment so they need not bring in the bottom sheet that hosts it).
 */
object FontScalePrefs {

    /** 字号档位的存储 Key。 */
    private const val KEY_FONT_SCALE = "live_key#font_scale"

    /** 观察字号缩放比例 (Float): 0→1.0 / 1→1.2 / 2→1.4。 */
    private fun PreferenceStore.readFontScale(): Flow<Float> =
        readFontScaleInt().map {
            // Any other level, e.g. -1 or 5, maps to 1.0.
            when (it) {
                1 -> 1.2f
                2 -> 1.4f
                else -> 1.0f
            }
        }

    /** 观察字号档位 (Int): 0/1/2。 */
    internal fun PreferenceStore.readFontScaleInt(): Flow<Int> =
        observe(KEY_FONT_SCALE, 0)

    /** 写入字号档位。 */
    internal suspend fun PreferenceStore.writeFontScale(level: Int) {
        // The level is stored as given; readers clamp or map it.
        setValue(KEY_FONT_SCALE, level)
    }

    /**
     * 在 [lifecycleOwner] 处于 STARTED 时订阅字号缩放比例，并回调 [FontScaleListener.setFontScale]。
     */
    fun FontScaleListener.bindFontScale(lifecycleOwner: LifecycleOwner) {
        // The listener is called again with the current factor whenever the owner returns to
        // STARTED.
        lifecycleOwner.launchRepeatOnLifecycle(Lifecycle.State.STARTED) {
            PreferenceStore.readFontScale().collect { setFontScale(it) }
        }
    }
}
