/*
 * Keeps a text log for one song. The constructor opens an append-mode file in an MD5-named cache
 * folder, names the file from an MD5 of roomId and iid, and writes one header line of song and
 * device fields. The write methods add lines, and close releases the file and passes its path to a
 * callback.
 */
package app.lyric

import app.util2.DataCacheUtil
import app.util2.DeviceInfo
import app.util2.Md5Util
import java.io.File
import java.io.FileWriter
import java.io.IOException

class SpeechLogWriter(roomId: Int, iid: Long, songName: String?, singer: String?, metricValue:Double) {
    private val filePath: String
    private var writer : FileWriter? = null
    init {
        val cacheDir = DataCacheUtil.resolvePath("/" + Md5Util.stringMd5("SpeechLogRecord"))
        DataCacheUtil.createDir(cacheDir)
        filePath =
            "$cacheDir/." + Md5Util.stringMd5(roomId.toString() + "_" + iid)
        try {
            // 确保文件存在
            File(filePath).apply {
                if (!exists()) createNewFile()
            }
            // Append mode means that reopening for the same roomId and iid adds another header to
            // the existing file. If opening fails, writer stays null and every later write does
            // nothing.
            writer = FileWriter(File(filePath), true)
            writer?.write("roomId:${roomId} iid:${iid} songName:${songName?:""} singer:${singer?:""} metricValue:${metricValue} version:Android(${DeviceInfo.getAppVersionName()}) deviceType:${DeviceInfo.getHandsetModel()} deviceUI:${DeviceInfo.getBuildDisplay()} deviceVerion:${DeviceInfo.getOsVersion()} channel:${DeviceInfo.getChannelId()} ip:${DeviceInfo.getExtraData()}\n")
        } catch (e: IOException) {
            println("Error opening file: $e")
        }
    }
    fun writeLine(log:String) {
        try {
            writer?.write("$log\n")
        } catch (e: IOException) {
            println("Error writing to file: $e")
        }
    }
    fun writeLrcRecord(lrc: String, startTime: Int, endTime: Int, speechTxt: String,metric: Double,language: String,partial: Int = 0) {
        // metric is rounded to three decimals, so 0.12345 becomes 0.123. partial follows a space
        // and '=' instead of the comma and ':' used by the other fields.
        val record = "lrc:${lrc},startTime:${startTime},endTime:${endTime},speechTxt:${speechTxt},metric:${"%.3f".format(metric)},language:${language} partial=${partial}\n"
        try {
            writer?.write(record)
        } catch (e: IOException) {
            println("Error writing to file: $e")
        }
    }
    fun close(block: (path:String) -> Unit) {
        try {
            writer?.close()
        } catch (e: IOException) {
            println("Error closing file: $e")
        }
        // The callback receives the path even when close threw.
        block.invoke(filePath)
    }
}
