/*
 * Callback giving a finished task's identifier and a success flag.
 */
package app.chat;

public interface DownloadListener {
    public void onTaskFinished(String downId, boolean isOk);
}
