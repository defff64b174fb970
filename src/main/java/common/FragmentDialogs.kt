package common

import android.app.Dialog
import androidx.fragment.app.Fragment
import app.hero.util.createAlertDialog as createContextAlertDialog

/**
 * A prompt of this fragment: [message] with an OK button that runs [okAction], and a cancel
 * button when [cancelButton] is set; the dialog is not cancelable by the back key.
 */
fun Fragment.createAlertDialog(
    message: Int,
    okButton: Int,
    cancelButton: Int = 0,
    okAction: (() -> Unit)? = null,
): Dialog = requireContext().createContextAlertDialog(
    messageRes = message,
    positiveBtnRes = okButton,
    negativeBtnRes = cancelButton,
    doOnPositive = okAction,
)
