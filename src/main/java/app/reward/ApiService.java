package app.reward;

/**
 * Told when the reward result panel has been dismissed.
 */
public interface ApiService {
    void onDismissed();
}
