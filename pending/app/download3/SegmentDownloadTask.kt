package app.download3

import okhttp3.ResponseBody
import retrofit2.Response
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import java.io.File

/**
 * 分段下载任务实现类。
 * 将一个大文件分成多个小段（Segment）并发下载，各段直接写入影子文件的对应位置。
 *
 * 核心流程：
 * 1. 获取响应 Content-Length，计算分段大小
 * 2. 创建或恢复 tmp 结构文件（记录每段下载进度）
 * 3. 预分配目标文件（影子文件）空间
 * 4. 并发下载所有 Segment
 * 5. 全部完成后通过拷贝器将影子文件写入目标文件，并删除 tmp 文件
 */
internal class SegmentDownloadTask : DownloadTaskBase() {
    private lateinit var file: File
    private lateinit var shadowFile: File
    private lateinit var tmpFile: File
    private lateinit var structureFile: SegmentStructureFile

    override suspend fun download(
        request: DownloadRequest,
        response: Response<ResponseBody>,
        progress: (suspend (current: Long, total: Long) -> Unit)?
    ): Int {
        file = ResponseHandler.resolveSourceFile(request)
        shadowFile = ResponseHandler.shadowFileOf(file)
        tmpFile = ResponseHandler.tmpFileOf(file)
        val directory = ResponseHandler.directoryOf(request)
        if (!directory.exists()) directory.mkdirs()
        val totalLength = ResponseHandler.contentLength(response)
        val chunkSize = request.engine.chunkSize
        val segmentSize = ResponseHandler.resolveSegmentSize(response, chunkSize)
        // Each segment fetches its own ranged response, so the initial response is released here.
        ResponseHandler.release(response)
        // Resume only when both the shadow file and the tmp file survive and the saved layout
        // matches this response's total length and segment size. Otherwise every segment restarts
        // from zero.
        structureFile = if (shadowFile.exists() && tmpFile.exists()) {
            SegmentStructureFile(tmpFile).apply { read() }.takeIf {
                it.isValid(totalLength, segmentSize)
            } ?: run {
                ResponseHandler.truncate(tmpFile)
                ResponseHandler.preallocate(shadowFile, totalLength)
                SegmentStructureFile(tmpFile).apply { create(totalLength, segmentSize, chunkSize) }
            }
        } else {
            ResponseHandler.truncate(tmpFile)
            ResponseHandler.preallocate(shadowFile, totalLength)
            SegmentStructureFile(tmpFile).apply { create(totalLength, segmentSize, chunkSize) }
        }
        // The callback reports totals across all segments, not per segment.
        val callback = progress?.let {
            suspend {
                it(structureFile.downloadedBytes(), structureFile.totalBytes())
            }
        }
        return ResponseHandler.runConcurrently(
            structureFile.segments,
            Dispatchers.IO,
            request.engine.maxConcurrent
        ) {
            runSegmentDownload(it, request, callback).await()
        }.all { it == 0 }.let { isAllSuccess ->
            coroutineScope {
                // Copy only if every segment returned 0 and the scope is still active. tmp is
                // deleted after the copy, so a failing copy leaves the resume state in place.
                if (isActive && isAllSuccess) {
                    withContext(Dispatchers.IO) {
                        request.copier.copy(shadowFile, file)
                        tmpFile.delete()
                    }
                    0
                } else 1
            }
        }
    }

    /**
     * 下载单个 Segment 分段。
     * 使用内存映射文件写入：同时映射 tmp 结构文件中该分段的记录区和影子文件中该分段的写入区，
     * 逐块读取响应流并写入对应位置，进度写入 tmp 文件的映射区。
     *
     * @param segment 目标分段
     * @param request 下载请求（URL、下载引擎）
     * @param progress 进度回调
     * @return 状态码（0=完成，1=已取消）
     */
    private suspend fun runSegmentDownload(
        segment: Segment,
        request: DownloadRequest,
        progress: (suspend () -> Unit)?
    ): Deferred<Int> = coroutineScope {
        async(Dispatchers.IO) {
            val responseResult = request.engine.fetchResponse(request.url, segment.rangeHeader)
            try {
                responseResult.body().let { responseBody ->
                    if (!responseResult.isSuccessful() || responseBody == null) {
                        throw RuntimeException("Segment Request failed!")
                    }
                    responseBody.use {
                        // Each segment owns a 32-byte record in tmp, starting at segment.offset.
                        it.byteStream().use { inputStream ->
                            val structureBuffer = ResponseHandler.mapBuffer(
                                tmpFile,
                                segment.offset,
                                32L
                            )
                            // The shadow-file mapping starts at segment.current and spans only the
                            // remaining bytes, so a resumed segment appends after the bytes it
                            // already wrote.
                            val segmentBuffer = ResponseHandler.mapBuffer(
                                shadowFile,
                                segment.current,
                                segment.remaining
                            )
                            val buffer = ByteArray(bufferSize.toInt())
                            var tmp = inputStream.read(buffer)
                            while (tmp != -1) {
                                // On cancellation this returns 1 with the progress already saved
                                // in tmp, so a later run can resume this segment.
                                if (!isActive) return@async 1
                                segmentBuffer.put(buffer, 0, tmp)
                                // Advance current only after the bytes are in the shadow mapping,
                                // so the progress saved in tmp never runs ahead of the data
                                // written.
                                segment.current += tmp.toLong()
                                // 在该分段记录的偏移 24 处保存当前进度
                                structureBuffer.putLong(24, segment.current)
                                progress?.invoke()
                                tmp = inputStream.read(buffer)
                            }
                        }
                    }
                }
            } finally {
                ResponseHandler.release(responseResult)
            }
            0
        }
    }
}
