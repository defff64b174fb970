/*
 * Builds and shows AppCompat alert dialogs from plain parameters. buildAlertDialog wraps a builder
 * with a theme. createAlertDialog picks that theme through DialogStyleSelector from the button
 * arguments, fills in the title, the message and up to three buttons, and wires the optional
 * callbacks. showAlertDialog creates the dialog and shows it. The properties-based and live-room
 * helpers map their inputs onto showAlertDialog, so every path ends in the same builder logic.
 */
package app.hero.util

import android.content.Context
import android.content.DialogInterface

import androidx.appcompat.app.AlertDialog

import com.app.hero.ui.R

import app.flow3.AlertProperties

/**
 * The block runs on the builder before create, so every setting it makes lands in the returned
 * dialog, which is not yet shown.
 */
fun Context.buildAlertDialog(themeResId: Int, block: AlertDialog.Builder.() -> Unit): AlertDialog {
    return AlertDialog.Builder(this, themeResId).apply {
        block()
    }.create()
}

/**
 * 主题由 [DialogStyleSelector] 根据按钮选择.
 */
fun Context.createAlertDialog(
    titleRes: Int = R.string.dia_warm_prompt,
    title: CharSequence = "",
    messageRes: Int = 0,
    message: CharSequence = "",
    positiveBtnRes: Int = 0,
    positive: CharSequence = "",
    negativeBtnRes: Int = 0,
    negative: CharSequence = "",
    neutralBtnRes: Int = 0,
    neutral: CharSequence = "",
    cancelable: Boolean = false,
    block: (AlertDialog.Builder.() -> Unit)? = null,
    doOnCancel: (() -> Unit)? = null,
    doOnDismiss: (() -> Unit)? = null,
    doOnNegative: (() -> Unit)? = null,
    doOnNeutral: (() -> Unit)? = null,
    doOnPositive: (() -> Unit)? = null
): AlertDialog {
    // The theme id is chosen from the six button arguments before the builder exists.
    val theme = DialogStyleSelector(
        positiveBtnRes,
        positive,
        negativeBtnRes,
        negative,
        neutralBtnRes,
        neutral
    )
    return buildAlertDialog(theme) {
        // A missing callback becomes a null listener; the button still appears and, as with any
        // AlertDialog button, simply dismisses the dialog.
        val positiveListener =
            if (null == doOnPositive) null else DialogInterface.OnClickListener { _, _ -> doOnPositive.invoke() }
        val negativeListener =
            if (null == doOnNegative) null else DialogInterface.OnClickListener { _, _ -> doOnNegative.invoke() }
        val neutralListener =
            if (null == doOnNeutral) null else DialogInterface.OnClickListener { _, _ -> doOnNeutral.invoke() }

        // Text wins over a resource id, and an id is used only when it is positive. With title ""
        // the default titleRes shows that string, while passing titleRes = 0 leaves no title.
        if (title.isNotEmpty()) setTitle(title) else if (titleRes > 0) setTitle(titleRes)
        if (message.isNotEmpty()) setMessage(message) else if (messageRes > 0) setMessage(
            messageRes
        )

        // Each button appears only if its text or a positive resource id is given; with neither,
        // it is absent even when a callback is passed.
        if (positive.isNotEmpty()) setPositiveButton(positive, positiveListener)
        else if (positiveBtnRes > 0) setPositiveButton(positiveBtnRes, positiveListener)

        if (negative.isNotEmpty()) setNegativeButton(negative, negativeListener)
        else if (negativeBtnRes > 0) setNegativeButton(negativeBtnRes, negativeListener)

        if (neutral.isNotEmpty()) setNeutralButton(neutral, neutralListener)
        else if (neutralBtnRes > 0) setNeutralButton(neutralBtnRes, neutralListener)

        // With cancelable false the back key cannot cancel the dialog, so doOnCancel then runs
        // only if cancel is called in code.
        setCancelable(cancelable)
        if (null != doOnCancel) setOnCancelListener { doOnCancel.invoke() }
        if (null != doOnDismiss) setOnDismissListener { doOnDismiss.invoke() }
        // The caller's block runs last, so it can override any setting above, including buttons
        // and listeners.
        block?.invoke(this)
    }
}

/**
 * Offers no neutral button; otherwise it passes every argument through to createAlertDialog and
 * shows the dialog before returning it.
 */
fun Context.showAlertDialog(
    titleRes: Int = R.string.dia_warm_prompt,
    title: CharSequence = "",
    messageRes: Int = 0,
    message: CharSequence = "",
    positiveBtnRes: Int = 0,
    positive: CharSequence = "",
    negativeBtnRes: Int = 0,
    negative: CharSequence = "",
    cancelable: Boolean = false,
    block: (AlertDialog.Builder.() -> Unit)? = null,
    doOnCancel: (() -> Unit)? = null,
    doOnDismiss: (() -> Unit)? = null,
    doOnNegative: (() -> Unit)? = null,
    doOnPositive: (() -> Unit)? = null
): AlertDialog {
    return createAlertDialog(
        titleRes = titleRes,
        title = title,
        messageRes = messageRes,
        message = message,
        positiveBtnRes = positiveBtnRes,
        positive = positive,
        negativeBtnRes = negativeBtnRes,
        negative = negative,
        cancelable = cancelable,
        block = block,
        doOnCancel = doOnCancel,
        doOnDismiss = doOnDismiss,
        doOnNegative = doOnNegative,
        doOnPositive = doOnPositive
    ).apply { show() }
}

/**
 * Shows an alert dialog using the provided [AlertProperties].
 *
 * @return The [AlertDialog] that was created and shown.
 */
fun Context.showAlertDialogFromProperties(properties: AlertProperties): AlertDialog {
    val titleRes = properties.titleRes
    val title = properties.title
    val messageRes = properties.textRes
    val message = properties.text
    val positiveBtnRes = properties.confirmRes
    val positive = properties.confirm
    val negativeBtnRes = properties.dismissRes
    // A null dismiss text becomes empty, which leaves dismissRes to decide whether a negative
    // button appears.
    val negative = properties.dismiss ?: ""
    // Back-press dismissal maps to cancelable; no cancel or dismiss callback is forwarded.
    val cancelable = properties.dismissOnBackPress
    val doOnPositive = properties.onConfirmClick
    val doOnNegative = properties.onDismissClick
    return showAlertDialog(
        titleRes = titleRes,
        title = title,
        messageRes = messageRes,
        message = message,
        positiveBtnRes = positiveBtnRes,
        positive = positive,
        negativeBtnRes = negativeBtnRes,
        negative = negative,
        cancelable = cancelable,
        doOnPositive = doOnPositive,
        doOnNegative = doOnNegative
    )
}

/**
 * The live room's alert: [msgRes] or [msg] as the message, [firstText] the confirming button
 * ([onFirst]) and [secondText] the cancelling one ([onCancel]). With [onDismissWithoutBtn] the
 * dialog can also be dismissed without a button, which calls it; [configViewCallback] sets up the
 * builder further (e.g. a custom view).
 */
fun Context.showLiveDialog(
    msgRes: Int = 0,
    msg: CharSequence = "",
    firstText: Int = 0,
    secondText: Int = 0,
    onCancel: (() -> Unit)? = null,
    onDismissWithoutBtn: (() -> Unit)? = null,
    configViewCallback: (AlertDialog.Builder.() -> Unit)? = null,
    onFirst: (() -> Unit)? = null
): AlertDialog = showAlertDialog(
    messageRes = msgRes,
    message = msg,
    positiveBtnRes = firstText,
    negativeBtnRes = secondText,
    cancelable = onDismissWithoutBtn != null,
    block = configViewCallback,
    doOnCancel = onDismissWithoutBtn,
    doOnNegative = onCancel,
    doOnPositive = onFirst
)
