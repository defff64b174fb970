/*
 * Shows toasts and dialogs through the application's context and the app's own dialog classes.
 * Toasts need no activity, while dialogs take the parent activity. A single loading dialog is held
 * in a static field, so showLoadingDialog and dismissProgressDialog work as a pair. Except for
 * showCustomToast, the helpers that take message text show nothing when it is null or blank.
 */
package app.util2;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.hero.ui.R;
import com.app.hero.ui.context.HeroApplication;

import app.ui.dialog.DialogResultListener;
import app.ui.dialog.IconToast;
import app.ui.dialog.IosAlertDialog;
import app.ui.dialog.LoadingProgressDialog;
import app.ui.dialog.TipsToast;

public class ToastDialogHelper {
    /**
     * Holds only the most recent loading dialog. If showLoadingDialog runs twice, the first dialog
     * is dismissed before the second is shown.
     */
    private static LoadingProgressDialog progressDialog;

    /**
     * Does nothing when no dialog is held; clearing the field lets the next showLoadingDialog
     * start fresh.
     */
    public static void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * A null or blank message is dropped; the icon is set before the toast is shown.
     */
    private static void showStyledToast(int iconResId, String message) {
        if (message != null && message.trim().length() > 0) {
            IconToast iconToast = IconToast.makeText(HeroApplication.getInstance(), message, 0);
            iconToast.setIcon(iconResId);
            iconToast.setText(message);
            iconToast.show();
        }
    }

    /**
     * message must be non-null here, and blank text hides the label instead of skipping the toast.
     * An icon id of 0 hides the image and keeps the layout's own padding.
     */
    public static void showCustomToast(String message, int iconResId) {
        View view = ((LayoutInflater) HeroApplication.getInstance().getSystemService("layout_inflater")).inflate(R.layout.custom_toast2, null);
        ImageView iv = (ImageView) view.findViewById(R.id.img);
        TextView tv = (TextView) view.findViewById(R.id.txt);
        if (iconResId != 0) {
            view.setPadding(20, 20, 20, 20);
            iv.setVisibility(View.VISIBLE);
            iv.setBackgroundResource(iconResId);
        } else {
            iv.setVisibility(View.GONE);
        }
        if (message.trim().length() > 0) {
            if (iconResId != 0) {
                // The text gets extra top padding only when an icon sits above it.
                tv.setPadding(0, 5, 0, 0);
            }
            tv.setText(message);
        } else {
            tv.setVisibility(View.GONE);
        }
        // A toast built around the inflated custom view, with gravity 17 and no offset.
        Toast toast = new Toast(HeroApplication.getInstance());
        toast.setGravity(17, 0, 0);
        toast.setDuration(1);
        toast.setView(view);
        toast.show();
    }

    /**
     * Icon-only variant of showCustomToast that inflates a separate layout.
     */
    public static void showIconToast(int iconResId) {
        View view = ((LayoutInflater) HeroApplication.getInstance().getSystemService("layout_inflater")).inflate(R.layout.custom_toast3, null);
        ImageView iv = (ImageView) view.findViewById(R.id.img);
        if (iconResId != 0) {
            view.setPadding(20, 20, 20, 20);
            iv.setVisibility(View.VISIBLE);
            iv.setBackgroundResource(iconResId);
        } else {
            iv.setVisibility(View.GONE);
        }
        Toast toast = new Toast(HeroApplication.getInstance());
        toast.setGravity(17, 0, 0);
        toast.setDuration(1);
        toast.setView(view);
        toast.show();
    }

    /**
     * Title and button texts are passed through unchanged, and the listener is handed to the
     * dialog.
     */
    public static void showMessageDialog(Activity parent, String title, String message, String okText, String cancelText, DialogResultListener listener) {
        if (message != null && message.trim().length() > 0) {
            IosAlertDialog dialog = new IosAlertDialog(parent, listener);
            dialog.setTitle(title);
            dialog.setMessage(message);
            dialog.setButtons(okText, cancelText);
            dialog.show();
        }
    }

    public static void showWarningDialog(Activity parent, String message) {
        // Only this helper also skips the dialog when the parent activity is finishing.
        if (message != null && message.trim().length() > 0 && !parent.isFinishing()) {
            IosAlertDialog dialog = new IosAlertDialog(parent, null);
            dialog.setButtons(AppUtils.getStringRes(R.string.dia_ok_str), null);
            dialog.setTitle(AppUtils.getStringRes(R.string.dia_warm_prompt));
            dialog.setMessage(message);
            dialog.show();
        }
    }

    /**
     * Same as showWarningDialog, except that it passes a listener and does not check isFinishing.
     */
    public static void showOkDialog(Activity parent, String message, DialogResultListener listener) {
        if (message != null && message.trim().length() > 0) {
            IosAlertDialog dialog = new IosAlertDialog(parent, listener);
            dialog.setButtons(AppUtils.getStringRes(R.string.dia_ok_str), null);
            dialog.setTitle(AppUtils.getStringRes(R.string.dia_warm_prompt));
            dialog.setMessage(message);
            dialog.show();
        }
    }

    public static void showShortToast(String message) {
        if (message != null && message.trim().length() > 0) {
            TipsToast toastCommom = TipsToast.makeText(HeroApplication.getInstance(), message, 0);
            if (toastCommom != null) {
                toastCommom.setText(message);
                toastCommom.show();
            }
        }
    }

    /**
     * Dismisses any earlier held dialog, then replaces it.
     */
    public static void showLoadingDialog(Activity parent, LoadingProgressDialog.CancelCallback cb) {
        // Called first so the field never loses track of a dialog still on screen.
        dismissProgressDialog();
        progressDialog = new LoadingProgressDialog(parent);
        progressDialog.setCancelCallback(cb);
        progressDialog.show();
    }

    /**
     * The fail, success and warning toasts differ only in the drawable they pass to
     * showStyledToast.
     */
    public static void showFailToast(String message) {
        showStyledToast(R.drawable.toast_fail, message);
    }

    public static void showSuccessToast(String message) {
        showStyledToast(R.drawable.toast_succ, message);
    }

    public static void showWarningToast(String message) {
        showStyledToast(R.drawable.toast_warning, message);
    }
}
