package app.room.callback;

/**
 * Timer callbacks: progress with a time and state name, start and stop.
 */
public interface TimerListener {
    void onProgress(long time, String stateName);

    void onStart4();

    void onStop3();
}
