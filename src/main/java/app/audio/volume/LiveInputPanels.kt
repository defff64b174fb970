package app.audio.volume

import androidx.core.os.bundleOf

/**
 * Returns a new [InputPanelFragment] with the specified [placeholder] in its arguments.
 */
object LiveInputPanels {
fun newInstance(placeholder: String): InputPanelFragment {
    val fragment = InputPanelFragment()
    fragment.arguments = bundleOf("input_panel#place_holder" to placeholder)
    return fragment
}
}
