/*
 * Downloads car and title animation assets through the inherited fetch, and builds a stream of car
 * configuration maps. observeCarCfgs chains hand-written flows: a one-value flow of the config
 * file path feeds CarCfgFlow, whose collector reads, decrypts and parses the file into
 * RemoteCarCfg. CarViewFlow then turns each parsed config into a CarConfigMap keyed by item name.
 * Nothing is read until the flow is collected, and each collection repeats the whole chain.
 */
package app.carconfig

import api.RoomApi
import app.crypto.decryptToString
import app.download3.DownloadParam
import app.download3.DownloadResult
import app.gift.GiftApi
import app.util2.CacheKeys
import app.util2.DataCacheUtil
import com.app.hero.model.GSON
import com.app.hero.model.NamedItem
import com.app.hero.model.StringListHolder
import com.app.hero.model.SVGACar
import com.app.hero.model.UrlResolver
import com.app.hero.ui.page.live.LiveRoomMapper
import com.google.gson.annotations.SerializedName
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flowOf
import java.io.File

/**
 * 坐骑与称号资源的数据层：下载动画资源，并提供坐骑配置流。
 */
class RemoteCarRepository : GiftApi() {

    /**
     * 下载坐骑动画资源。
     * 下载成功时返回资源 URL，否则返回 null。
     */
    suspend fun uploadCarName(car: SVGACar): String? {
        // car.data is both the download source and the value returned on success.
        val carId = car.data
        val savePath = with(LiveRoomMapper) { DataCacheUtil.getCarAnimationPath() }
        val saveName = with(LiveRoomMapper) { DataCacheUtil.resolveAssetUrl(carId) }
        val params = DownloadParam(carId, saveName, savePath)
        // Any result other than DownloadResult.Success maps to null.
        return when (fetch(params)) {
            is DownloadResult.Success -> carId
            else -> null
        }
    }

    /**
     * 用前缀把每个成员字符串解析为完整 URL，并交给 [RoomApi] 缓存。
     *
     * @param prefix 用于解析相对成员的前缀
     * @param holder 成员字符串条目的容器
     * @return 前缀后的完整 URL 列表
     */
    suspend fun buildPrefixedNames(prefix: String, holder: StringListHolder): List<String> {
        // Output keeps the order of holder.images; an empty holder yields an empty list, and an
        // empty list is still passed to the cache.
        val resolvedUrls = holder.images.map { asset ->
            UrlResolver.resolveUrl(prefix, asset)
        }
        // A new RoomApi is created on each call and receives its own ArrayList copy of the URLs.
        RoomApi().cacheImages(ArrayList(resolvedUrls))
        return resolvedUrls
    }

    /**
     * 下载称号动画资源。
     * 下载成功时返回资源 URL，否则返回 null。
     */
    suspend fun uploadTitle(title: Title): String? {
        // The same URL is used as the download source and as the success return value.
        val titleAnimUrl = title.titleAnimUrl
        val savePath = with(LiveRoomMapper) { DataCacheUtil.getTitleAnimationPath() }
        val saveName = with(LiveRoomMapper) { DataCacheUtil.resolveRemoteUrl(titleAnimUrl) }
        val params = DownloadParam(titleAnimUrl, saveName, savePath)
        return when (fetch(params)) {
            is DownloadResult.Success -> titleAnimUrl
            else -> null
        }
    }

    /** 观察坐骑配置，返回按名称索引的 [CarConfigMap]。 */
    fun observeCarCfgs(): Flow<CarConfigMap> {
        // flowOf emits the path once, so each collector gets exactly one map unless reading or
        // parsing throws.
        return CarViewFlow(CarCfgFlow(flowOf(CacheKeys.pathProvider.configFilePath)))
    }

    // ── 内部类 ───────────────────────────────────────────────────────────────

    private data class RemoteCarCfg(
        @SerializedName("v")
        val version: String = "0",
        @SerializedName("ru")
        val prefix: String = "",
        @SerializedName("p")
        val cars: List<NamedItem> = emptyList(),
    )

    /** 读取配置文件路径对应的文件，解密后解析为 [RemoteCarCfg]。 */
    private class CarCfgFlow(
        private val source: Flow<String>,
    ) : Flow<RemoteCarCfg> {
        /**
         * Each path emitted upstream is turned into one parsed config before reaching the
         * downstream collector.
         */
        override suspend fun collect(collector: FlowCollector<RemoteCarCfg>) {
            this.source.collect(CarCfgFlowCollector(collector))
        }
    }

    private class CarCfgFlowCollector(
        private val collector: FlowCollector<RemoteCarCfg>,
    ) : FlowCollector<String> {
        override suspend fun emit(value: String) {
            // The whole file is loaded into memory, and a missing or unreadable file throws out of
            // collect.
            val bytes = File(value).readBytes()
            val json = bytes.decryptToString()
            val cfg = GSON.fromJson(json, RemoteCarCfg::class.java)
            collector.emit(cfg)
        }
    }

    private class CarViewFlow(
        private val source: Flow<RemoteCarCfg>,
    ) : Flow<CarConfigMap> {
        override suspend fun collect(collector: FlowCollector<CarConfigMap>) {
            // This uses the same wrapping pattern as CarCfgFlow and emits one map per config.
            source.collect(CarViewFlowCollector(collector))
        }
    }

    private class CarViewFlowCollector(
        private val collector: FlowCollector<CarConfigMap>,
    ) : FlowCollector<RemoteCarCfg> {
        override suspend fun emit(value: RemoteCarCfg) {
            val named = value.cars
            // When names repeat, associateBy keeps the last item, so two items named "a" leave
            // only the second.
            val names = named.associateBy { it.name }

            collector.emit(
                CarConfigMap(
                    version = value.version,
                    prefix = value.prefix,
                    cars = names,
                )
            )
        }
    }
}
