package app.log;

/**
 * Level checks for the loggers of this package. Levels are single bits (1 V to 32 A) and a
 * logger's level is the mask of the levels it writes.
 */
public final class LogLevels {

    public static final LogLevels INSTANCE = new LogLevels();

    private LogLevels() {
    }

    public boolean shouldLog(int mask, int level) {
        return (mask & level) == level;
    }
}
