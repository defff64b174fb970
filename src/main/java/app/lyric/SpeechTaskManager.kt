/*
 * Runs one LyricSpeechAnalyzer per song and sends audio, logs and single stop requests to the
 * newest one. startTask appends an analyzer to speechTasks. When that analyzer reports completion,
 * its counters are copied into taskTable under the reported iid and it leaves the list. stopTask
 * for one song hands that stored snapshot to the caller and drops it. stopAll stops every
 * analyzer, resets both recognition models and deletes the shared temporary folder, which init
 * also wipes and recreates.
 */
package app.lyric

import app.util2.AppLog
import app.util2.DataCacheUtil
import com.dalravik.speech.RecognitionModel
import java.util.Hashtable

class SpeechTaskManager(audioSampleRate: Int,audioChannel:Int) {
    private var sampleRate = audioSampleRate
    private var channel = audioChannel
    private val cacheDir: String = DataCacheUtil.resolvePath("/KLiveTmpDir")
    private val tag = "KuroAudioSpeech"

    /**
     * Kept in start order; feedSpeech, appendLog, flushLast, finishLast and single-song stopTask
     * all act only on the last element.
     */
    private val speechTasks = arrayListOf<LyricSpeechAnalyzer>()
    /**
     * Completion snapshots keyed by iid, filled by the analyzer callback and read once by
     * stopTask.
     */
    private val taskTable: Hashtable<Long, TaskMetrics> = Hashtable()

    private var index: Int = 1
    private var cache_a: RecognitionModel? = null
    private var cache_b: RecognitionModel? = null

    init {
        if (DataCacheUtil.fileExists(cacheDir)) {
            DataCacheUtil.deleteDir(cacheDir)
        }
        DataCacheUtil.createDir(cacheDir);
    }


    private fun flushLast(){
        try {
            if (speechTasks.isEmpty()){
                return
            }
            val last = speechTasks.last()
            last.enableAudioUpload()
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    private fun finishLast(){
        try {
            if (speechTasks.isEmpty()){
                return
            }
            val last = speechTasks.last()
            last.enableLogReporting()
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    fun appendLog(log:String){
        try {
            if (speechTasks.isEmpty()){
                return
            }
            val last = speechTasks.last()
            last.reportLog(log)
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    fun startTask(roomId:Int,iid:Long,songName:String?,singer:String?,metricValue:Double,lrcLineCount:Int,needUpLog:Boolean,speechOdds:Double,needUpAudio:Boolean) {

        synchronized(this){
            cache_b = RecognitionModel.MandarinModel
            cache_a = RecognitionModel.EnglishModel
            // Both models are assigned just above, so the !! checks hold here; stopTask with
            // stopAll sets them back to null.
            val anlyser = LyricSpeechAnalyzer(sampleRate,channel,cacheDir, cache_b!!, cache_a!!);
            this.speechTasks.add(anlyser)
            var msg ="当前有" + this.speechTasks.size + "首分析任务"
            AppLog.logChunked(tag, msg)
            // The lambda's iid is the one the analyzer reports and shadows the parameter. The loop
            // matches it against songId and breaks right after removing, so iteration does not
            // continue over the changed list.
            anlyser.startAnalysis(roomId,iid, songName, singer, metricValue,speechOdds,lrcLineCount) { iid, platformScore ->
                try {
                    for(pState in speechTasks){
                        if (pState.songId == iid){
                            val state: TaskMetrics = TaskMetrics(pState.stage, pState.totalScore, pState.metricLineCount, pState.lineCount,pState.needTaskCount,pState.completedLineCount)
                            taskTable.put(iid, state)
                            speechTasks.remove(pState)
                            break;
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            };
            // These run after add, so last() is the analyzer just created.
            if (needUpLog){
                finishLast()
            }
            if (needUpAudio){
                flushLast()
            }
        }
    }

    fun stopTask(iid:Long,stopAll:Boolean,block : ((metric:TaskMetrics?) -> Unit)?) {
        synchronized(this) {
            try {
                if (stopAll) {
                    for(pState in speechTasks){
                        pState.stopAnalysis()
                    }
                    speechTasks.clear()
                    cache_b?.reset()
                    cache_b = null
                    cache_a?.reset()
                    cache_a = null
                }else{
                    if(speechTasks.isNotEmpty()) {
                        val last = speechTasks.last()
                        if (last.songId == iid) {
                            last.stopAnalysis()
                        }
                    }
                    // Passes null when no completion has been stored for this iid yet; because the
                    // entry is removed afterwards, a second call for the same iid also gets null.
                    block?.invoke(taskTable.get(iid))
                    taskTable.remove(iid)
                    // stopping a single task keeps the cache directory
                    return
                }
            } catch (e: Exception) {
                // An exception in the single-task branch skips its return, so control falls
                // through to the cache folder deletion below.
                e.printStackTrace()
            }
        }
        if (DataCacheUtil.fileExists(cacheDir)) {
            DataCacheUtil.deleteDir(cacheDir)
            AppLog.logChunked(tag, "结束语音分析,删除缓存文件")
        }else {
            AppLog.logChunked(tag, "结束语音分析,不需要删除缓存文件")
        }
    }

    fun feedSpeech(iid:Long,startTime:Int,endTime:Int,lrcTxt:String,audioBuffer:ByteArray) {
        try {
            if(speechTasks.isNotEmpty()) {
                val last = speechTasks.last()
                // Audio for any song other than the newest one is ignored.
                if (last.songId == iid) {
                    last.feedAudio(startTime, endTime, lrcTxt, audioBuffer)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Read-only snapshot of an analyzer's counters at completion. startTask passes stage as
     * metricState and totalScore as metricTime, so these names differ from the analyzer's fields.
     */
    class TaskMetrics {
        private var metricState: Int = 2
        private var metricTime: Double = 0.0
        private var metricLineCount = 0
        private var lineCount = 0
        private var needTaskCount = 0
        private var completeLineCount = 0

        constructor(metricState: Int = 2, metricTimeCont: Double = 0.0, metricLineCount: Int = 0, lineCount: Int = 0,needTaskCount:Int = 0,complatelineCount:Int = 0) {
            this.metricState = metricState
            this.metricTime = metricTimeCont
            this.metricLineCount = metricLineCount
            this.lineCount = lineCount
            this.needTaskCount = needTaskCount
            this.completeLineCount = complatelineCount
        }

        fun getMetricLineCount(): Int {
            return metricLineCount
        }

        fun getMetricTime(): Double {
            return metricTime
        }

        fun getMetricState(): Int {
            return metricState
        }
        fun getLineCount(): Int {
            return lineCount
        }
        fun getNeedTaskCount(): Int {
            return needTaskCount
        }

        fun getCompleteLineCount(): Int {
            return completeLineCount
        }
    }
}
