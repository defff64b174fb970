package app.talent.widget;

import android.text.style.ClickableSpan;
import android.view.View;

/** A clickable span that also takes a second kind of click on its text. */
public abstract class ClickSpan extends ClickableSpan {
    public abstract void onSecondaryClick(View view);
}
