package app.network.speedtest;

/**
 * Receives each SpeedTestTask's result once its fetch ends, on success or failure.
 */
public interface ResultCallback {
    void checkDone(SpeedTestResult result);
}
