/*
 * Builds a query-style parameter string that describes a live-room event and posts it, sometimes
 * with cached file bytes, to a room log endpoint. postRoomLog starts from shared fields and then
 * appends more fields for each LiveStateEvent subtype the event matches. Each subtype check is a
 * separate if rather than an else branch, so one event can add several groups of fields. For
 * sing-end events it reads and then deletes a cache entry keyed by room and timestamp. The string
 * and any bytes go into one request body, and the post result is returned.
 */
package app.factory

import app.binding.AppRemoteRepository
import app.binding.RoomResponse
import app.util2.CacheKeys
import app.util2.DataCacheUtil
import com.app.hero.model.safeId
import com.app.hero.repository.RemoteRepository.DataFormat
import com.app.hero.repository.RemoteRepository2
import dispatch.DispatcherProvider
import kotlinx.coroutines.withContext
import logging.AppLogger
import app.net.ApiEndpoint
import app.net.UrlConfig
import app.network.buildQueryData
import java.net.URLEncoder
import java.util.Locale

class RoomLogSender : RemoteRepository2() {
    
    /**
     * 上报房间日志：公共参数（userId、roomId、code、platform、channleId、version、type）
     * 加上按条目类型附加的事件参数，必要时附带缓存文件内容
     */
    suspend fun postRoomLog(
        userID: Long,
        roomId: Int,
        code: String,
        data: LiveStateEvent
    ): Result<RoomResponse> {
        // Only the Timed url is URL-encoded; every other value, including code, goes in as its
        // plain string form.
        val baseInfo =
            "userId=$userID&roomId=${roomId}&code=${code}&platform=${AppRemoteRepository.platform}&channleId=${AppRemoteRepository.channelId}&version=${AppRemoteRepository.clientVersion}&type=${data.type}"
        var postParams: String
        // Stays null unless the sing-end branch reads the cache, and null leads to setLength(0) in
        // the request body.
        var fileBytes: ByteArray? = null
        when (data) {
            is LiveStateEvent.Timed -> {
                // The encoding runs on the IO dispatcher and suspends the caller until it
                // finishes; for example, "a b" becomes "a+b".
                postParams = baseInfo.plus("&inTime=${data.inTime}&url=${
                    withContext(DispatcherProvider.io()) {
                        URLEncoder.encode(data.url, "UTF-8")
                    }
                }")
            }

            is LiveStateEvent.SongEvent -> {
                // These three fields are added for every song event, before any subtype checks.
                postParams = baseInfo.plus("&songId=${data.safeId}&songTime=${data.ratio}&songType=${data.kind}")
                if (data is LiveStateEvent.SongUserEvent) {
                    postParams = postParams.plus("&songUserId=${data.userId}")
                }
                if (data is LiveStateEvent.SingEvent) {
                    postParams = postParams.plus("&has_ear=${data.level}&erBack=${data.count2}")
                    if (data is LiveStateEvent.StartSing) {
                        // Memory values are formatted with Locale.US so the decimal separator is
                        // always a dot; for example, 1.5 becomes "1.50".
                        postParams = postParams.plus("&lt=${data.songValue}&am=${String.format(Locale.US, "%.2f",data.availMem)}&tm=${String.format(Locale.US, "%.2f",data.totalMem)}")
                    }
                    if (data is LiveStateEvent.SingEndEvent) {
                        postParams = postParams.plus("&iid=${data.timestamp}&singTime=${data.rank}&score=${data.score}&vocalCount=${data.count}&noVocalCount=${data.backupFlag}")
                        if (data is LiveStateEvent.NextSong) {
                            // opUID is appended only when opUID is non-null, so the literal text
                            // "null" is never sent.
                            if (data.opUID != null) {
                                postParams  += "&opUID=${data.opUID}"
                            }
                        }
                        // The key uses the same timestamp that is sent as iid, so the cache entry
                        // matches this end event.
                        val lyricCachekey= CacheKeys.LyricKey.build(roomId.toString(),data.timestamp.toString())
                        data.payInfo?.let {
                            postParams = postParams.plus("&ss=${it.getMetricState()}&gc=${it.getNeedTaskCount()}&nc=${it.getLineCount()}&sc=${it.getMetricLineCount()}&sv=${String.format(Locale.US, "%.2f",it.getMetricTime())}")
                            // File bytes are attached only when payInfo is present, the cache file
                            // exists and the item's safe id is "-1".
                            if (DataCacheUtil.fileExists(lyricCachekey)&& data.safeId == "-1") {
                                fileBytes = DataCacheUtil.readDecryptedBytes(lyricCachekey)
                            }
                        }
                        // Runs whether or not the file was read or payInfo was null, so a cache entry
                        // for this room and iid is sent at most once and then removed.
                        DataCacheUtil.deleteFile(lyricCachekey)
                        // Guide fields are appended last and only when room is non-null.
                        data.room?.let {
                            postParams = postParams.plus("&guide_has=${it.getFirstStep()}&guide_use=${it.getSecondStep()}&guide_err=${it.getThirdStep()}")
                        }
                    }
                }
            }

            else -> {
                // Events that are neither Timed nor SongEvent send only the shared fields.
                postParams = baseInfo
            }
        }

        // The full parameter string is logged at error level before the request is sent.
        AppLogger.e("logRoom postParams: $postParams")
        // The body is sent with DataFormat.UNENCRYPTED, and the Result from post is returned
        // unchanged.
        return post<RoomResponse>(
                UrlConfig.resolveUrl(ApiEndpoint.KLIVE_LOG2),
                buildQueryData {
                    // The parameter string is always written first, followed by the file bytes
                    // when there are any.
                    writeString(postParams)
                    if (fileBytes != null) {
                        writeBytes(fileBytes!!)
                    } else {
                        setLength(0)
                    }
                },
                DataFormat.UNENCRYPTED
            )

    }
   }
