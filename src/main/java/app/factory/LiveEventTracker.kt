/*
 * Reports live-room state to a backend and may echo the server's reply into the room. logRoomEnter
 * works asynchronously on a background dispatcher. It reads a pay secret from the repository flow,
 * posts the room log with that secret, and turns any non-empty reply text into a GiftMessage for
 * LiveRoomManager. Generic track calls are forwarded to NoOpEventTracker.
 */
package app.factory

import androidx.lifecycle.ProcessLifecycleOwner
import dispatch.DispatcherProvider
import app.crypto.launchInLifecycleScope
import app.gift2.GiftMessage
import app.live2.LiveRoomManager
import logging.AppLogger
import app.util2.AppUtils
import com.app.hero.ui.R
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.firstOrNull

class LiveEventTracker(private val repository: RoomLogSender) : AnalyticsEvent {

    private val tracker = NoOpEventTracker

    /**
     * 上报直播间状态
     * @param roomId 房间ID
     * @param songId 歌曲ID
     * @param info 直播间状态
     */
    fun logRoomEnter(roomId: Long, songId: Int, info: LiveStateEvent) {
        // Both ids must be positive, so for example roomId 0 or songId -1 returns before any
        // coroutine starts.
        if (roomId <= 0 || songId <= 0) {
            return
        }
        val lifecycleOwner = ProcessLifecycleOwner.get()
        // Launched from the process-wide lifecycle owner. If the flow fails, catch logs the error
        // and the flow ends without emitting, so firstOrNull yields null and the coroutine
        // returns.
        lifecycleOwner.launchInLifecycleScope(DispatcherProvider.background()) {
            //通过Flow读取Secret
            val record = repository.fetchPaySecret(roomId)
                .catch { err ->
                    AppLogger.e("logRoom onCatch $err")
                }
                .firstOrNull() ?: return@launchInLifecycleScope
            // A record that fails isValid becomes null here, so invalid records and empty secrets
            // take the same log-and-return path.
            val secret = record.takeIf {
                it.isValid
            }?.secret
            if (secret.isNullOrEmpty()) {
                AppLogger.e("logRoom onFailure invalid PaySecret")
                return@launchInLifecycleScope
            }
            //上报并处理结果
            repository.postRoomLog(roomId, songId, secret, info)
                .onSuccess { res ->
                    AppLogger.e("logRoom onSuccess ${res.summary}")
                    // A reply without text posts nothing to the room, and only the success log
                    // remains.
                    val extra = res.text
                    if (extra.isNullOrEmpty()) return@onSuccess
                    val msg = GiftMessage()
                    //拼装消息字段
                    msg.sendUserId = LiveRoomManager.getInstance().currentUserId
                    msg.sendUserName = LiveRoomManager.getInstance().getRoomInfo()?.errorText
                    msg.userId = LiveRoomManager.getInstance().currentUserId
                    msg.revUserName = msg.sendUserName
                    //标签
                    val keys = arrayListOf<String>()
                    val colors = arrayListOf(
                        AppUtils.getColorCompat(R.color.live_chat_msg_color)
                    )
                    val urls = arrayListOf<String>()
                    msg.userlvArrays = arrayListOf()
                    msg.keyArrays = keys
                    msg.keyColorArrays = colors
                    msg.linkKeyArrays = urls
                    msg.msgContent = res.text
                    msg.type = 0
                    //按 kind 决定投递到哪里
                    if (res.kind == 1) {
                        LiveRoomManager.getInstance().postChatMessage(msg)
                    } else {
                        LiveRoomManager.getInstance().sendOkeMsg(msg)
                    }
                }
                .onFailure {
                    AppLogger.e("logRoom onFailure ${it.message}")
                }
        }
    }

    /**
     * Delegates to NoOpEventTracker, so every event and its builder block is dropped.
     */
    override fun track(event: AnalyticsEvent.TrackEvent, block: EventBuilder.() -> Unit) {
        tracker.track(event, block)
    }

}
