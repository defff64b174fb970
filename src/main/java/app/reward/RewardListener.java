package app.reward;

/**
 * Told when the reward panel has been hidden.
 */
public interface RewardListener {
    void onHide();
}
