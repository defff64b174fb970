package widget;

import android.app.AlertDialog;
import android.content.Context;

import com.app.hero.ui.R;

/**
 * A yes/no confirmation (by default the second one before a verification-code SMS is sent): the
 * listener hears true when the user accepts, false when the user declines.
 */
public class ConfirmDialog {

    /** Hears the user's answer. */
    public interface OnResultListener {
        void onResult(Boolean confirmed);
    }

    private final Context context;
    private final int messageRes;
    private OnResultListener listener;

    public ConfirmDialog(Context context) {
        this(context, R.string.confirm_send_sms_code);
    }

    public ConfirmDialog(Context context, int messageRes) {
        this.context = context;
        this.messageRes = messageRes;
    }

    public void setOnResultListener(OnResultListener listener) {
        this.listener = listener;
    }

    public void show() {
        new AlertDialog.Builder(context)
                .setMessage(messageRes)
                .setPositiveButton(R.string.dia_ok_str, (d, w) -> report(true))
                .setNegativeButton(R.string.dia_cancel_str, (d, w) -> report(false))
                .setOnCancelListener(d -> report(false))
                .show();
    }

    private void report(boolean confirmed) {
        if (listener != null) {
            listener.onResult(confirmed);
        }
    }
}
