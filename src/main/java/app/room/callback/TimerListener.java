package app.room.callback;

/**
 * Timer callbacks: progress with a time and state name, song queue changes and stop.
 */
public interface TimerListener {
    void onProgress(long time, String stateName);

    void onQueueChanged();

    void onStop3();
}
