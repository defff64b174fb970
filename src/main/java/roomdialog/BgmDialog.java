package roomdialog;

import android.app.Dialog;
import android.content.Context;

/** A live room panel dialog; closing it is safe when it is not showing. */
public class BgmDialog extends Dialog {
    public BgmDialog(Context context) {
        super(context);
    }

    public void dismissDialog() {
        if (isShowing()) {
            dismiss();
        }
    }
}
