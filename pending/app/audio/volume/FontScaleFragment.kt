package app.audio.volume

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import app.binding.PreferenceStore
import app.bottomsheet.LiveBottomSheetDialog
import app.crypto.launchInLifecycleScope
import app.crypto.launchRepeatOnLifecycle
import app.live.databinding.LiveCpFontScaleBinding
import com.google.android.material.slider.Slider
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * 字号设置 Body — Fragment 形态。托管到 [LiveBottomSheetDialog] 里展示。
 */
class FontScaleFragment : LiveBottomSheetDialog.ContentFragment() {

    /**
     * Set in onCreateView; reading it earlier throws.
     */
    private lateinit var binding: LiveCpFontScaleBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        binding = LiveCpFontScaleBinding.inflate(inflater, container, false)
        binding.slider.addOnChangeListener { slider, value, fromUser ->
            onSliderChanged(slider, value, fromUser)
        }
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Collection restarts each time the fragment reaches STARTED, so the slider is refreshed
        // from the store.
        launchRepeatOnLifecycle(this, Lifecycle.State.STARTED) {
            PreferenceStore.readFontScaleInt().collect { level ->
                // 档位 0/1/2 对应 1.0/1.2/1.4，超出范围时收敛到 0..2
                binding.slider.value = level.coerceIn(0, 2).toFloat()
            }
        }
    }

    private fun onSliderChanged(slider: Slider, value: Float, fromUser: Boolean) {
        // Values pushed from the store arrive with fromUser false; returning here stops them from
        // being written back.
        if (!fromUser) return
        launchInLifecycleScope {
            // toInt drops any fraction, e.g. 1.9f becomes level 1.
            val level = value.toInt()
            PreferenceStore.writeFontScale(level)
        }
    }

    companion object {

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
        private fun PreferenceStore.readFontScaleInt(): Flow<Int> =
            observe(KEY_FONT_SCALE, 0)

        /** 写入字号档位。 */
        private suspend fun PreferenceStore.writeFontScale(level: Int) {
            // The level is stored as given; readers clamp or map it.
            setValue(KEY_FONT_SCALE, level)
        }

        /**
         * 在 [lifecycleOwner] 处于 STARTED 时订阅字号缩放比例，并回调 [FontScaleListener.setFontScale]。
         */
        fun FontScaleListener.bindFontScale(lifecycleOwner: LifecycleOwner) {
            // The listener is called again with the current factor whenever the owner returns to
            // STARTED.
            launchRepeatOnLifecycle(lifecycleOwner, Lifecycle.State.STARTED) {
                PreferenceStore.readFontScale().collect { setFontScale(it) }
            }
        }
    }
}
