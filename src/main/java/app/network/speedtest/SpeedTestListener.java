package app.network.speedtest;

/**
 * Speed test outcome; HostSpeedTester delivers every callback on the main thread.
 */
public interface SpeedTestListener {

    /**
     * Receives the winning host value, or null when no host succeeded.
     */
    void onFastestHost(String url);

    void onHostListEmpty(String msg);

    void onAllTestsFinished();
}
