package hideAddAccountButton;

/**
 * Told once the cued video's player page is ready.
 */
public interface YouTubePlayerCallback {
    void onReady(CuedVideoPlayer player);
}
