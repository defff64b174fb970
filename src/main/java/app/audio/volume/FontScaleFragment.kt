/*
 * Shows a slider inside a bottom sheet that edits the font scale level stored in PreferenceStore
 * through FontScalePrefs. While the lifecycle is at least STARTED, the stored level is collected
 * and pushed into the slider. Only changes the user makes are written back. Values set from code
 * also fire the change listener, but with fromUser false, so they are not stored again and cannot
 * loop.
 */
package app.audio.volume

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import app.binding.PreferenceStore
import app.bottomsheet.LiveBottomSheetDialog
import app.crypto.launchInLifecycleScope
import app.crypto.launchRepeatOnLifecycle
import app.live.databinding.LiveCpFontScaleBinding
import com.google.android.material.slider.Slider

/**
 * 字号设置 Body — Fragment 形态。托管到 [LiveBottomSheetDialog] 里展示。
 */
class FontScaleFragment : LiveBottomSheetDialog.ContentFragment() {

    private lateinit var binding: LiveCpFontScaleBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        binding = LiveCpFontScaleBinding.inflate(inflater, container, false)
        // The listener is attached at inflation, before onViewCreated starts collecting, so it
        // also sees the values the collector sets.
        binding.slider.addOnChangeListener { slider, value, fromUser ->
            onSliderChanged(slider, value, fromUser)
        }
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        launchRepeatOnLifecycle(Lifecycle.State.STARTED) {
            with(FontScalePrefs) { PreferenceStore.readFontScaleInt() }.collect { level ->
                // 档位 0/1/2 对应 1.0/1.2/1.4，超出范围时收敛到 0..2
                binding.slider.value = level.coerceIn(0, 2).toFloat()
            }
        }
    }

    private fun onSliderChanged(slider: Slider, value: Float, fromUser: Boolean) {
        // Skips values set by the collector below, so a level just read is not written back to the
        // store.
        if (!fromUser) return
        launchInLifecycleScope {
            // toInt truncates, so a slider value of 2.0 is stored as level 2.
            val level = value.toInt()
            with(FontScalePrefs) { PreferenceStore.writeFontScale(level) }
        }
    }
}
