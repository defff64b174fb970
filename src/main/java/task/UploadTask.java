package task;

/**
 * An upload the live room screen holds while it runs. Releasing it drops its data; a released task
 * stays released.
 */
public class UploadTask {
    private boolean released;

    public void release() {
        released = true;
    }
}
