package app.network;

import java.util.concurrent.TimeUnit;

/**
 * Utility for converting time intervals (weeks, days, hours, minutes, seconds) to total seconds.
 */
public final class DurationConverter {

    public static final DurationConverter instance = new DurationConverter();

    private DurationConverter() {
    }

    private int toSeconds(long weeks, long days, long hours, long minutes, long seconds) {
        // The sum is computed in long and narrowed to int, so totals past Integer.MAX_VALUE wrap;
        // one week gives 604800.
        return (int) (
                TimeUnit.DAYS.toSeconds(days + weeks * 7)
                        + TimeUnit.HOURS.toSeconds(hours)
                        + TimeUnit.MINUTES.toSeconds(minutes)
                        + seconds
        );
    }

    public final int seconds(long seconds) {
        return toSeconds(0, 0, 0, 0, seconds);
    }

    /**
     * Calls {@link #days(long)}, using 1 when bit 0 of {@code mask} is set.
     */
    public static int days(DurationConverter converter, long days, int mask, Object ignored) {
        if ((mask & 1) != 0) {
            days = 1;
        }
        // Bit 0 of mask replaces days with 1, giving 86400; the other mask bits and the last
        // argument have no effect.
        return converter.days(days);
    }

    public final int days(long days) {
        return toSeconds(0, days, 0, 0, 0);
    }
}
