/*
 * Serializable holder of a start time, end time and duration as longs.
 */
package app.live2;

import java.io.Serializable;

public class TimeRange implements Serializable{
	public long startTime;
	public long endTime;
	public long duration;
}
