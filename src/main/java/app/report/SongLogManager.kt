/*
 * Collects song usage log items, keeps them in a list saved to a file with Java serialization, and
 * uploads them from a background coroutine. Callers fill an item from obtainCurrentItem, then
 * flushCurrentItem stamps it with the current mode and queues it. Each queued item rewrites the
 * file and makes sure the upload loop is running. The loop loads the saved list, then about once a
 * second sends every pending item as encrypted data and drops the acknowledged ones, backing off
 * after failures.
 */
package app.report

import api.WelfareApi
import app.error.NetworkException
import app.net.ApiEndpoint
import app.net.NetworkClient
import app.net.UrlConfig
import app.util2.AppLog
import app.util2.ByteUtils
import app.util2.DataCacheUtil
import app.util2.DeviceInfo
import app.util2.JsonUtil
import com.app.hero.model.toJsonString
import com.welrafen.kcrypt.KCryptor
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

/*
歌单使用上报
 */
object SongLogManager {
    /**
     * Pending items, shared by callers and the upload coroutine and guarded by locking on the list
     * itself; the file is rewritten after each change.
     */
    private val logList = mutableListOf<SongSingPlayLogItem>()
    /**
     * Set by the first startUpload and never cleared here, so later calls return at once.
     */
    private var uploadJob: Job? = null
    private var mode = PageSource.NONE
    /**
     * Updated only when setMode receives a different value; NONE, A, A, B leaves previousMode A
     * and mode B.
     */
    private var previousMode = PageSource.NONE
    private var currentItem: SongSingPlayLogItem? = null
    /**
     * The same instance is returned until flushCurrentItem clears it, so callers can fill fields
     * across several calls.
     */
    fun obtainCurrentItem(): SongSingPlayLogItem {
        if (currentItem == null) {
            currentItem = SongSingPlayLogItem()
        }
        return currentItem!!
    }
    //记上当前来源后加入上报队列
    fun flushCurrentItem() {
        // Does nothing if no item was obtained since the last flush.
        currentItem?.let {
            it.setEventIn(mode)
            addItem(it)
            currentItem = null
        }
    }
    //返回切换前的来源
    fun getMode():PageSource{
        return previousMode
    }
    fun setMode(value: PageSource){
        if(mode!=value){
            previousMode = mode
            mode = value
        }
    }
    /**
     * The item is logged, appended and saved under the lock, and the upload starts after the lock
     * is released.
     */
    private fun addItem(item:SongSingPlayLogItem){
        AppLog.logChunked("歌单使用LOG",item.toLogString())
        synchronized(logList){
            logList.add(item)
            saveToFile()
        }
        startUpload()
    }
    /**
     * Replaces the list with the saved one; a missing file leaves the list as it is, and any read
     * or cast error is only printed.
     */
    private fun loadFromFile() {
        try {
            synchronized(logList){
            val f = File(DataCacheUtil.getUseLogContent())
            if(f.exists()){
                val input = FileInputStream(f)
                val ois = ObjectInputStream(input)
                synchronized(logList){
                    logList.clear()
                    @Suppress("UNCHECKED_CAST")
                    logList.addAll(ois.readObject() as ArrayList<SongSingPlayLogItem>)
                }
                ois.close()
                input.close()
            }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    /**
     * Overwrites the file with the whole list each time; errors are printed and swallowed, so the
     * items stay in memory.
     */
    private fun saveToFile(){
        try{
            synchronized(logList){
            val f = File(DataCacheUtil.getUseLogContent())
            val fos = FileOutputStream(f)
            val oos = ObjectOutputStream(fos)
            synchronized(logList){
                oos.writeObject(logList)
            }
            oos.close()
            fos.close()
            }
        }catch (e: Exception) {
            e.printStackTrace()
        }
    }
    private fun startUpload(){
        if(uploadJob!=null){
            return
        }
        uploadJob = GlobalScope.launch {
            // addItem saves before it calls startUpload, so the file already holds the item that
            // started the loop.
            loadFromFile()
            var client = NetworkClient()
            val api = WelfareApi()
            while (isActive){
                // The snapshot is built under the lock so that the network work runs without
                // holding it.
                val sendList = mutableListOf<MutableMap<String, Any>>()
                synchronized(logList){
                    if(logList.isNotEmpty()){
                        for(it in logList){
                            sendList.add(mutableMapOf(
                                "a" to it.getOptionType().getCode(),
                                "b" to it.getSongType(),
                                "c" to it.getEventIn().getCode(),
                                "d" to it.getSongTime(),
                                "e" to it.getSingTime(),
                                "f" to it.getRecordId(),
                                "g" to it.getSongId(),
                                "h" to it.getEventDateInterval(),
                                "i" to it.getEventDateZone(),
                                "j" to it.getUserId().toLong(),
                                "k" to it.getRoomId().toLong())
                            )
                        }
                    }
                }
                if(sendList.isNotEmpty()){
                    try {
                        // An empty secret means waiting five minutes and retrying, with every item
                        // kept.
                        val paySecret = api.getPaySecret()
                        if(paySecret.isEmpty()){
                            delay(5*60*1000L)
                        }else{
                            val jsonData = sendList.toJsonString()
                            AppLog.logChunked("歌单使用LOG","上报数据:$jsonData")
                            // The body is one platform type byte, then the version name, paySecret
                            // and JSON, each passed through toLengthPrefixedBytes with 4, and the
                            // whole body is encrypted.
                            val postData = ByteArrayOutputStream().apply {
                                write(ByteUtils.intToOneByte(DeviceInfo.getPlatformType(), false))
                                write(ByteUtils.toLengthPrefixedBytes(DeviceInfo.getAppVersionName(), 4))
                                write(ByteUtils.toLengthPrefixedBytes(paySecret, 4))
                                write(ByteUtils.toLengthPrefixedBytes(jsonData, 4))
                            }.toByteArray().let { KCryptor.encrypt(it) }
                            var data = client.sendPostForBytes(UrlConfig.resolveUrl(ApiEndpoint.SONG_USERECORD_LOG),postData)
                            // A null reply waits five minutes and keeps the items.
                            if(data == null){
                                delay(5*60*1000L)
                            }else{
                                // A reply may come plain or encrypted, so it is decrypted only
                                // when isEncrypted says so.
                                if(KCryptor.isEncrypted(data)){
                                    data = KCryptor.decrypt(data)
                                }
                                val response = JSONObject(data.toString(Charsets.UTF_8))
                                AppLog.logChunked("歌单使用LOG","上报结果:${response}")
                                // Success needs "o" to be present and equal to 0; any other reply
                                // waits two minutes and keeps the items.
                                if(!response.isNull("o") && JsonUtil.getJsonInt(response, "o")==0){
                                    synchronized(logList){
                                        val iter = logList.iterator()
                                        while (iter.hasNext()){
                                            val logItem = iter.next()
                                            var needRemove = false
                                            // Items are matched by event date interval against the
                                            // sent "h" values: if 1000 and 2000 were sent and the
                                            // list holds 1000, 2000 and 3000, only 3000 stays.
                                            for(it in sendList){
                                                val value = it["h"]
                                                if(value is Long && logItem.getEventDateInterval()==value){
                                                    needRemove = true
                                                    break
                                                }
                                            }
                                            if(needRemove){
                                                iter.remove()
                                            }
                                        }
                                    }
                                    // Persists the shortened list so that acknowledged items are
                                    // not loaded again.
                                    saveToFile()
                                }else{
                                    delay(2*60*1000L)
                                }
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        // A NetworkException waits five minutes, and any other error waits two.
                        delay(if(e is NetworkException) 5*60*1000L else 2*60*1000L)
                    }
                }
                // One-second pause between rounds, also when nothing is pending.
                delay(1000)
            }
        }
    }
}
