/*
 * Speed-tests candidate lines in parallel and gives the listener the host of the first test that
 * finishes without an error message. An empty list yields "", and a single entry yields its notes
 * without any testing. Each test result is uploaded with a flag marking the winner. isChecking,
 * firstEnd and taskSize form one round's state, and both synchronized methods share the instance
 * lock, so results from concurrent test threads are counted one at a time.
 */
package app.gift3

import app.download2.AccountDbManager
import app.model2.UpdateInfo
import app.network.speedtest.ResultCallback
import app.network.speedtest.SpeedTestResult
import app.network.speedtest.SpeedTestTask
import app.net.ApiEndpoint
import app.net.NetworkClient
import app.net.UrlConfig
import app.util2.AppLog
import app.util2.AppUtils
import app.util2.TextUtil
import com.app.hero.ui.context.HeroApplication
import org.json.JSONObject

/**
 * 线路选择器 - 测速选择最佳线路
 */
class LineSelector {

    interface Listener {
        fun onSelected(url: String)
    }

    /**
     * True while a round runs. Calls made during a round are ignored, and their listener is never
     * called.
     */
    private var isChecking = false
    /**
     * -1 until some test succeeds, then 1.
     */
    private var firstEnd = -1
    /**
     * Tests still outstanding in this round.
     */
    private var taskSize = 0

    @Synchronized
    fun selectBestLine(list: java.util.ArrayList<UpdateInfo>, result: Listener) {
        if (isChecking) {
            AppLog.logChunked("KLive", "连接地址优化中")
            return
        }

        isChecking = true
        firstEnd = -1
        taskSize = list.size

        if (list.size == 0) {
            isChecking = false
            result.onSelected("")
            return
        } else if (taskSize < 2) {
            var link = list[0]
            val str: String? = link.notes
            if (str.isNullOrEmpty()) {
                link.notes = ""
            }
            isChecking = false
            result.onSelected(link.notes!!)
        } else {
            for (l in list) {
                val info = SpeedTestResult()
                info.setLineId(l.versionCode.toString())
                info.setHost(l.notes)
                info.setUrl(l.url)
                val stt = SpeedTestTask(info, object : ResultCallback {
                    override fun checkDone(info: SpeedTestResult?) {
                        onSpeedResult(result, info)
                    }

                })
                Thread(stt).start()
            }
        }
    }

    @Synchronized
    private fun onSpeedResult(result: Listener, resultInfo: SpeedTestResult?) {
        var fastest = 0
        if (isChecking && firstEnd == -1 && resultInfo!!.getErrorMessage() == null) {
            firstEnd = 1
            fastest = 1
            HeroApplication.postToMainThread(Runnable {
                result.onSelected(resultInfo.getHost()!!)
            })
        }
        HeroApplication.postToMainThread(Runnable {
            uploadResult(resultInfo!!, fastest)
        })

        taskSize--
        if (taskSize <= 0) {
            if (isChecking && firstEnd == -1) {
                HeroApplication.postToMainThread(Runnable {
                    AppLog.logChunked("KLive", "没找到最好的连接")
                    result.onSelected("")
                })
            }
            isChecking = false
            AppLog.logChunked("KLive", "连接地址优化结束")
        }
    }

    /**
     * Posted to the main thread, then moved to a new thread so the request does not block it.
     */
    private fun uploadResult(resultInfo: SpeedTestResult, i: Int) {
        Thread {
            uploadSpeedResult(resultInfo,i)
        }.start()
    }

    /**
     * A missing user id is sent as "0", and type is 1 for a valid test and 2 otherwise. The
     * parameters are encrypted before posting. Success means "o" equals 0, and every outcome,
     * including exceptions, is only logged.
     */
    private fun uploadSpeedResult(resultInfo: SpeedTestResult, i: Int) {
        try {
            var userId = AccountDbManager.getInstance().currentUserId
            if (userId.isNullOrEmpty()) {
                userId = "0"
            }
            val url = UrlConfig.resolveUrl(ApiEndpoint.UPLOAD_OPTIMISED_DATA)
            val params = TextUtil.concat("lineId=",
                resultInfo.getLineId(),
                "&userId=",
                userId,
                "&startTime=",
                resultInfo.getStartTime(),
                "&endTime=",
                resultInfo.getEndTime(),
                "&upTime=",
                resultInfo.getUpTime(),
                "&downTime=",
                resultInfo.getDownTime(),
                "&allTime=",
                resultInfo.getAllTime(),
                "&fastest=",
                i,
                "&type=",
                (if (resultInfo.isValid()) 1 else 2)
            )
            AppLog.logKlog("优化结果:$params")
            var resultStr = NetworkClient().sendPostForString(url, AppUtils.encryptString(params))
            if (!resultStr.isNullOrEmpty() && !JSONObject(resultStr).isNull("o") && JSONObject(
                    resultStr).getInt("o") == 0) {
                AppLog.logChunked("KLive", "Upload result of check network is successed!")
            } else {
                AppLog.logChunked("KLive", "Upload result of check network is fail $resultStr")
            }
        } catch (e: Exception) {
            AppLog.logChunked("KLive", "Upload result of check network is error:$e")
        }
    }

    /**
     * Clears only isChecking, because the counters are set again at the start of the next round.
     */
    fun reset() {
        isChecking = false
    }
}
