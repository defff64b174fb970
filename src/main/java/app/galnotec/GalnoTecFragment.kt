/*
 * Bottom-sheet controls for accompaniment playback: a volume slider, a mute button, a pair of
 * radio rows and a reset button, each sending an AudioState intent to a GalnoTecViewModel owned by
 * the parent fragment. After the view is created, a lifecycle-bound collector redraws every
 * control from viewStateFlow, so the UI only reflects state and never holds its own copy. While
 * playbackState is a Progress value, it shows a child ProgressDialog2 that reads the same view
 * model through its grandparent and renders the percentage.
 */
package app.galnotec

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import app.audio.volume.AudioSettingConfig
import app.crypto.launchRepeatOnLifecycle
import app.hero.util.CustomDialogFragment
import app.hero.util.createAlertDialog
import app.live.databinding.LiveCpGalnoTecBinding
import app.live.databinding.LiveCpProgressBinding
import com.app.hero.ui.R
import com.app.hero.ui.page.live.galnoTec.GalnoTecViewModel
import com.google.android.material.slider.Slider
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.map

class GalnoTecFragment : HiltBottomSheetFragment() {
    private lateinit var binding: LiveCpGalnoTecBinding
    /**
     * Scoped to the parent fragment, so this sheet, its parent and ProgressDialog2 all read and
     * write one view model instance.
     */
    private val viewModel: GalnoTecViewModel by viewModels(ownerProducer = { requireParentFragment() })

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = LiveCpGalnoTecBinding.inflate(inflater, container, false)
        val accVolume = AudioSettingConfig.AccVolumeConfig
        binding.progress.valueFrom = accVolume.range.start
        binding.progress.valueTo = accVolume.range.endInclusive
        // Programmatic value updates also fire this listener, which onVolumeChanged filters out.
        binding.progress.addOnChangeListener(::onVolumeChanged)

        binding.button.setOnClickListener(::onMicClick)

        binding.leadRadio0.findViewById<TextView>(R.id.radio_button)?.text =
            getString(R.string.lead_radio_0)
        binding.leadRadio1.findViewById<TextView>(R.id.radio_button)?.text =
            getString(R.string.lead_radio_1)

        binding.leadRadio0.setOnClickListener(::onOffClick)
        binding.leadRadio1.setOnClickListener(::onSingToggleClick)
        binding.openButton.setOnClickListener(::onResetClick)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        launchRepeatOnLifecycle(Lifecycle.State.STARTED) {
            var progressDialog: ProgressDialog2? = null
            try {
                // Sent on each entry into the collecting block, before the first state is
                // collected.
                viewModel.handleIntent(AudioState.Looping)
                viewModel.viewStateFlow.collectLatest {
                    // 开关
                    it.playbackState.let { state ->
                        val isPaused = state == PlaybackState.Paused
                        // Paused swaps the two layouts, flips the button label and is the only
                        // state in which the slider accepts input.
                        if (isPaused) {
                            binding.openLayout.visibility = View.VISIBLE
                            binding.noOpenLayout.visibility = View.GONE
                        } else {
                            binding.noOpenLayout.visibility = View.VISIBLE
                            binding.openLayout.visibility = View.GONE
                        }
                        // 按钮
                        binding.button.text =
                            getString(if (isPaused) R.string.lead_sing_off else R.string.lead_sing_on)
                        binding.progress.isEnabled = isPaused
                    }

                    // 进度条
                    val accVolume = AudioSettingConfig.AccVolumeConfig
                    // Clamped because the Material Slider rejects values outside
                    // valueFrom..valueTo.
                    binding.progress.value = it.progress.coerceIn(accVolume.range)
                    // The label uses the raw progress, not the clamped value: with a range ending
                    // at 2.0 and progress 1.0 it shows "50".
                    binding.summary.text = "%.0f".format(it.progress / accVolume.range.endInclusive * 100)
                    binding.summary.alpha = if (it.isEnabled) 1.0f else 0.38f
                    // Only one dialog is shown per run of Progress states; leaving Progress
                    // dismisses it and clears the reference so the next run creates a fresh one.
                    if (it.playbackState is PlaybackState.Progress) {
                        if (progressDialog == null) {
                            progressDialog = ProgressDialog2()
                            progressDialog!!.show(childFragmentManager, "DialogProgress")
                        }
                    } else {
                        progressDialog?.dismiss()
                        progressDialog = null
                    }

                    // 根据是否公开切换单选图标
                    if (it.accompaniment) {
                        binding.leadRadio0.findViewById<ImageView>(R.id.radio_icon)
                            ?.setImageResource(R.drawable.lead_radio_def)
                        binding.leadRadio1.findViewById<ImageView>(R.id.radio_icon)
                            ?.setImageResource(R.drawable.lead_radio_sel)
                    } else {
                        binding.leadRadio0.findViewById<ImageView>(R.id.radio_icon)
                            ?.setImageResource(R.drawable.lead_radio_sel)
                        binding.leadRadio1.findViewById<ImageView>(R.id.radio_icon)
                            ?.setImageResource(R.drawable.lead_radio_def)
                    }
                }
            } finally {
                // Runs when collection stops, so a dialog left open is not kept past the end of
                // the block; the state-loss variant tolerates dismissal after state has been
                // saved.
                progressDialog?.dismissAllowingStateLoss()
            }
        }

    }

    private fun onVolumeChanged(slider: Slider, progress: Float, fromUser: Boolean) {
        if (fromUser) {
            viewModel.handleIntent(AudioState.Volume(progress))
        }
    }

    private fun onMicClick(@Suppress("UNUSED_PARAMETER") view: View) {
        viewModel.handleIntent(AudioState.Muted)
    }

    /**
     * 选择第一个单选项
     */
    private fun onOffClick(@Suppress("UNUSED_PARAMETER") view: View) {
        viewModel.handleIntent(AudioState.Visibility(false))
    }

    /**
     * 选择第二个单选项，不满足条件时弹出提示
     */
    private fun onSingToggleClick(@Suppress("UNUSED_PARAMETER") view: View) {
        // Checks the current snapshot of the state; when canToggle is false only the warning
        // dialog appears and no intent is sent.
        if (!viewModel.viewStateFlow.value.canToggle()) {
            CustomDialogFragment(WarnDialogFactory).show(childFragmentManager, null)
            return
        }
        viewModel.handleIntent(AudioState.Visibility(true))
    }

    /**
     * Sends the same Muted intent as onMicClick.
     */
    private fun onResetClick(@Suppress("UNUSED_PARAMETER") view: View) {
        viewModel.handleIntent(AudioState.Muted)
    }

    /**
     * Stateless function object handed to CustomDialogFragment, which calls it with a Context to
     * build the warning dialog.
     */
    private object WarnDialogFactory :
            (Context) -> Dialog {
        override fun invoke(context: Context): Dialog = context.createAlertDialog(
            titleRes = R.string.dia_warm_prompt,
            messageRes = R.string.no_set_public_lead_sing_tips,
            positiveBtnRes = R.string.dia_ok_str,
        )
    }

    /**
     * Progress popup shown by GalnoTecFragment while the state is Progress; it renders the
     * percentage and offers a close button, while the parent handles dismissal when the state
     * leaves Progress.
     */
    class ProgressDialog2 : DialogFragment() {
        private lateinit var binding: LiveCpProgressBinding
        /**
         * This dialog is a child of GalnoTecFragment, so the parent of that parent owns the shared
         * view model.
         */
        private val viewModel: GalnoTecViewModel by viewModels(
            ownerProducer = { requireParentFragment().requireParentFragment() }
        )

        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
            super.onCreateDialog(savedInstanceState).apply {
                // Clears the window background so only the inflated layout is visible.
                window?.setBackgroundDrawableResource(android.R.color.transparent)
            }

        override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
        ): View? {
            binding = LiveCpProgressBinding.inflate(inflater, container, false)
            binding.closeButton.setOnClickListener(::onCloseClick)
            // 进度条不可以取消
            isCancelable = false
            return binding.root
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            launchRepeatOnLifecycle(Lifecycle.State.STARTED) {
                // Emits only when playbackState differs from the previous one by equality, then
                // keeps just Progress values.
                viewModel.viewStateFlow.distinctUntilChangedBy { it.playbackState }
                    .map { it.playbackState }
                    .filterIsInstance<PlaybackState.Progress>()
                    .collectLatest {
                        binding.progressBar.progress = it.progress
                        // Shows the integer progress with a percent sign, e.g. 40 becomes "40%".
                        binding.summaryText.text = "%d%%".format(it.progress)
                    }
            }
        }

        private fun onCloseClick(@Suppress("UNUSED_PARAMETER") view: View) {
            // Sends Unmuted and leaves dismissal to the parent's collector once the state changes.
            viewModel.handleIntent(AudioState.Unmuted)
        }
    }

}
