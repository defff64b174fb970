package hideAddAccountButton;

/**
 * A cued video as its player hands it on: its duration in milliseconds and its sound switch.
 */
public interface VideoInfo {
    long getDuration();

    void mute();

    void unMute();
}
