/*
 * Notifies a caller once a task has finished.
 */
package app.figure;

public interface Callback {
    /**
     * 完成
     */
    void onFinished();
}
