/*
 * Turns a view model's UI state stream into on-screen feedback for an Activity or Fragment, inside
 * a block launched through launchRepeatOnLifecycle with STARTED. For each emitted state, a toast
 * or alert message is shown and then its id is passed to loadById. A loading overlay is shown or
 * dismissed depending on the state's loading value. Open alerts are tracked by message id.
 */
package com.app.hero.ui.page.live

import android.app.Activity
import android.app.Dialog
import android.content.Context
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import app.hero.util.showAlertDialogFromProperties
import app.flow3.AlertEvent
import app.crypto.launchRepeatOnLifecycle
import app.util2.ToastDialogHelper
import app.flow2.BaseViewModel
import app.flow2.ResourceViewModel

val LifecycleOwner.dialogControllerOf: TextDialog
    get() {
        // Each read builds a new overlay, so callers must keep the instance they show.
        return LoadingOverlay(this)
    }

private val LifecycleOwner.contextOf: Context
    get() {
        // Any owner that is neither an Activity nor a Fragment throws here.
        return when (this) {
            is Activity -> this
            is Fragment -> requireContext()
            else -> throw IllegalArgumentException("only Activity or Fragment can collectUiState, current#$this")
        }
    }

fun LifecycleOwner.collectUiState(
    viewModel: ResourceViewModel<*, *, *>,
) {
    launchRepeatOnLifecycle(Lifecycle.State.STARTED) {
        // Read once per run so show and dismiss reach the same overlay.
        val loadingDialog: TextDialog = this@collectUiState.dialogControllerOf
        // Alert dialogs currently shown, keyed by message id
        val alerts: MutableMap<Long, Dialog> by lazy { mutableMapOf() }
        try {
            viewModel.observeUiState().collect CommonObs@{ state: BaseViewModel.CommonUiState ->
                when (val message = state.message) {
                    is AlertEvent.ToastEvent -> {
                        ToastDialogHelper.showShortToast(message.text)
                        viewModel.loadById(message.id)
                    }
                    is AlertEvent.Alert -> {
                        // A duplicate id reuses the open dialog instead of opening another.
                        alerts.getOrPut(message.id) {
                            val ctx: Context = this@collectUiState.contextOf
                            ctx.showAlertDialogFromProperties(message.properties).apply {
                                setOnDismissListener {
                                    // Dropping the entry lets a later alert with this id open
                                    // again.
                                    alerts.remove(message.id)
                                }
                            }
                        }
                        viewModel.loadById(message.id)
                    }
                    else -> {

                    }
                }
                // A null loading value dismisses the overlay.
                state.loading?.let { loading: AlertEvent.Loading ->
                    loadingDialog.show(loading.text, loading.modal)
                } ?: loadingDialog.dismiss()

            }
        } finally {
            // Runs on completion or cancellation so the overlay is never left showing.
            loadingDialog.dismiss()
        }
    }
}
