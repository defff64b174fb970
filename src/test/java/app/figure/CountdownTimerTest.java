/*
 * Checks that CountdownTimer.TimeFormatter writes remaining seconds as zero-padded hours, minutes
 * and seconds before a fixed suffix.
 */
package app.figure;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CountdownTimerTest {

	@Test
	public void remainingSecondsShowAsHoursMinutesSeconds() {
		// 3725 is 3600 + 120 + 5, so it shows 01:02:05. 36059 is ten hours and 59 seconds. -3
		// shows all zeros.
		assertEquals("01:02:05后免费", CountdownTimer.TimeFormatter.format(3725));
		assertEquals("10:00:59后免费", CountdownTimer.TimeFormatter.format(36059));
		assertEquals("00:00:00后免费", CountdownTimer.TimeFormatter.format(-3));
	}
}
