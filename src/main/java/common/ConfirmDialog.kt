package common

import android.app.Dialog
import android.os.Bundle
import android.widget.CheckBox
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.app.hero.ui.R

/**
 * A confirmation with an "ask me every time" box, ticked at first: [onConfirm] hears whether the
 * box was still ticked; cancelling does nothing.
 */
class ConfirmDialog() : DialogFragment() {

    constructor(block: ConfirmDialog.() -> Unit) : this() {
        block()
    }

    var message: CharSequence = ""
    var onConfirm: (Boolean) -> Unit = {}

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val remind = CheckBox(requireContext()).apply {
            setText(R.string.confirm_remind_again)
            isChecked = true
        }
        return AlertDialog.Builder(requireContext())
            .setMessage(message)
            .setView(remind)
            .setPositiveButton(R.string.dia_ok_str) { _, _ -> onConfirm(remind.isChecked) }
            .setNegativeButton(R.string.dia_cancel_str, null)
            .create()
    }
}
