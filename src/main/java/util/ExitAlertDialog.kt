package util

import android.app.Dialog
import androidx.fragment.app.Fragment
import app.hero.util.createAlertDialog as createContextAlertDialog

/**
 * The leave-room prompt: [negativeText] is its message and [positiveTextId] its neutral button,
 * which only closes it; the second pair of buttons runs [onPositiveButton2Clicked] and
 * [onNegativeButton2Clicked].
 */
fun Fragment.createAlertDialog(
    negativeText: Int,
    positiveTextId: Int,
    positiveText2Id: Int,
    negativeText2Id: Int,
    onPositiveButton2Clicked: () -> Unit,
    onNegativeButton2Clicked: () -> Unit,
): Dialog = requireContext().createContextAlertDialog(
    messageRes = negativeText,
    neutralBtnRes = positiveTextId,
    positiveBtnRes = positiveText2Id,
    negativeBtnRes = negativeText2Id,
    cancelable = true,
    doOnPositive = onPositiveButton2Clicked,
    doOnNegative = onNegativeButton2Clicked,
)
