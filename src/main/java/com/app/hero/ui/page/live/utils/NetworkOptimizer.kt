/*
 * Runs a host speed test when the SDK's reward flow emits a refresh event, then reloads room info
 * and reports progress to the SDK as load states. startOptimization guards the run,
 * runOptimization turns the tester's listener callbacks into a suspended result, and the
 * repository call publishes the final Success or Failure. The isOptimizing flag and the single
 * optimizer tester are shared across runs.
 */
package com.app.hero.ui.page.live.utils

import app.flow2.SimpleViewModel
import app.flow2.launchTask
import app.network.speedtest.HostSpeedTester
import app.network.speedtest.SpeedTestListener
import com.app.hero.ui.R
import com.app.hero.ui.page.live.LiveRoomRepository
import kotlinx.coroutines.suspendCancellableCoroutine
import app.flow3.AlertProperties
import kotlin.coroutines.resume

/**
* 网络优化
*/
class NetworkOptimizer(
    private val okeLive: LiveRoomSdk,
    private val repository: LiveRoomRepository
) : SimpleViewModel<Any>() {
    /**
     * Holds at most one tester; any earlier one is cancelled before a new one replaces it, and
     * again in onCleared.
     */
    private var optimizer: HostSpeedTester? = null
    /**
     * Blocks overlapping runs; set before the speed test starts and cleared on each return path
     * after that.
     */
    private var isOptimizing = false

    init {
        launch {
            // 监听刷新事件，触发线路优化
            okeLive.observeRewards()?.collect { event ->
                if (event is CarItem.RefreshEvent) {
                    startOptimization()
                }
            }
        }
    }

    override fun onCleared() {
        optimizer?.cancel()
        okeLive.release()
        super.onCleared()
    }

    /**
    * 启动直播间加速线路优化
    */
    private fun startOptimization() {
        launchTask {
            // 如果用户已进入直播间，且上次优化仍在有效期内，则提示用户不用再优化线路
            if (okeLive.isInRoom() &&
                HostSpeedTester.startTime > 0 &&
                System.currentTimeMillis() - HostSpeedTester.startTime <= HostSpeedTester.hostListRefreshInterval
            ) {
                emitMessage(getString(R.string.optimized))
                return@launchTask
            }

            if (isOptimizing) {
                emitMessage(getString(R.string.optimizing))
                return@launchTask
            }
            isOptimizing = true
            okeLive.onResult(LoadState.Loading)

            optimizer?.cancel()
            optimizer = HostSpeedTester()
            // Suspends until either the fastest-host or the empty-list callback resumes the
            // continuation.
            val (bestOne, bestOneHost) = runOptimization(optimizer!!)
            // 没有优化的线路，重置状态，退出，结束
            if (!bestOne) {
                okeLive.onResult(LoadState.Idle)
                isOptimizing = false
                return@launchTask
            }

            // 没有获取到优化线路的结果，提示用户优化失败
            if (bestOneHost.isNullOrEmpty()) {
                // The alert shows only inside a room, but the state is reset either way.
                if(okeLive.isInRoom()){
                    emitAlert(
                        AlertProperties(
                            R.string.dia_prompt_str, R.string.optimize_error, 0, R.string.dia_ok_str
                        )
                    )
                }
                okeLive.onResult(LoadState.Idle)
                isOptimizing = false
                return@launchTask
            }

            val roomId = okeLive.roomId
            val sign = findLocalString()
            // A failed result becomes LoadState.Failure and a successful one becomes
            // LoadState.Success.
            repository.getRoomInfo(roomId, sign).apply {
                exceptionOrNull()?.let { okeLive.onResult(LoadState.Failure(it)) }
                onSuccess { okeLive.onResult(LoadState.Success(it)) }
            }
            isOptimizing = false
        }
    }

    /**
     * 执行网络优化
     * @param optimizer 线路优化管理类
     * @return Pair<是否优化，最佳线路>
     */
    private suspend fun runOptimization(optimizer: HostSpeedTester): Pair<Boolean, String?> =
        suspendCancellableCoroutine { continuation ->
            optimizer.start(object : SpeedTestListener {
                override fun onFastestHost(hostUrl: String?) {
                    // 清空监听
                    optimizer.clearListener()
                    continuation.resume(true to hostUrl)
                }

                override fun onHostListEmpty(errorMsg: String) {
                    optimizer.clearListener()
                    continuation.resume(false to null)
                }
                // The continuation resumes only from the two callbacks above.
                override fun onAllTestsFinished() {}
            })
        }
}
