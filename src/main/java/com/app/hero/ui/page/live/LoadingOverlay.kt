/*
 * Shows a loading message over an Activity or Fragment, either as a non-cancelable AlertDialog
 * when modal or as a small overlay view otherwise. Showing one kind tears down the other, so at
 * most one is alive. A repeat call reuses the existing dialog or view and only updates its text.
 * The overlay goes into a panel window tied to the owner's window token. With no token it goes
 * straight into an Activity's content FrameLayout, and its tag records which, so removal undoes
 * the matching attach.
 */
package com.app.hero.ui.page.live

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.PixelFormat
import android.os.IBinder
import android.view.Gravity
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.WindowManager
import android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
import android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
import android.view.WindowManager.LayoutParams.TYPE_APPLICATION_PANEL
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import app.crypto.detachFromParent
import app.hero.util.buildAlertDialog
import app.hero.util.inflater
import app.live.databinding.LiveLayoutLoadingBinding
import com.app.hero.ui.R
import logging.AppLogger
import app.flow3.createScaledThemedContext

/**
 * The owner's context: the Activity itself or the Fragment's; any other owner has none.
 */
private fun contextOf(owner: LifecycleOwner): Context {
    // The Fragment branch throws through requireContext when the fragment is not attached to a
    // context.
    return when (owner) {
        is Activity -> owner
        is Fragment -> owner.requireContext()
        else -> throw IllegalArgumentException("LoadingOverlay needs an Activity or a Fragment, current#$owner")
    }
}

class LoadingOverlay(private val lifecycleOwner: LifecycleOwner): TextDialog {
    private var dialog: Dialog? = null
    private var overlay: View? = null
    /**
     * Resolved on first use of windowManager, so constructing with an owner that has no context
     * yet does not fail.
     */
    private val windowManagerLazy = lazy { contextOf(lifecycleOwner).getSystemService(Context.WINDOW_SERVICE) as WindowManager }
    private val windowManager by windowManagerLazy

    private fun dismissDialog() {
        dialog?.dismiss()
        dialog = null
    }

    private fun removeOverlayView() {
        // A view attached inside the content FrameLayout is detached from its parent; any other
        // view is removed from the WindowManager at once.
        if (overlay?.tag == true) {
            overlay?.detachFromParent()
        }
        else {
            overlay?.run {
                windowManager.removeViewImmediate(this)
            }
        }
        overlay = null
    }

    /**
     * A Fragment's token is null while its view is missing or not yet attached to a window.
     */
    private fun findWindowToken(): IBinder? {
        return when (lifecycleOwner) {
            is Activity -> lifecycleOwner.window.decorView.applicationWindowToken
            is Fragment -> lifecycleOwner.view?.windowToken
            else -> null
        }
    }

    override fun show(text: String, modal: Boolean) {
        val ctx = contextOf(lifecycleOwner)
        val tv = if (modal) {
            removeOverlayView();
            dialog ?: ctx.buildAlertDialog(R.style.Live_Theme_Dialog_Loading, LoadingDialogConfigurator::configure).also {
                dialog = it;
                it?.show()
            };
            // Looked up after show, once the dialog has installed the live_layout_loading view set
            // by the configurator.
            dialog?.findViewById<TextView>(R.id.loading_text)
        } else {
            dismissDialog()
            // Inflated from a scaled context themed with Live_Theme rather than from the owner's
            // own theme.
            overlay ?: ctx.createScaledThemedContext(R.style.Live_Theme).run {
                LiveLayoutLoadingBinding.inflate(inflater()).root
            }.also {
                overlay = it
                val token = findWindowToken()
                // With no token and an owner that is not an Activity, the overlay is neither
                // attached nor kept.
                if (token == null) {
                    // No window token yet: attach directly to the activity's content view
                    if (lifecycleOwner is Activity) {
                        it.tag = true
                        val container = lifecycleOwner.window.decorView.findViewById(android.R.id.content) as FrameLayout
                        container.addView(it, FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.CENTER))
                    } else {
                        overlay = null
                    }
                } else {
                    // Not focusable and not touchable, so the panel takes no key input and touches
                    // pass to the window below.
                    val flag = FLAG_NOT_FOCUSABLE or
                            FLAG_NOT_TOUCHABLE
                    val type = TYPE_APPLICATION_PANEL
                    val params = WindowManager.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, type, flag, PixelFormat.TRANSPARENT)
                    params.gravity = Gravity.CENTER
                    params.token = token
                    params.title = "Loading Window"
                    windowManager.addView(it, params)
                }
            }
            overlay?.findViewById<TextView>(R.id.loading_text)
        }
        tv?.run {
            // An empty text hides only the label; the loading layout itself stays on screen.
            visibility = if (text.isNotEmpty()) VISIBLE else GONE
            setText(text)
        }
    }

    override fun dismiss() {
        // Any exception from either step is logged rather than thrown to the caller.
        try {
            dismissDialog()
            removeOverlayView()
        } catch (e: Exception) {
            AppLogger.e(e, "dismiss")
        }
    }

    private object LoadingDialogConfigurator {
        fun configure(builder: AlertDialog.Builder) {
            // Non-cancelable, so back presses and outside touches do not close the dialog.
            builder.setView(R.layout.live_layout_loading)
            builder.setCancelable(false)
        }
    }
}
