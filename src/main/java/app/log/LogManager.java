package app.log;

/**
 * Settings shared by the loggers of this package.
 */
public final class LogManager {

    /** Every level bit (V, D, I, W, E and A) set: a new logger writes all levels. */
    public static final int DEFAULT_LEVEL = 1 | 2 | 4 | 8 | 16 | 32;

    private LogManager() {
    }
}
