/*
 * Drives the live-room background picker. On creation it loads the room's background list and
 * works out which entry matches the room's current background. It keeps that result in one state
 * flow, together with a system tip message and count flows from the SDK. A select intent sends the
 * chosen entry's id to the repository, then broadcasts a room-decorate message with the full image
 * URL and mask alpha, and only then runs the caller's callback. The SDK is released when the view
 * model is cleared.
 */
package com.app.hero.ui.page.live.backgroundSet

import android.content.res.Resources
import app.entity.LivePublicChatMsg
import com.app.hero.model.MessageType
import com.app.hero.model.UrlResolver
import com.app.hero.ui.R
import com.app.hero.ui.page.live.audience.LivePublicChatMsgItem
import com.app.hero.ui.page.live.utils.ChatChannel
import com.app.hero.ui.page.live.utils.LiveSdk
import com.app.hero.ui.page.live.utils.RoomPopupContent
import com.app.hero.ui.page.live.utils.RoomUser
import app.hero.decorate.RoomDecorateRepository
import app.flow2.ParameterizedViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import com.app.hero.ui.page.live.utils.LiveMessage

class LiveBackgroundSetViewModel @Inject constructor(
    private val repository: RoomDecorateRepository,
    private val okeLive: LiveSdk,
    appResources: Resources,
) : ParameterizedViewModel<LiveBackgroundSetViewState, LiveBackgroundSetIntent>() {

    /**
     * Built at the end of init and returned by createViewState; the fetch coroutine updates it
     * once the list arrives.
     */
    private val state: MutableStateFlow<LiveBackgroundSetViewState>

    init {
        launch {
            repository.fetchRoomDecorateBgList(ChatChannel.config.roomId, findLocalString()).collectSafely {
                val liveInfo = okeLive.observeState().value
                // Strips the list's prefix so the room's full URL can be compared with the short
                // values in the list, e.g. prefix p/ and URL p/a.png give a.png.
                val bgValue = liveInfo?.roomDecorate?.roomBg?.url?.removePrefix(it.prefix ?: "")
                //根据背景value遍历it.list找到index
                val bgIndex = it.list.indexOfFirst { item -> bgValue == item.url }
                    .coerceAtLeast(0)

                // A background that is not in the list gives -1 from indexOfFirst, which is raised
                // to 0, so the pager opens on the first page.
                state.update { state -> state.copy(decorateBg = it, initialPage = bgIndex) }
            }
        }

        val likes = okeLive.observeLikeCount()
        val songCount = okeLive.observeQueueSize()
        val songs = okeLive.userPreview()
        val chatMsgItem = LivePublicChatMsgItem(
            msg = LivePublicChatMsg(
                content = appResources.getString(R.string.live_background_set_tips),
                type = MessageType.SYSTEM,
            ),
            user = RoomUser(0L, userName = appResources.getString(R.string.system_message))
        )

        state = MutableStateFlow(
            LiveBackgroundSetViewState(
                chatMsgItem = chatMsgItem,
                userPreview = songs,
                userCount = likes,
                songCount = songCount,
            )
        )
    }

    private fun applyBackground(index: Int, complete: () -> Unit) {
        launch {
            // The index must lie within the list loaded in init, and the list is read at call time
            // rather than captured.
            val bg = viewStateFlow.value.decorateBg.list[index]
            repository.updateRoomDecorateBg(ChatChannel.config.roomId, findLocalString(), bg.id).collectSafely {
                okeLive.sendLiveMsg(
                    LiveMessage(
                        type = MessageType.ROOM_DECORATE_BG,
                        otherMsgElement = RoomPopupContent.RoomDecorateBg(
                            bgId = bg.id,
                            //  比如说你设置的value是这样的 2b7d9e91e062fe6ac90fea4ca29c2ce9.png
                            // 前缀是 https://xxx/xxx/xxx/xxx/
                            //合并为完整的图片地址
                            url = UrlResolver.resolveUrl(
                                viewStateFlow.value.decorateBg.prefix,
                                bg.url,
                            ),
                            maskAlpha = bg.alpha,
                        ).toJsonElement(),
                    )
                )

                // The callback runs only after the update has emitted and the message has been
                // sent, once for each emission.
                complete.invoke()
            }
        }
    }

    override fun createViewState(): MutableStateFlow<LiveBackgroundSetViewState> = state

    override fun handleIntent(intent: LiveBackgroundSetIntent) {
        when (intent) {
            is LiveBackgroundSetIntent.SelectBackgroundIntent -> {
                applyBackground(intent.index, intent.block)
            }
        }
    }

    override fun onCleared() {
        // Frees the SDK before the base class clears.
        okeLive.release()
        super.onCleared()
    }
}
