package app.reward;

/**
 * Told when the reward result panel has been dismissed.
 */
public interface ResultDismissListener {
    void onDismissed();
}
