package com.app.hero.ui.page.live.utils

import android.app.Dialog
import android.os.Bundle
import android.view.WindowManager
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.contract.ActivityResultContract
import androidx.core.app.ActivityOptionsCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope

/*
launch调用时启动界面选择资源
然后在onActivityResult方法里回调到调用方，并且关闭Dialog资源。
Dialog在调用launch方法时show出来。
*/
class UniversalResultLauncher<I, O>(contract: ActivityResultContract<I, O>? = null) : DialogFragment(),
        ActivityResultCallback<O> {

    /**
     * Registration runs from init because the Activity Result API rejects registering once the
     * fragment is started. The input and options passed are the ones launch stored.
     * The system re-creates a shown launcher without its contract (rotation, process restore), so
     * that copy launches nothing and closes.
     */
    init {
        lifecycleScope.launchWhenCreated {
            if (contract == null) {
                showsDialog = false
                dismissAllowingStateLoss()
            } else registerForActivityResult(contract, this@UniversalResultLauncher).launch(
                    input as I,
                            options,
                )
        }

    }

    private var input: I? = null
    private var options: ActivityOptionsCompat? = null
    private var callback: ActivityResultCallback<O>? = null

    /**
     * The caller's callback runs before dismiss().
     */
    override fun onActivityResult(result: O) {
        callback?.onActivityResult(result)
        dismiss()
    }

    /**
     * Callback, options and input must be stored before show so they are set when the contract
     * launches.
     */
    fun launch(
            fragmentManager: FragmentManager,
            input: I,
            options: ActivityOptionsCompat? = null,
            callback: ActivityResultCallback<O>,
    ) {
        this.callback = callback
        this.options = options
        this.input = input
        show(fragmentManager, "UniversalResultLauncher")
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Keeps the transparent host dialog from dimming the screen behind it.
        dialog.window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        return dialog
    }
}
