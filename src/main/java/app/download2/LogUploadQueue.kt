/*
 * Buffers connection log records and uploads them in batches from a background thread. The thread
 * sends once at start, then every 300000 ms (five minutes). Each upload copies the pending list
 * under the lock, writes a binary body, gzips it and posts it. Only when the server answers "0"
 * are the copied records removed, so failed batches and records added during the upload stay for
 * the next round.
 */
package app.download2

import java.nio.ByteBuffer
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import app.net.ApiEndpoint
import app.net.NetworkClient
import app.net.UrlConfig
import app.util2.AppLog
import app.util2.AppUtils
import app.util2.ByteUtils
import app.util2.Md5Util

/**
 *  日志上报队列
 */
class LogUploadQueue {
    // 本地日志暂存队列
    private val pendingLogs = mutableListOf<DownloadRecord>()
    // 有新数据
    private var dirty = false
    // 锁
    private val lock = ReentrantLock()
    // 任务线程
    private var flushThread: Thread? = null

    init {
        prepare()
        startFlushThread()
    }

    private fun prepare() {
    }

    private fun onFlushDone() {
    }

    // 上报后台日志
    private fun sendPendingLogs() {
        // 拷贝数据
        val reportLogs = mutableListOf<DownloadRecord>()
        lock.withLock {
            reportLogs.addAll(pendingLogs)
        }
        if (reportLogs.isNotEmpty()) {
            // 执行上报
            var result = "-100"
            try {
                val dataArrayList: MutableList<ByteArray> = ArrayList<ByteArray>()

                // 用户id + 当前时间
                val id_sec = "${AccountDbManager.getInstance().loginUserIdOrDefault}+${System.currentTimeMillis()}"
                val secretCode = Md5Util.saltedMd5(id_sec).toByteArray(Charsets.UTF_8)
                val secretCodeLen = ByteUtils.numberToBytes(secretCode.size, false, 4)

                dataArrayList.add(secretCodeLen)
                dataArrayList.add(secretCode)
                var size = secretCode.size + 4

                reportLogs.forEach {
                    // title size
                    val title = it.title.toByteArray(Charsets.UTF_8)
                    val titleSize = ByteUtils.numberToBytes(title.size, false, 4)

                    dataArrayList.add(titleSize)
                    // title
                    dataArrayList.add(title)

                    // totalSize 连接开始到最后活跃的时长,毫秒
                    val totalSize = ByteUtils.longToBytesSized(it.totalSize, false, 8)
                    dataArrayList.add(totalSize)
                    // downloadedSize 最后活跃到上报记录的时长,毫秒
                    val downloadedSize = ByteUtils.longToBytesSized(it.downloadedSize, false, 8)
                    dataArrayList.add(downloadedSize)

                    // url
                    val url = it.url.toByteArray(Charsets.UTF_8)
                    val urlSize = ByteUtils.numberToBytes(url.size, false, 4)

                    dataArrayList.add(urlSize)
                    dataArrayList.add(url)

                    size += 4 + title.size + 8 + 8 + 4 + url.size
                }

                val byteBuffer = ByteBuffer.allocate(size)
                for (bArr in dataArrayList) {
                    byteBuffer.put(bArr)
                }

                val gZipParamData = AppUtils.gzip(byteBuffer.array())
                byteBuffer.flip()

                result = NetworkClient().sendPostForString(UrlConfig.resolveUrl(ApiEndpoint.App_ExtMsg_LogURL), gZipParamData)
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                AppLog.logChunked("LiveMsg", "上报log结果 $result")
            }

            // 上报成功
            if (result == "0") {
                // Removes exactly the snapshot entries, so records enqueued while the request was
                // running stay pending.
                lock.lock()
                try {
                    while (reportLogs.isNotEmpty()) {
                        val log = reportLogs.first()
                        pendingLogs.remove(log)
                        reportLogs.remove(log)
                    }
                } catch (ex: Exception) {
                    ex.printStackTrace()
                } finally {
                    lock.unlock()
                }
                onFlushDone()
            }
        }
    }

    // 启动任务线程
    private fun startFlushThread() {
        // Interruption sets flushThread to null and ends the loop, so the next enqueue starts a
        // new thread.
        if (flushThread == null) {
            // 每5分钟上传一次
            flushThread = object : Thread() {
                override fun run() {
                    while (flushThread == currentThread()) {
                        try {
                            sendPendingLogs()

                            // The sleep comes after the send, so the first upload attempt runs as
                            // soon as the thread starts.
                            sleep(300000)

                        } catch (e: InterruptedException) {
                            flushThread = null
                        }
                    }
                }
            }
            flushThread?.start()
        }
    }

    /**
     * Adding under the lock keeps the upload thread's copy consistent, and enqueue restarts the
     * thread if it has stopped.
     */
    fun enqueue(item: DownloadRecord) {
        lock.withLock {
            pendingLogs.add(item)
        }
        dirty = true

        startFlushThread()
    }

    /**
     * Clears the dirty flag set by enqueue; the pending records stay until an upload succeeds.
     */
    fun flushIfDirty() {
        if (dirty) {
            dirty = false
            onFlushDone()
        }
    }
}
