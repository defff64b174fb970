/*
 * Prepares gift animation resources off the main thread and hands each prepared item to
 * GiftMessageCollector for display. The view model's live callback flow is followed through
 * flatMapLatest, and each LiveRoomItem gets its payload filled on the IO dispatcher. For type 2
 * the payload is an unzipped directory path, and for other types it is a cached bitmap. The
 * collector later uses findIndexHtml to locate the entry page inside that directory. The item
 * object itself carries the prepared resource, so its payload is cleared before each preparation.
 */
package app.audio.volume

import android.widget.RelativeLayout
import androidx.lifecycle.Lifecycle
import app.crypto.launchRepeatOnLifecycle
import app.live2.LiveRoomManager
import app.util2.DataCacheUtil
import com.app.hero.ui.R
import com.app.hero.ui.page.live.LiveActivity
import com.app.hero.ui.page.live.LiveRoomMapper
import com.app.hero.ui.page.live.LiveViewModel
import com.app.hero.ui.page.live.utils.LiveRoomItem
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map

/**
 * 绑定礼物动画：区分图片动画与 zip 包 HTML 动画，预先准备好资源后交给收集器显示。
 */
fun LiveActivity.bindGiftAnimation(viewModel: LiveViewModel) {
    // Lazy so that findViewById runs only when the collector first touches a layout, not at
    // binding time.
    val giftLayout = lazy { findViewById<RelativeLayout>(R.id.gift_animation) }
    val burstLayout = lazy { findViewById<RelativeLayout>(R.id.burstFillRootView) }

    // The whole pipeline runs while the activity is at least STARTED and is cancelled below it,
    // then restarted from the current view state.
    launchRepeatOnLifecycle(Lifecycle.State.STARTED) {
        // Only a changed liveCallback re-subscribes, and flatMapLatest then drops the previous
        // callback flow.
        viewModel.viewStateFlow
            .distinctUntilChangedBy { it.liveCallback }
            .flatMapLatest { it.liveCallback }
            .filterIsInstance<LiveRoomItem>()
            .map { item ->
                item.payload = null // 重置 payload
                // Type 2 is the zip/HTML animation, and the zip name embeds the version. For
                // example, file name gift and version 3 give base/gift_3.zip, while the unzip
                // directory is base/gift.
                if (item.type == 2) {
                    val url = item.coverUrl
                    if (url != null) {
                        val fileName = with(LiveRoomMapper) { DataCacheUtil.resolveUrl(url) }
                        val zipPath =
                            "${with(LiveRoomMapper) { DataCacheUtil.getDefaultBasePath() }}${File.separator}${fileName}_${item.version}.zip"
                        // A missing versioned zip means this version is not cached, so files
                        // matching the name are deleted before the blocking download.
                        if (!DataCacheUtil.fileExists(zipPath)) {
                            // 需要更新：先删同名旧包
                            DataCacheUtil.deleteMatchingFiles(
                                with(LiveRoomMapper) { DataCacheUtil.getDefaultBasePath() },
                                fileName
                            )
                            DataCacheUtil.downloadTo(url, zipPath)
                        }

                        val unzipPath =
                            "${with(LiveRoomMapper) { DataCacheUtil.getDefaultBasePath() }}${File.separator}${fileName}"
                        // 如果 zip 存在且解压目录不存在，则解压
                        if (DataCacheUtil.fileExists(zipPath) && !DataCacheUtil.fileExists(unzipPath)) {
                            // Extraction happens only when the target directory is absent. The
                            // collector deletes a directory lacking index.html, which lets this
                            // step run again for it.
                            DataCacheUtil.deleteDir(unzipPath)
                            DataCacheUtil.unzipFile(
                                zipPath,
                                unzipPath,
                                item.title,
                            )
                        }
                        // 缓存路径
                        item.payload = unzipPath
                    }
                } else {
                    val url = item.coverUrl
                    // 普通图
                    if (url != null) {
                        val fileName = with(LiveRoomMapper) { DataCacheUtil.resolveUrl(url) }
                        val fixedPath =
                            "${with(LiveRoomMapper) { DataCacheUtil.getDefaultBasePath() }}${File.separator}${fileName}"
                        var avatarBitmap =
                            LiveRoomManager.getInstance().getAvatarBitmap(fixedPath)
                        // When no bitmap is cached, the download runs asynchronously and payload
                        // stays null, so the collector shows nothing for this emission.
                        if (avatarBitmap == null) {
                            DataCacheUtil.downloadAsync(url, fixedPath)
                        }
                        // 缓存bitmap
                        item.payload = avatarBitmap
                    }
                }
                // The same mutated item is emitted. Collection runs outside the IO dispatcher that
                // flowOn applies to this map step.
                item
            }
            .flowOn(Dispatchers.IO)
            .collect(GiftMessageCollector(viewModel, this@bindGiftAnimation, burstLayout, giftLayout, this))
    }
}

/**
 * 查找目录中的 index.html 文件路径。
 */
internal fun findIndexHtml(directory: String): String? {
    val dir = File(directory)
    if (!dir.isDirectory) return null

    // This is a breadth-first search, so the index.html nearest the root wins. Among siblings, the
    // order is whatever listFiles returns.
    val q = ArrayDeque<File>()
    q.add(dir)
    while (q.isNotEmpty()) {
        val file = q.removeFirst()
        if (file.isDirectory) {
            // A null listFiles result, such as for an unreadable directory, is skipped.
            file.listFiles()?.forEach(q::add)
        } else if (file.name.equals("index.html", true)) {
            return file.absolutePath
        }
    }
    return null
}
