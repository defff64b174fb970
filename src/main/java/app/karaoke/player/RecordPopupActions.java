/*
 * Choices the recording popup dialog forwards to its owner.
 */
package app.karaoke.player;

public interface RecordPopupActions {
    void onTunerClicked();

    void onReRecord();

    void onEndRecord();

    void onDismiss();
}
