/*
 * Turns each state from the view model's playback state flow into at most one tracked dialog plus
 * a separate progress text. Each new state first cancels the dialog kept from the previous state.
 * A `when` picks a new dialog for the agreement, error, password or payment states. A second
 * `when` shows or hides the progress text for the connecting-type states. The progress text is
 * also dismissed when collection ends.
 */
package app.audio.volume

import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.text.style.RelativeSizeSpan
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Lifecycle
import app.crypto.launchRepeatOnLifecycle
import app.error2.ServerErrorHandler
import app.flow3.ToastHelper
import app.flow3.errorMessage
import app.hero.util.showLiveDialog
import app.live.databinding.LiveLayoutInputPasswordBinding
import com.app.hero.model.formatPayText
import com.app.hero.ui.R
import com.app.hero.ui.page.live.LiveActivity
import com.app.hero.ui.page.live.LiveEvent as LiveIntent
import com.app.hero.ui.page.live.LiveViewModel
import com.app.hero.ui.page.live.dialogControllerOf
import com.app.hero.ui.page.live.utils.ChatChannel
import com.app.hero.ui.page.live.utils.LiveEvent
import com.app.hero.ui.webview.LiveAgreementDialog
import kotlinx.coroutines.flow.collectLatest

/**
 * Shows a dialog for each live state while the activity is started, and a progress text while connecting.
 */
fun LiveActivity.bindState(
    viewModel: LiveViewModel
) {
    val activity = this
    activity.launchRepeatOnLifecycle(Lifecycle.State.STARTED) {
        // One controller is shared by every state, so showing new text or dismissing it acts on
        // the same progress text across emissions.
        val textDialog = activity.dialogControllerOf
        try {
            var dialog: AlertDialog? = null
            // `collectLatest` cancels the block still running for an older state when a newer one
            // arrives, so only the latest state's dialog logic completes.
            viewModel.getPlaybackStateFlowPublic().collectLatest { state ->
                dialog?.cancel()
                dialog = when (state) {
                    is LiveEvent.Version -> {
                        // Declared first as a nullable `var` so the callback passed to the
                        // constructor can refer to this same dialog and close it after requesting
                        // a refresh.
                        var dia: LiveAgreementDialog? = null
                        dia = LiveAgreementDialog(
                            activity, state.time
                        ) { read ->
                            viewModel.handleIntent(LiveIntent.Refresh)
                            dia?.close()
                        }
                        dia?.show()
                        // The agreement dialog is not stored in `dialog`, so the cancel at the
                        // next state does not close it; only its own callback does.
                        null
                    }

                    is LiveEvent.Error -> {
                        val msg = state.throwable
                        // The leave-room dialog is shown only when this returns true; otherwise
                        // the state yields no dialog.
                        if (ServerErrorHandler.getInstance().handleErrorMessage(
                                msg.message, true
                            )
                        ) {
                            activity.showLiveDialog(
                                msg = msg.errorMessage(activity.resources),
                                firstText = R.string.leave_room
                            ) {
                                activity.finish()
                            }
                        } else null
                    }

                    is LiveEvent.Password -> {
                        val viewBind = LiveLayoutInputPasswordBinding.inflate(activity.layoutInflater)
                        viewBind.input.hint =
                            SpannedString(SpannableStringBuilder(activity.getString(R.string.room_password)).apply {
                                // Spans the whole hint, from 0 to its length, at 0.6 of the
                                // input's text size.
                                setSpan(
                                    RelativeSizeSpan(0.6f), 0, length, 0
                                )
                            })
                        val passwordDialog = activity.showLiveDialog(
                            R.string.input_room_pwd,
                            firstText = R.string.dia_ok_str,
                            secondText = R.string.dia_cancel_str,
                            onCancel = { activity.finish() },
                            configViewCallback = {
                                setView(viewBind.root)
                            }
                        )
                        // Keeps the dialog open until the entered password matches.
                        passwordDialog.getButton(AlertDialog.BUTTON_POSITIVE)
                            .setOnClickListener {
                                val password = viewBind.input.editableText.toString()
                                // Compares the typed text directly with the password carried in
                                // the state; any mismatch only shows a toast and leaves the dialog
                                // open.
                                if (password != state.pwd) {
                                    ToastHelper.showToastResource(
                                        activity, R.string.pwd_err
                                    )
                                } else {
                                    viewModel.handleIntent(LiveIntent.PasswordVerified)
                                    // By the time a click happens, `dialog` already holds this
                                    // password dialog, so this closes it.
                                    dialog?.cancel()
                                }
                            }
                        // Returned so it becomes the tracked `dialog` for the cancel above and at
                        // the next state.
                        passwordDialog
                    }

                    is LiveEvent.Payable -> {
                        // Cancel leaves the activity, while dismissing without a button sends
                        // `Back` to the view model.
                        activity.showLiveDialog(
                            msg = activity.getString(
                                R.string.live_need_fee,
                                state.payable.formatPayText(activity.resources)
                            ),
                            firstText = R.string.dia_ok_str,
                            secondText = R.string.dia_cancel_str,
                            onCancel = {
                                activity.finish()
                            },
                            onDismissWithoutBtn = {
                                viewModel.handleIntent(LiveIntent.Back)
                            })
                    }

                    // Every other state is listed explicitly, so each yields no dialog.
                    LiveEvent.Idle, LiveEvent.Closed, LiveEvent.Loading, LiveEvent.Connected, LiveEvent.Disconnected, LiveEvent.Paused, LiveEvent.Resumed, LiveEvent.Finished, LiveEvent.Cancelled, LiveEvent.Offline, LiveEvent.Reconnecting, LiveEvent.Connecting, LiveEvent.Optimizing, LiveEvent.Hidden, LiveEvent.None -> {
                        null
                    }
                }
                // Runs for every state, independently of the dialog chosen above.
                when (state) {
                    LiveEvent.Connecting, LiveEvent.Reconnecting -> {
                        textDialog.show(activity.getString(R.string.connecting))
                    }

                    LiveEvent.Optimizing -> {
                        // Shows the optimizing text only when `isInRoom()` is true; otherwise the
                        // connecting text.
                        val res = if (ChatChannel.config.isInRoom()) {
                            R.string.optimizing
                        } else {
                            R.string.connecting
                        }
                        textDialog.show(activity.getString(res))
                    }

                    else -> {
                        // Any state not matched above hides the progress text.
                        textDialog.dismiss()
                    }

                }
            }
        } finally {
            // Runs when collection stops or is cancelled, so the progress text does not stay
            // visible.
            textDialog.dismiss()
        }
    }
}
