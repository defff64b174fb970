package app.listener;

/**
 * Told whether sharing an image succeeded.
 */
public interface ImageShareListener {
    void onImageShared(boolean success);
}
