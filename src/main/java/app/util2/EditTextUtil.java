/*
 * Static helpers that set an EditText's input type, IME options and line limit, send its keyboard
 * action key or Enter press to one callback, and hide the soft keyboard for a view.
 */
package app.util2;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/** Small setters for the search and input boxes, and the keyboard action they answer. */
public final class EditTextUtil {
    /** Called when the keyboard's action key (search, done, send) or Enter is pressed. */
    public interface EditTextActionListener {
        /**
         * Runs on the UI thread each time an action key or an Enter key-down reaches the edit box.
         */
        void onAction();
    }

    private EditTextUtil() {
    }

    public static void setInputType(EditText editText, int inputType) {
        editText.setInputType(inputType);
    }

    public static void setImeOptions(EditText editText, int imeOptions) {
        editText.setImeOptions(imeOptions);
    }

    public static void setMaxLines(EditText editText, int maxLines) {
        editText.setMaxLines(maxLines);
    }

    public static void setActionListener(EditText editText, final EditTextActionListener listener) {
        editText.setOnEditorActionListener((v, actionId, event) -> {
            // Only the key-down of Enter counts, so one press does not fire twice.
            boolean enter = event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                    && event.getAction() == KeyEvent.ACTION_DOWN;
            // A hardware Enter arrives with IME_NULL, so it needs the key check; any other action
            // id, such as search with a null event, fires directly.
            if (actionId != EditorInfo.IME_NULL || enter) {
                if (listener != null) {
                    listener.onAction();
                }
                // The event is consumed even without a listener, so the editor skips its default
                // action handling.
                return true;
            }
            return false;
        });
    }

    public static void hideSoftInput(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Flag 0 hides the keyboard even when it was shown explicitly.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
