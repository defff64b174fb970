package hideAddAccountButton;

/**
 * Receives what the YouTube player page reports: the play position in seconds, the player state
 * code (-1 unstarted, 0 ended, 1 playing, 2 paused, 3 buffering, 5 cued) and error codes.
 */
public interface YouTubePlayerListener {
    void onCurrentTime(float second);

    void onStateChange(int state);

    void onError(int error);
}
