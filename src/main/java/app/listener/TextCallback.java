package app.listener;

/**
 * Text change callbacks; a rename carries both the old and new name.
 */
public interface TextCallback {
    void onNameChanged(String oldName, String newName);

    void onTitleChanged(String title);

    void onUrlChanged(String url);

    /** A link in the text; ignored unless the receiver opens links itself. */
    default void onLinkClicked(String link) {
    }

    /** The outcome of sharing the text to a platform; ignored unless the receiver reports it. */
    default void onShareResult(String platform, String msg) {
    }
}
