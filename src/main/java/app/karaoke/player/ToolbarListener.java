/*
 * Toolbar callbacks for back, next and cancelling the current action.
 */
package app.karaoke.player;

public interface ToolbarListener {
    void onBack();

    void onNext();

    void onCancelAction();
}
