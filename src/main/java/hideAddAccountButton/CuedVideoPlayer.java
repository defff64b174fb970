package hideAddAccountButton;

/**
 * The player of a cued video as it hands itself on once ready: the video's duration in milliseconds and
 * its sound switch.
 */
public interface CuedVideoPlayer {
    long getDuration();

    void mute();

    void unMute();
}
