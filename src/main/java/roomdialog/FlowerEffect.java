package roomdialog;

import android.app.Dialog;
import android.content.Context;

/** The flower effect shown over the live room as a dialog. */
public class FlowerEffect extends Dialog {
    public FlowerEffect(Context context) {
        super(context);
    }
}
