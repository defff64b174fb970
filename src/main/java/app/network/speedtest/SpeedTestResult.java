/*
 * Carries one host's entry from the host list (lineId, url, host), the list flag, and the timings
 * and error text that SpeedTestTask records for it.
 */
package app.network.speedtest;

public class SpeedTestResult {
    /**
     * startTime and endTime hold System.currentTimeMillis stamps; upTime and downTime are
     * durations in milliseconds between them.
     */
    private long startTime;
    private long upTime;
    private long downTime;
    private long endTime;
    private long contentLength;
    private String lineId;
    private String url;
    private boolean valid;
    private String host;
    /**
     * After a test, this holds the exception's toString text if the test failed.
     */
    private String errorMessage;

    /**
     * Total test time, computed from the two stamps: a start of 1000 and an end of 1600 give 600.
     * Before endTime is set it is 0, so the result is negative.
     */
    public long getAllTime() {
        return endTime - startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getLineId() {
        return lineId;
    }

    public String getHost() {
        return host;
    }

    public long getUpTime() {
        return upTime;
    }

    public long getDownTime() {
        return downTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getUrl() {
        return url;
    }

    /**
     * HostSpeedTester uses this to separate the main host list (true) from the protocol host
     * list (false). It does not mean the test succeeded.
     */
    public boolean isValid() {
        return valid;
    }

    public void setContentLength(long contentLength) {
        this.contentLength = contentLength;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setLineId(String lineId) {
        this.lineId = lineId;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setUpTime(long upTime) {
        this.upTime = upTime;
    }

    public void setDownTime(long downTime) {
        this.downTime = downTime;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
