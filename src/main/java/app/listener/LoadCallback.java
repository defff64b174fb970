/*
 * Receives load lifecycle events; success, failure and cancellation each carry url, path and
 * filename.
 */
package app.listener;

public interface LoadCallback {
    void onLoadStart();

    void onLoadSuccess(String url,String path,String filename);

    void onLoadFailed(String url,String path,String filename);

    void onLoadCancelled(String url,String path,String filename);

    void onRetry();

    void onLoadFinish();
}
