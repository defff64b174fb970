package app.hero.util

import android.app.Dialog
import android.content.Context
import android.os.Bundle

import androidx.fragment.app.DialogFragment

/**
 * 自定义 DialogFragment, 由 [createDialog] 创建 Dialog.
 */
class CustomDialogFragment(private val createDialog: ((context: Context) -> Dialog)? = null) : DialogFragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The system re-creates a shown fragment without its builder (rotation, process restore),
        // so that copy closes instead of showing.
        if (createDialog == null) {
            showsDialog = false
            dismissAllowingStateLoss()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // requireContext throws if the fragment is not attached to a context.
        return createDialog?.invoke(this.requireContext()) ?: super.onCreateDialog(savedInstanceState)
    }
}
