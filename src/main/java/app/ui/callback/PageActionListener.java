package app.ui.callback;

import android.view.View;

import app.model.Record;

/**
 * Page callbacks that label a view, show a message and deliver a result.
 */
public interface PageActionListener {
    void setLabel(View view, String label);
    void showMessage(String message);
    void onResult(Record record);
}
