package app.time;

/**
 * @类描述：系统时间类实现类2
 */
public class SystemClock2 implements Clock {
	/**
	 * There is a single shared instance, and the private constructor keeps it that way.
	 */
	private static final SystemClock2 INSTANCE = new SystemClock2();

	private SystemClock2() {
	}

	/**
	 * Return a minimal system clock implementation.
	 */
	public static SystemClock2 getInstance() {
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
