package app.talent.widget;

import android.content.Context;
import android.widget.PopupWindow;

/**
 * The popup window the screens fill themselves (content view, size, background, animation) for
 * gift previews, sort menus and sign prompts.
 */
public class GiftPreviewPopup extends PopupWindow {

    public GiftPreviewPopup() {
        super();
    }

    public GiftPreviewPopup(Context context) {
        super(context);
    }
}
