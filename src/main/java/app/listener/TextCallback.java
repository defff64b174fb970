package app.listener;

/**
 * Text change callbacks; a rename carries both the old and new name.
 */
public interface TextCallback {
    void onNameChanged(String oldName, String newName);

    void onTitleChanged(String title);

    void onUrlChanged(String url);
}
