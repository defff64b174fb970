package app.factory

import app.binding.AppRemoteRepository
import app.binding.RoomResponse
import app.util2.CacheKeys
import app.util2.DataCacheUtil
import com.app.hero.model.getSafeId
import com.app.hero.repository.RemoteRepository.RequestConfig
import com.app.hero.repository.RemoteRepository2
import ej.CoroutineLauncher
import ej.DispatcherProvider
import nl.AppLogger
import app.net.ApiEndpoint
import app.net.UrlConfig
import app.network.buildQueryData
import java.net.URLEncoder

class RoomLogSender : RemoteRepository2() {
    
    /**
     * 上报房间日志：公共参数（userId、roomId、code、platform、channleId、version、type）
     * 加上按条目类型附加的事件参数，必要时附带缓存文件内容
     */
    suspend fun postRoomLog(
        userID: Long,
        roomId: Int,
        code: String,
        data: ComplementItem
    ): Result<RoomResponse> {
        val baseInfo =
            "userId=$userID&roomId=${roomId}&code=${code}&platform=${AppRemoteRepository.android()}&channleId=${AppRemoteRepository.getDefaultCode()}&version=${AppRemoteRepository.getDefaultLabel()}&type=${data.p()}"
        var postParams: String
        var fileBytes: ByteArray? = null
        when (data) {
            is ComplementItem.TimedItem -> {
                // Only this url value is URL-encoded, and the encoding runs on the IO dispatcher.
                postParams = baseInfo.plus("&inTime=${data.q()}&url=${
                    CoroutineLauncher.withContext(DispatcherProvider.io()) {
                        URLEncoder.encode(data.r(), "UTF-8")
                    }
                }")
            }

            is ComplementItem.SongItem -> {
                postParams = baseInfo.plus("&songId=${data.getSafeId()}&songTime=${data.h()}&songType=${data.b()}")
                // The subtype checks are independent, so one item can add several parameter
                // groups.
                if (data is ComplementItem.UserSongItem) {
                    postParams = postParams.plus("&songUserId=${data.q()}")
                }
                if (data is ComplementItem.EarItem) {
                    postParams = postParams.plus("&has_ear=${data.g()}&erBack=${data.j()}")
                    if (data is ComplementItem.ScoredRatio) {
                        // "%.2f" keeps two decimals, so 0.456 is sent as 0.46.
                        postParams = postParams.plus("&lt=${data.f()}&am=${String.format("%.2f",data.q())}&tm=${String.format("%.2f",data.r())}")
                    }
                    if (data is ComplementItem.PerformanceItem) {
                        postParams = postParams.plus("&iid=${data.k()}&singTime=${data.o()}&score=${data.m()}&vocalCount=${data.d()}&noVocalCount=${data.n()}")
                        if (data is ComplementItem.OperatorItem) {
                            // opUID is appended only when q() is non-null, so the literal text
                            // "null" is never sent.
                            if (data.q() != null) {
                                postParams  += "&opUID=${data.q()}"
                            }
                        }
                        val lyricCachekey= CacheKeys.LyricKey.build(roomId.toString(),data.k().toString())
                        data.i()?.let {
                            postParams = postParams.plus("&ss=${it.d()}&gc=${it.f()}&nc=${it.b()}&sc=${it.c()}&sv=${String.format("%.2f",it.e())}")
                            // File bytes are attached only when i() is present, the cache file
                            // exists and the item's safe id is "-1".
                            if (DataCacheUtil.fileExists(lyricCachekey)&& data.getSafeId() == "-1") {
                                fileBytes = DataCacheUtil.readDecryptedBytes(lyricCachekey)
                            }
                        }
                        // Runs whether or not the file was read or i() was null, so a cache entry
                        // for this room and k() is sent at most once and then removed.
                        DataCacheUtil.deleteFile(lyricCachekey)
                        data.a()?.let {
                            postParams = postParams.plus("&guide_has=${it.b()}&guide_use=${it.c()}&guide_err=${it.a()}")
                        }
                    }
                }
            }

            else -> {
                postParams = baseInfo
            }
        }

        AppLogger.e("logRoom postParams: $postParams")
        return post<RoomResponse>(
                UrlConfig.resolveUrl(ApiEndpoint.KLIVE_LOG2),
                buildQueryData {
                    setQuery(postParams)
                    if (fileBytes != null) {
                        // fileBytes is a var captured by the lambda, so it cannot be smart-cast
                        // and needs the non-null assertion.
                        setFileBytes(fileBytes!!)
                    } else {
                        setFileSize(0)
                    }
                },
                RequestConfig.UNENCRYPTED
            )

    }
   }
