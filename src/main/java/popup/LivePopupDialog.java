package popup;

import android.app.Dialog;
import android.content.Context;

/**
 * A popup over the live room; the room manager dismisses it when the user is muted.
 */
public class LivePopupDialog extends Dialog {
    public LivePopupDialog(Context context) {
        super(context);
    }
}
