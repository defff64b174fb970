package app.ui.dialog;

/**
 * Receives the index of the row a user picked from a list dialog.
 */
public interface IndexSelectListener {

    void onIndexSelected(int index);
}
