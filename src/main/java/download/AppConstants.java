package download;

/**
 * Values the running app keeps for its whole session: the sleep timer that the sleep screen sets.
 * sleepMode 0 means no timer; sleepEndTime is the timer's end in epoch seconds.
 */
public class AppConstants {

    public static int sleepMode = 0;
    public static int sleepEndTime = 0;

    private static AppConstants instance;

    public static AppConstants getInstance() {
        if (instance == null) {
            instance = new AppConstants();
        }
        return instance;
    }

    /** Called as the app starts: a new session begins with no sleep timer. */
    public void init() {
        sleepMode = 0;
        sleepEndTime = 0;
    }
}
