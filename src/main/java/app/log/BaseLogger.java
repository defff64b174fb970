/*
 * Base for loggers: log() filters by the enabled flag and by LogLevels.shouldLog with this
 * logger's level, then passes the record to the subclass's write.
 */
package app.log;

public abstract class BaseLogger {

    /**
     * Volatile so that changes made on one thread are seen by log() on others.
     */
    private volatile int level;
    private volatile boolean enabled;
    private LogFormatter formatter;


    public BaseLogger() {
        this(LogManager.DEFAULT_LEVEL, true, LogFormatter.INSTANCE);
    }

    /**
     * Fields start at the defaults and are then set through the setters, so a subclass that
     * overrides a setter sees each value.
     */
    public BaseLogger(int level, boolean enabled, LogFormatter formatter) {
        this.level = LogManager.DEFAULT_LEVEL;
        this.enabled = true;
        this.formatter = LogFormatter.INSTANCE;
        setLevel(level);
        setEnabled(enabled);
        setFormatter(formatter);
    }

    public void log(int level, Thread thread, long timeMillis, String tag, String message, Throwable throwable) {
        // The threshold is this instance's level field, not the record's level.
        if (isEnabled() && LogLevels.INSTANCE.shouldLog(this.level, level)) {
            write(level, thread, timeMillis, tag, message, throwable);
        }
    }

    public void setLevel(int lv) {
        this.level = lv;
    }

    public void setFormatter(LogFormatter formatter) {
        this.formatter = formatter;
    }

    public void setEnabled(boolean bool) {
        this.enabled = bool;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    protected abstract void write(int level, Thread thread, long timeMillis, String tag, String message, Throwable throwable);

    public LogFormatter getFormatter() {
        return this.formatter;
    }

}
