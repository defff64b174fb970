/*
 * Builds one log line as "LEVEL/yyyy-mm-dd hh:mm:ss.mmm [thread][tag] message", ending in a
 * newline. If a throwable is given, a "* Exception :" header and its stack trace follow. The date
 * part comes from android.text.format.Time in the default time zone. getLevelName maps the same
 * power-of-two codes that AndroidLogger uses to one letter.
 */
package app.log;

import android.text.format.Time;
import android.util.Log;

public final class LogFormatter {
    public static final LogFormatter INSTANCE;

    public String format(int level, Thread thread, long timeMillis, String tag, String message, Throwable throwable) {
        // Millisecond part is padded to three digits below: 7 becomes "007" and 42 becomes "042".
        final long ms = timeMillis % 1000L;
        final Time t = new Time();
        t.set(timeMillis);
        final StringBuilder sb = new StringBuilder();
        sb.append(getLevelName(level));
        sb.append('/');
        sb.append(t.format("%Y-%m-%d %H:%M:%S"));
        sb.append('.');
        if (ms < 10L) {
            sb.append("00");
        } else if (ms < 100L) {
            sb.append('0');
        }
        sb.append(ms);
        sb.append(' ');
        sb.append('[');
        // A null thread prints as "N/A" instead of failing.
        if (thread == null) {
            sb.append("N/A");
        } else {
            sb.append(thread.getName());
        }
        sb.append(']');
        sb.append('[');
        sb.append(tag);
        sb.append(']');
        sb.append(' ');
        sb.append(message);
        sb.append('\n');
        if (throwable != null) {
            sb.append("* Exception : \n");
            sb.append(Log.getStackTraceString(throwable));
            sb.append('\n');
        }
        return sb.toString();
    }

    /**
     * 32 maps to "A"; any code not listed gives "-".
     */
    public final String getLevelName(int level) {
        switch (level) {
            case 1: {
                return "V";
            }
            case 2: {
                return "D";
            }
            case 4: {
                return "I";
            }
            case 8: {
                return "W";
            }
            case 16: {
                return "E";
            }
            case 32: {
                return "A";
            }
            default: {
                return "-";
            }
        }
    }

    static {
        INSTANCE = new LogFormatter();
    }
}
