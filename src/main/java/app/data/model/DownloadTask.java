/*
 * Tracks one download's byte counts, state, progress, speed, priority, retry count, target file
 * and last error as a plain bean. progress has a setter but no getter here, so only the other
 * values can be read back.
 */
package app.data.model;

public class DownloadTask {
	/**
	 * Byte counts are long, so sizes past Integer.MAX_VALUE bytes fit, unlike the int progress and
	 * speed.
	 */
	private long totalBytes = 0;
	private long downloadedBytes = 0;

	private int state = 0;
	private int progress = 0;
	private int speed = 0;
	private int priority = 0;
	private int retryCount = 0;

	private String filePath = null;
	private String errorMsg = null;

	public int getRetryCount() {
		return retryCount;
	}

	public int getPriority() {
		return priority;
	}

	public long getTotalBytes() {
		return totalBytes;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public String getFilePath() {
		return filePath;
	}

	public long getDownloadedBytes() {
		return downloadedBytes;
	}

	public int getState() {
		return state;
	}

	public int getSpeed() {
		return speed;
	}

	public void setProgress(int p) {
		this.progress = p;
	}

	public void setRetryCount(int r) {
		this.retryCount = r;
	}

	public void setPriority(int p) {
		this.priority = p;
	}

	public void setTotalBytes(long t) {
		this.totalBytes = t;
	}

	public void setErrorMsg(String e) {
		this.errorMsg = e;
	}

	public void setFilePath(String path) {
		this.filePath = path;
	}

	public void setDownloadedBytes(long d) {
		this.downloadedBytes = d;
	}

	public void setState(int s) {
		this.state = s;
	}

	public void setSpeed(int s) {
		this.speed = s;
	}
}
