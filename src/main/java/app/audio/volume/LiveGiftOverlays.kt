/*
 * Receives live-room gift events, drops them unless the room's gift-effect switch allows them, and
 * plays each one as a bitmap animation or an SVGA animation in one of two overlay layouts.
 * bindGiftOverlay connects a LiveActivity's gift view model and layouts to startGiftCollection,
 * which collects the flow on the IO dispatcher through launchRepeatOnLifecycle. GiftFlowCollector
 * chooses the playback path for each gift. Each animator reports completion through a Message
 * whose obj is the view to remove, and the removal is posted to the main thread. The open callback
 * runs once playback is started or scheduled, but not when a duplicate type-3 gift is skipped or
 * an exception is thrown.
 */
package app.audio.volume

import android.os.Message
import android.view.View
import android.widget.RelativeLayout
import androidx.core.view.children
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelLazy
import com.app.hero.ui.R
import com.app.hero.ui.context.BaseFragmentActivity
import com.app.hero.ui.page.live.LiveActivity
import com.app.hero.ui.page.live.LiveInfoViewModel
import com.app.hero.ui.page.live.LiveRoomMapper
import com.app.hero.ui.page.live.gift.LiveGiftViewModel
import com.app.hero.ui.page.live.utils.LiveGift
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import app.model3.GiftItem
import app.live.gift.GiftAnimLayouter
import app.live.gift.GiftAnimator
import app.live.gift.GiftSvgaView
import app.util2.BitmapCache
import app.util2.DataCacheUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.gift.GiftEvent
import logging.AppLogger
import app.crypto.StoragePaths
import app.crypto.decryptStream
import app.crypto.launchRepeatOnLifecycle
import java.io.File
import java.io.FileInputStream

// region public bind helpers

fun LiveActivity.bindGiftOverlay(
    viewModel: LiveGiftViewModel,
) {
    val giftAnimation by lazy { findViewById<RelativeLayout>(R.id.gift_animation) }
    val animationFillLayout by lazy { findViewById<RelativeLayout>(R.id.animationFillLayout) }

    // The LiveInfoViewModel is resolved from the activity's store only when FilteredCollector
    // first reads it, which happens when the first gift arrives.
    val songInfoVmLazy = ViewModelLazy(
        LiveInfoViewModel::class,
        { viewModelStore },
        factoryProducer = { defaultViewModelProviderFactory },
        { defaultViewModelCreationExtras },
    )

    // distinctUntilChangedBy restarts the inner collection only when the state's liveGift flow
    // changes by equality. flatMapLatest cancels collection of the previous inner flow once a new
    // one arrives.
    val giftFlow: Flow<LiveGift> by lazy {
        FilteredFlow(
            viewModel.viewStateFlow
                .distinctUntilChangedBy { it.liveGift }
                .flatMapLatest { state -> state.liveGift },
            songInfoVmLazy,
        )
    }

    // onDone is null here, so completion messages only remove the finished views.
    startGiftCollection(
        activity = this,
        sourceOwner = this,
        giftLayout = giftAnimation,
        fillLayout = animationFillLayout,
        giftFlow = giftFlow,
        mapItem = { li: LiveGift -> resolveGiftItem(li, viewModel) },
        onOpen = { name: String?, giftNum: Int? ->
            viewModel.handleIntent(GiftEvent.OpenWebPage(name, giftNum))
        },
        onDone = null,
    )
}

// endregion

// region core

internal fun startGiftCollection(
    activity: BaseFragmentActivity,
    sourceOwner: LifecycleOwner,
    giftLayout: RelativeLayout,
    fillLayout: RelativeLayout,
    giftFlow: Flow<LiveGift>,
    mapItem: (LiveGift) -> GiftItem? = { null },
    onOpen: ((String?, Int?) -> Unit)? = null,
    onDone: (() -> Unit)? = null,
) {
    // The collector receives this block's coroutine scope, so the view removals it launches belong
    // to this collection.
    sourceOwner.launchRepeatOnLifecycle(Lifecycle.State.RESUMED, Dispatchers.IO) {
        giftFlow.collect(
            GiftFlowCollector(
                mapper = mapItem,
                giftLayout = giftLayout,
                activity = activity,
                fillLayout = fillLayout,
                onOpen = onOpen,
                scope = this,
                onDone = onDone,
            ),
        )
    }
}

// endregion

// region mapping

private fun resolveGiftItem(
    liveGift: LiveGift,
    viewModel: LiveGiftViewModel,
): GiftItem? {
    // The result is null when the gift has no id or the current state's giftMap has no entry for
    // it. The map is a one-time read of the state value, not a subscription.
    val id = liveGift.giftId
    return if (id == null) {
        null
    } else {
        viewModel.viewStateFlow.value
            .giftMap[id]
            ?.let { info -> with(LiveRoomMapper) { info.toDetailItem() } }
    }
}

/**
 * A null width, height or count becomes 0, and a null gift id is passed to setGiftId as null.
 */
internal fun buildSongInfo(liveGift: LiveGift): GiftItem {
    return GiftItem().apply {
        setGiftId(liveGift.giftId?.toString())
        width = liveGift.giftWidth ?: 0
        height = liveGift.giftHeight ?: 0
        token = liveGift.giftName
        giftNum = liveGift.giftCount ?: 0
    }
}

// endregion

// region flows

private class FilteredFlow(
    private val flow: Flow<LiveGift>,
    private val lazy: Lazy<LiveInfoViewModel>,
) : Flow<LiveGift> {

    override suspend fun collect(collector: FlowCollector<LiveGift>) {
        flow.collect(FilteredCollector(collector, lazy))
    }

    private class FilteredCollector(
        private val collector: FlowCollector<LiveGift>,
        private val lazy: Lazy<LiveInfoViewModel>,
    ) : FlowCollector<LiveGift> {

        /**
         * If uiState or aniSwitch is null, the comparison with false fails, so gifts are also
         * dropped in that case.
         */
        override suspend fun emit(value: LiveGift) {
            // Gifts are only passed on while the room has gift effects turned on
            if (lazy.value.uiState.value?.aniSwitch?.isGiftOff() == false) {
                collector.emit(value)
            }
        }
    }
}

// endregion

// region gift receiver

private class GiftFlowCollector(
    private val mapper: (LiveGift) -> GiftItem?,
    private val giftLayout: RelativeLayout,
    private val activity: BaseFragmentActivity,
    private val fillLayout: RelativeLayout,
    private val onOpen: ((String?, Int?) -> Unit)?,
    private val scope: CoroutineScope,
    private val onDone: (() -> Unit)?,
) : FlowCollector<LiveGift> {

    override suspend fun emit(value: LiveGift) {
        val tag = "runBoolean"
        try {
            val info = mapper(value)
            val level = value.giftCount ?: 0
            val multiple = value.giftTime ?: 0
            // A worked example: a count of 50 with giftAnimHaveLight 1 is special, and 50 without
            // it is not. A count of 120 is special either way. Any count below 36 is never
            // special.
            val isSpecial = level >= 36 && (value.giftAnimHaveLight == 1 || level >= 99)
            val giftId = value.giftId?.toString()

            // Types 1, 3 and 4 are played from SVGA files, everything else as a bitmap animation
            if (value.giftAnimType != 1 && value.giftAnimType != 3 && value.giftAnimType != 4) {
                // The bitmap is looked up from the cached icon path, and the animator is built off
                // the main thread.
                val url = DataCacheUtil.getGiftIconPath(value.giftUrl)
                val bitmap = BitmapCache.getInstance().getBitmap(url)
                val animator = GiftAnimator(
                    activity,
                    giftLayout,
                    bitmap,
                    level,
                    multiple,
                    isSpecial,
                    false,
                    giftId,
                    info,
                )
                // show runs on the main thread. Its completion message routes view removal back
                // into the collection scope.
                withContext(Dispatchers.Main) {
                    val mainScope = scope
                    animator.show { message, _ -> onAnimatorMessage(mainScope, message) }
                }
            } else {
                // Type 3 is skipped while the same gift is still shown in the fill layout
                if (value.giftAnimType == 3 &&
                    fillLayout.children.any { view ->
                        (view.tag as? GiftSvgaView)?.matchesGift(giftId) == true
                    }
                ) {
                    return
                }

                // The local animation file is resolved under the secondary base path from the
                // gift's animation data URL.
                val file = File(
                    with(LiveRoomMapper) { DataCacheUtil.getSecondaryBasePath() },
                    with(LiveRoomMapper) { DataCacheUtil.resolveLocalUrl(value.giftAnimDataUrl) },
                )
                // When the file is absent, nothing plays, but the open callback below still runs.
                if (file.exists()) {
                    val parser = SVGAParser.shareParser()
                    val stream = FileInputStream(file).decryptStream()
                    // The final argument tells the SVGA parser to close the decrypted stream after
                    // decoding. The result arrives later through SvgaParseCallback.
                    parser.decodeFromInputStream(
                        stream,
                        info?.cacheKey() ?: "",
                        SvgaParseCallback(value, isSpecial, info, giftId, file),
                        true,
                    )
                }
            }

            // The live event's name and count take priority, with the mapped item as a fallback.
            onOpen?.invoke(value.giftName ?: info?.token, value.giftCount ?: info?.giftNum)
        } catch (e: Exception) {
            // Any exception from mapping, file setup or animator creation is logged and swallowed,
            // so collection continues with the next gift.
            AppLogger.e(e, "runBoolean $tag")
        }
    }

    /**
     * The message is recycled even when obj is not a View. A finished fill-layout view is removed
     * through the collection scope.
     */
    private fun onFillMessage(n: Message?) {
        val obj = n?.obj
        if (obj is View) {
            scope.launchRemoveView(fillLayout, obj)
            onDone?.invoke()
        }
        n?.recycle()
    }

    /**
     * Like onFillMessage, but it removes the finished view from the gift layout.
     */
    private fun onGiftMessage(n: Message?) {
        val obj = n?.obj
        if (obj is View) {
            scope.launchRemoveView(giftLayout, obj)
            onDone?.invoke()
        }
        n?.recycle()
    }

    /**
     * Takes the scope explicitly. The only caller passes the collection scope, so it behaves like
     * onGiftMessage.
     */
    private fun onAnimatorMessage(animatorScope: CoroutineScope, n: Message?) {
        val obj = n?.obj
        if (obj is View) {
            animatorScope.launchRemoveView(giftLayout, obj)
            onDone?.invoke()
        }
        n?.recycle()
    }

    private fun CoroutineScope.launchRemoveView(
        layout: RelativeLayout,
        view: View,
    ) {
        // Removal is launched on the main thread, so the layout is changed on the UI thread
        // whichever thread delivered the message.
        launch(Dispatchers.Main) {
            layout.removeView(view)
        }
    }

    private inner class SvgaParseCallback(
        private val gift: LiveGift,
        private val isSpecial: Boolean,
        private val info: GiftItem?,
        private val giftId: String?,
        private val file: File,
    ) : SVGAParser.ParseCompletion {

        override fun onComplete(videoItem: SVGAVideoEntity) {
            val drawable = SVGADrawable(videoItem)
            // Type 1 plays in the gift layout through GiftAnimLayouter. Types 3 and 4 fall through
            // to the fill layout.
            if (gift.giftAnimType != 3 && gift.giftAnimType != 4) {
                val playInfo = with(LiveRoomMapper) { gift.toSongItem() }
                GiftAnimLayouter(
                    activity,
                    giftLayout,
                    drawable,
                    playInfo,
                    isSpecial,
                    info,
                ).showGift { message, _ -> onGiftMessage(message) }
                return
            }

            // The repeat check runs again here because parsing finishes later and a matching view
            // may have been added in the meantime. Unlike the earlier check, it also covers type
            // 4.
            val hasRepeat = fillLayout.children.any { view ->
                (view.tag as? GiftSvgaView)?.matchesGift(giftId) == true
            }
            if (hasRepeat) return

            val playInfo = with(LiveRoomMapper) { gift.toSongItem() }
            GiftSvgaView(activity, fillLayout, drawable, playInfo).show { message, _ -> onFillMessage(message) }
        }

        override fun onError() {
            // On a parse failure the local animation file is deleted, and no view or completion
            // message is produced for this gift.
            StoragePaths.deleteFile(file)
        }
    }
}

// endregion
