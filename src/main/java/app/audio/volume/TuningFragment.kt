/*
 * Builds the tuning sheet in code as one vertical list: for each setting in the sheet's tuning
 * list, a name label followed by a slider or a switch. Each control sends only changes the user
 * makes. The setting is copied with the new value and handed to the activity-scoped bottom sheet
 * view model as a tuning action.
 */
package app.audio.volume

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.activityViewModels
import app.bottomsheet.BottomSheetContent
import app.bottomsheet.LiveAction
import app.bottomsheet.LiveEvent
import com.app.hero.ui.page.live.bottomsheet.LiveBottomSheetViewModel
import com.google.android.material.slider.Slider

/**
 * The tuning sheet: one row per [AudioSetting] of its [BottomSheetContent.TuningList], a slider for
 * a float setting and a switch for an on/off one; each change the user makes goes to the bottom
 * sheet's view model as a tuning action.
 */
class TuningFragment : BaseHiltFragment() {

    private val viewModel by activityViewModels<LiveBottomSheetViewModel>()
    private val tuningList by content<BottomSheetContent.TuningList>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val list = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        tuningList.tunings.forEach { setting ->
            list.addView(TextView(context).apply { setText(setting.config.nameRes) })
            list.addView(settingView(setting))
        }
        return list
    }

    /**
     * The when needs no else branch because each setting is either a float or a boolean setting.
     */
    private fun settingView(setting: AudioSetting<*>): View = when (setting) {
        is AudioSetting.FloatSetting -> Slider(requireContext()).apply {
            valueFrom = setting.config.range.start
            valueTo = setting.config.range.endInclusive
            if (setting.config.steps > 0) {
                // The configured steps count the stops between the two ends, so the range is split
                // into steps + 1 parts. For example, range 0..1 with 4 steps gives 0.2, which
                // allows 0, 0.2, 0.4, 0.6, 0.8 and 1.
                stepSize = (valueTo - valueFrom) / (setting.config.steps + 1)
            }
            // The slider rejects a value outside valueFrom..valueTo, so a stored value beyond the
            // range is clamped to the nearest end.
            value = setting.value.coerceIn(valueFrom, valueTo)
            // fromUser skips changes made in code, such as the initial value, so they are not sent
            // back as actions.
            addOnChangeListener { _, value, fromUser ->
                if (fromUser) sendTuning(setting.withValue(value))
            }
        }
        is AudioSetting.BooleanSetting -> SwitchCompat(requireContext()).apply {
            isChecked = setting.value
            // Only the LmAllMute setting can be disabled; every other switch stays enabled.
            isEnabled = (setting as? AudioSetting.LmAllMute)?.isEnabled ?: true
            // isPressed is true only while the user is touching the switch, so checked changes
            // made in code are not sent.
            setOnCheckedChangeListener { button, checked ->
                if (button.isPressed) sendTuning(setting.withValue(checked))
            }
        }
    }

    private fun sendTuning(setting: AudioSetting<*>) {
        viewModel.handleIntent(LiveEvent.ActionEvent(LiveAction.TuningAction(setting)))
    }
}
