package app.audio.volume

import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment

/**
 * Returns a new [InputPanelFragment] with the specified [placeholder] in its arguments.
 */
fun newInstance(placeholder: String): Fragment {
    val fragment = InputPanelFragment()
    fragment.arguments = bundleOf("input_panel#place_holder" to placeholder)
    return fragment
}
