package task;

/**
 * A download the live room screen holds while it runs. Cancelling stops it for good.
 */
public class DownloadTask {
    private volatile boolean cancelled;

    public void cancel() {
        cancelled = true;
    }
}
