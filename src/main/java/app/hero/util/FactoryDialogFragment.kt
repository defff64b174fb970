package app.hero.util

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import androidx.fragment.app.DialogFragment

/**
 * Shows the dialog that [factory] builds for the fragment's context.
 */
class FactoryDialogFragment(private val factory: (Context) -> Dialog) : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = factory(requireContext())
}
