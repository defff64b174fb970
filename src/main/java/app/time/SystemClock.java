package app.time;

/**
 * @类描述：系统时间类实现类2
 */
public class SystemClock implements Clock {
	/**
	 * There is a single shared instance, and the private constructor keeps it that way.
	 */
	private static final SystemClock INSTANCE = new SystemClock();

	private SystemClock() {
	}

	/**
	 * Return a minimal system clock implementation.
	 */
	public static SystemClock getInstance() {
		return INSTANCE;
	}

	/**
	 * Returns an unspecified value representing the <em>current time</em>
	 * measured in milliseconds since 1970.
	 */
	@Override
	public long now() {
		// This is wall-clock time, so it moves if the system clock is changed.
		return System.currentTimeMillis();
	}
}
