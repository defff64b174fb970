/*
 * Maps a download request and its HTTP response to a TransferJob.
 */
package app.download3;

import okhttp3.ResponseBody;

public interface RequestExecutor {
    TransferJob execute(DownloadRequest req, retrofit2.Response<ResponseBody> res);
}
