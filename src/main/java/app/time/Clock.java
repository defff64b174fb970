package app.time;

/**
 * A source of the current time.
 */
public interface Clock {
	/** The current time in milliseconds since 1970. */
	long now();
}
