/*
 * Records HTTP responses that are slower than a configurable threshold and uploads them in
 * batches. recordResponse filters each response by the threshold and writes it to HttpLogDatabase.
 * A background thread, started by the singleton's constructor, reads all rows every five minutes,
 * packs them into a gzipped binary body and posts it. Rows are deleted only when the server
 * replies "0", so a failed upload is retried on the next pass. The threshold is a companion value
 * that init restores from preferences and updateLowInterval saves whenever it changes.
 */
package app.net

import app.download2.AccountDbManager
import app.util2.AppLog
import app.util2.AppUtils
import app.util2.ByteUtils
import app.util2.Md5Util
import app.util2.PrefsHelper
import java.nio.ByteBuffer
import java.util.Hashtable

class HttpResponseMonitor {
    val store: HttpLogDatabase
    private val pending: Hashtable<String?, HttpLogEntry?>
    private fun startUploadThread() {
        object : Thread() {
            override fun run() {
                // The loop runs until an exception, which ends both the loop and the thread; this
                // instance makes no uploads after that.
                while (true) {
                    try {
                        val logs = store.loadLogs()
                        if (logs.size > 0) {
                            val datas = ArrayList<ByteArray>()
                            val userId = AccountDbManager.getInstance()
                                .getLoginUserIdOrDefault()
                            // The salt includes the current time in milliseconds, so two batches
                            // with the same rows still differ.
                            val salt = Md5Util.stringMd5(
                                userId + "+" + System.currentTimeMillis()
                            )
                            val saltData = salt.toByteArray(Charsets.UTF_8)
                            var allLength = 0
                            // Body layout: 4-byte salt length, then the salt bytes, then for each
                            // row a 4-byte whole duration, a 4-byte url length, the url bytes and
                            // a 2-byte code. For example, a row with a 3-byte url adds 4+4+3+2 =
                            // 13 bytes.
                            datas.add(ByteUtils.numberToBytes(saltData.size, false, 4))
                            allLength += 4
                            datas.add(saltData)
                            allLength += saltData.size
                            for (log in logs) {
                                // Truncates toward zero, so 1234.9 becomes 1234.
                                val l = log.duration.toInt()
                                datas.add(ByteUtils.numberToBytes(l, false, 4))
                                allLength += 4
                                val urlData = log.url.toByteArray(Charsets.UTF_8)
                                datas.add(
                                    ByteUtils.numberToBytes(urlData.size, false, 4)
                                )
                                allLength += 4
                                datas.add(urlData)
                                allLength += urlData.size
                                datas.add(ByteUtils.numberToBytes(log.code, false, 2))
                                allLength += 2
                            }
                            // allLength was summed alongside each piece, so the buffer is filled
                            // exactly.
                            val buffer = ByteBuffer.allocate(allLength)
                            for (data in datas) {
                                buffer.put(data)
                            }
                            val gzipBytes = AppUtils.gzip(buffer.array())
                            buffer.flip()
                            val http = NetworkClient()
                            val rt = http.sendPostForString(
                                UrlConfig.resolveUrl(ApiEndpoint.Upload_Access_LogURL),
                                gzipBytes
                            )
                            if (rt == "0") {
                                //suc
                                store.deleteLogs(logs)
                                store.resetSequenceIfEmpty()
                            }
                        }
                        // The thread also sleeps five minutes after an empty check or a failed
                        // upload.
                        sleep(5 * 60 * 1000.toLong())
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                        break
                    }
                }
            }
        }.start()
    }

    fun recordResponse(url: String, duration: Double, code: Int) {
        AppLog.logKlog("HttpConnectLowMtj checkUrlDuration " + lowIntervalThreshold + " " + code + " " + duration + " " + url)
        // A threshold of 0 or less turns recording off. Otherwise a duration equal to the
        // threshold is kept: with a threshold of 2.0, a duration of 2.0 is kept and 1.9 is
        // dropped.
        if (lowIntervalThreshold <= 0) return
        if (duration < lowIntervalThreshold) return
        AppLog.logKlog("HttpConnectLowMtj addLog " + lowIntervalThreshold + " " + code + " " + duration + " " + url)
        store.insertLog(url, duration, code)
    }

    companion object {
        /**
         * Shared by all instances and read by recordResponse.
         */
        private var lowIntervalThreshold = 0.0
        private var sharedInstance: HttpResponseMonitor? = null

        @get:Synchronized
        val instance: HttpResponseMonitor
            get() {
                if (HttpResponseMonitor.Companion.sharedInstance === null) {
                    HttpResponseMonitor.Companion.sharedInstance = HttpResponseMonitor()
                }
                return HttpResponseMonitor.Companion.sharedInstance!!
            }

        fun updateLowInterval(interval: Double) {
            // An unchanged value skips the preference write. In init, a stored 0 leaves the field
            // at 0 and writes nothing.
            if (HttpResponseMonitor.Companion.lowIntervalThreshold == interval) return
            HttpResponseMonitor.Companion.lowIntervalThreshold = interval
            // The value is stored as a float, so the double read back in init may differ slightly
            // from the one that was set.
            PrefsHelper.putFloatPref("http_response_low_interval", interval.toFloat())
        }
    }

    init {
        pending = Hashtable<String?, HttpLogEntry?>()
        store = HttpLogDatabase()
        updateLowInterval(PrefsHelper.getFloatPref("http_response_low_interval", 0F).toDouble())
        // The upload thread starts on the first access to instance.
        startUploadThread()
    }
}
