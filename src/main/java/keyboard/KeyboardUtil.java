package keyboard;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Shows and hides the soft keyboard for an input view. The context, where given, is the screen
 * that owns the view; without one the view's own context is used.
 */
public final class KeyboardUtil {
    private KeyboardUtil() {
    }

    public static void showKeyboard(View view) {
        showKeyboard(view, view != null ? view.getContext() : null);
    }

    /** Focuses the view and asks for the keyboard on it. */
    public static void showKeyboard(View view, Context context) {
        InputMethodManager imm = inputMethodManager(view, context);
        if (imm == null) {
            return;
        }
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideKeyboard(View view) {
        hideKeyboard(view, view != null ? view.getContext() : null);
    }

    public static void hideKeyboard(View view, Context context) {
        InputMethodManager imm = inputMethodManager(view, context);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** Takes the focus off the view and hides the keyboard. */
    public static void clearFocus(View view) {
        if (view == null) {
            return;
        }
        view.clearFocus();
        hideKeyboard(view);
    }

    private static InputMethodManager inputMethodManager(View view, Context context) {
        if (view == null) {
            return null;
        }
        Context c = context != null ? context : view.getContext();
        return (InputMethodManager) c.getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
