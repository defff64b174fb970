package app.hero.util

import android.app.Dialog
import android.content.Context
import android.os.Bundle

import androidx.fragment.app.DialogFragment

/**
 * 自定义 DialogFragment, 由 [createDialog] 创建 Dialog.
 */
class CustomDialogFragment(private val createDialog: (context: Context) -> Dialog) : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // requireContext throws if the fragment is not attached to a context.
        return createDialog.invoke(this.requireContext())
    }
}
