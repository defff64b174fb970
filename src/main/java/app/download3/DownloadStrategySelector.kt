/*
 * Acts as the engine's default request executor, turning a response's compression, length and
 * range support into either a single-stream or a segmented transfer job.
 */
package app.download3

import okhttp3.ResponseBody
import retrofit2.Response

object DownloadStrategySelector: RequestExecutor {

    override fun execute(task: DownloadRequest, response: Response<ResponseBody>): TransferJob {
        // 未压缩、大于 5 MiB 且支持 Range 的响应才走分段下载
        return if (ResponseHandler.isCompressed(response) ||
            ResponseHandler.contentLength(response) <= 5 * 1024L * 1024L ||
            !ResponseHandler.acceptsRanges(response)
        ) {
            // A body of exactly 5 MiB (5,242,880 bytes) still lands here because the length test
            // is <=.
            SimpleDownloadTask()
        } else {
            SegmentDownloadTask()
        }
    }

}
