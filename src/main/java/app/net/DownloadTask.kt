/*
 * Downloads one URL to a file through an asynchronous OkHttp call, reporting progress to a
 * callback. resume cancels any earlier call, marks the task running and enqueues a new request.
 * pause clears the running flag and then cancels. The read loop and the error paths check that
 * flag to tell a user stop (-1 with no message) from a real failure (-1 with a message). After its
 * final report the callback is set to null, so a later resume on the same task makes no further
 * reports.
 */
package app.net

import app.util2.AppLog
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.Call
import okhttp3.Callback
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * contentSize is the expected byte count used as the progress denominator.
 */
class DownloadTask(private val taskUrl: String, private val filePath: String, contentSize: Long, private var callback: ((Float, String?) -> Unit)? ) {
    /**
     * Holds the expected total, not the bytes written so far.
     */
    private var downloaded = contentSize
    //是否在下载中
    @Volatile
    private var running = false
    /**
     * 300 seconds, applied as a callTimeout covering the whole call including the body read.
     */
    private val timeoutSeconds = 60L * 5L
    private var activeCall: Call? = null

    /**
     * Downloads into "<filePath>_temp" and renames it to [filePath] once finished while still running.
     * Progress is reported through the callback as a percentage, -1 on failure or cancellation.
     */
    private fun startDownload() {
        val request = Request.Builder().url(taskUrl).build()
        val client = createClient()
        val listener = object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                AppLog.logKlog("task download onFailure:" + (e.message ?: "unKnow error"))
                // A cancel from pause arrives here with running already false, so it is reported
                // without a message.
                if (running) {
                    callback?.invoke(-1F, e.message ?: "unKnow error")
                } else {
                    callback?.invoke(-1F, null)
                }
                callback = null
            }

            override fun onResponse(call: Call, response: Response) {
                // Other 2xx codes such as 206 go to the error branch.
                if (response.isSuccessful && response.code == 200) {
                    val responseBody = response.body
                    if (responseBody == null) {
                        AppLog.logKlog("task download onResponse:" + response.message)
                        return
                    }
                    // ResponseBody.contentLength is -1 when unknown. In that case no intermediate
                    // progress is reported, only the final 100.
                    if (downloaded <= 0) {
                        downloaded = responseBody.contentLength()
                    }
                    val inputStream = responseBody.byteStream()
                    var fos: FileOutputStream? = null


                    try {
                        val file = File("${this@DownloadTask.filePath}_temp")
                        file.deleteOnExit()
                        // No Range header is sent, and FileOutputStream truncates, so every resume
                        // rewrites the temp file from byte zero.
                        file.createNewFile()
                        fos = FileOutputStream(file)
                        val key = 1024 * 8
                        val buffer = ByteArray(key)
                        var len: Int
                        var total = 0L
                        while (true) {
                            len = inputStream.read(buffer, 0, buffer.size)
                            if (len != -1) {

                                fos.write(buffer, 0, len);

                                total += len
                                // With downloaded = 2048, the first 1024 bytes report 50.0.
                                // Reaching or passing the total reports nothing here, and 100
                                // comes after the rename.
                                if (total < downloaded) {
                                    callback?.invoke(100F * total / downloaded,null)
                                }

                                // Checked after each write, so at most one more 8 KB buffer is
                                // written after pause. A cancelled call can also make read throw,
                                // which lands in the catch with running false.
                                if (!running) {
                                    break
                                }
                            }  else {
                                break
                            }
                        }
                        if (running) {
                            file.renameTo(File(filePath))
                            callback?.invoke(100F,null)
                        } else {
                            callback?.invoke(-1F,null)
                        }

                    } catch (e: Exception) {
                        AppLog.logKlog("task calculate err:" + e.localizedMessage + ", running:" + running)
                        if (running) {
                            callback?.invoke(-1F,e.localizedMessage)
                        } else {
                            callback?.invoke(-1F,null)
                        }
                    } finally {
                        try {
                            inputStream.close()
                            fos?.close()
                        } catch (e: Exception) {
                            AppLog.logKlog("task calculate finally err:" + e.localizedMessage)
                        }

                        // Every path past the body check ends with the callback cleared.
                        callback = null
                    }

                } else {
                    callback?.invoke(-1F,"Response error:" + response.message + " code:" + response.code)
                    AppLog.logKlog("task download onResponse error:" + response.message + " code:" + response.code)
                    callback = null
                    response.body?.close()
                }
            }
        }
        // Kept so cancelTask can cancel the in-flight call.
        this.activeCall = client.newCall(request)
        activeCall!!.enqueue(listener)
    }

    private fun createClient(): OkHttpClient {
        return OkHttpClient.Builder().callTimeout(timeoutSeconds, TimeUnit.SECONDS).build()
    }

    private fun cancelTask() {
        this.activeCall?.cancel()
        this.activeCall = null
        try {
            // deleteOnExit only registers deletion at JVM exit, so the files stay on disk until
            // then.
            File(filePath).deleteOnExit()
            File("${filePath}_temp").deleteOnExit()
        } catch (e: Exception) {
        }
    }

    fun pause() {
        // Cleared before cancelling so the callbacks triggered by the cancel see the task as
        // stopped.
        running = false
        cancelTask()
    }

    fun resume() {
        // Cancels any earlier call before setting running, so only the new request proceeds under
        // the running flag.
        cancelTask()
        running = true
        startDownload()
    }

    fun getFilePath(): String {
        return this.filePath
    }

}
