package com.app.hero.ui.page.live.utils

import android.content.Context
import com.app.hero.library.Flag
import com.app.hero.model.LuckyType
import com.app.hero.model.MessageType
import com.app.hero.model.entities.ChatContentType
import com.app.hero.ui.page.live.LiveInfo
import com.app.hero.ui.page.live.LiveRoomMapper
import com.app.hero.ui.page.live.RoomDecorateBg
import com.welrafen.kaudio.KAudio
import com.welrafen.okelive.OkeLive
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import app.core.AudioFocusHandler
import app.core.AudioFocusListener
import nl.AppLogger
import app.entity.LivePrivateChatConvo
import app.entity.LivePrivateChatMsg

class OkeLiveSdk(
    val context: Context,
    helper: LiveRoomHelper,
    private val okeLive: OkeLive,
    private val songRepository: LiveRepository
) : LiveListenerAdapter(), LiveRoomApi2, LiveRoomHelper by helper, LiveRoomController,
    AudioFocusListener by AudioFocusHandler(), KAudio.HeadSetStateListener, LiveMessageReceiver {

    private var actionHandler: LiveActionHandler? = null

    private var roomSession: LiveRoomSession? = null

    private var connected = false

    private var mode = 0

    val roomId: Int
        get() = okeLive.a()

    /**
     * roomId is read once here, so the initial state does not follow later changes in okeLive.
     */
    private val liveStateFlow = MutableStateFlow(
        LiveInfo(
            roomId = roomId.toLong(),
            roomName = "",
            roomDecorate = null,
            isBlocked = false
        )
    )

    private val jobLazy = lazy { SupervisorJob() }

    private val songIdFlow = MutableStateFlow("")

    private val roomInfoFlow: StateFlow<LiveInfo> = liveStateFlow.asStateFlow()

    private val roomInfo: LiveInfo
        get() = liveStateFlow.value

    private fun processLiveMessage(message: LiveMessage, channelFlags: Int) {
        // With the echo flag set on the channel, the client's own messages are dropped here before
        // any handling, including luck events and private chats.
        if (Flag.checkFlags(channelFlags, ConfigHolder.echoFlag()) && message.isSelf) {
            AppLogger.tree.warn("is self ${message.type}, ignore!")
            return
        }
        val tree = AppLogger.tree
        tree.info("processLiveMsg ${message.type}, ${message.luckyType}, ${message.content}")
        when (message.luckyType) {
            LuckyType.Burst -> {
                // handle burst event
                handleBurst(message)
            }
            LuckyType.LuckBubble -> {
                // handle lucky bubble event
                emitLuckBubble(message)
            }
            LuckyType.None -> {
                when (message.type) {
                    MessageType.GIFT,
                    MessageType.FANS_JOINED,
                    MessageType.FOLLOW_ROOM,
                    MessageType.CHAT_MSG,
                    MessageType.LEVEL_UP,
                    MessageType.PRIVATE_CHAT -> {

                        if (MessageType.GIFT == message.type) {
                            // The effect plays only for gifts addressed to this user, while every
                            // gift is still dispatched.
                            if (message.isToMe) {
                                // handle effect
                                actionHandler?.playEffect(message)
                            }
                        }

                        if (MessageType.PRIVATE_CHAT == message.type) {
                            // Own messages, and received ones from users that are not blocked
                            if (message.isSelf
                                || (message.isToMe && !isUserBlocked(message.userId))
                            ) {
                                handlePrivateChat(message)
                                dispatchMessage(message)
                            }
                        } else {
                            dispatchMessage(message)
                        }

                        when (message.type) {
                            MessageType.FANS_JOINED -> {
                                launchSafely {
                                    launchMessage(message)
                                }
                            }

                            MessageType.FOLLOW_ROOM -> {
                                // A missing subType counts as 0, so only subType 1 skips the
                                // launch; that message has already been dispatched above.
                                if ((message.subType ?: 0) != 1) {
                                    launchMessage(message)
                                }
                            }

                            MessageType.LEVEL_UP -> {
                                val popup = message.payload as? RoomPopupContent.LevelUpPopup
                                // A payload that is not a LevelUpPopup returns from the whole
                                // method; this is the last step, so nothing else is skipped.
                                showLevelUp(popup ?: return)
                            }

                            else -> {}
                        }
                    }

                    MessageType.ROOM_STATE -> {
                        roomSession?.onRoomState(message)
                    }

                    MessageType.RICH,
                    MessageType.ANCHOR_LEVEL_UP -> {
                        launchMessage(message)
                    }

                    MessageType.REWARD -> {
                        emitText(message)
                    }

                    MessageType.BACKGROUND_BROADCAST -> {
                        applyStateUpdate(message)
                    }

                    MessageType.JSON -> dispatchToListeners(message)

                    else -> {
                        tree.warn("unknown message type:${message.type}")
                    }
                }
            }

            else -> {}
        }

    }

    private fun dispatchToListeners(message: LiveMessage) {
        // JSON messages without a json payload are ignored.
        val json = message.json ?: return
        launchSafely {
            // Stops at the first listener that consumes the payload
            listeners.any {
                it.onEvent(LiveEventSource.Event.Json(json))
            }
        }
    }

    private fun emitText(message: LiveMessage) {
        // Null or empty content emits no tip.
        if (!message.content.isNullOrEmpty()) {
            launchSafely {
                eventFlow.emit(TextTip(message.content))
            }
        }
    }

    private fun emitLuckBubble(message: LiveMessage) {
        // Luck bubbles are only emitted in the default room and only when the payload is a
        // RoomConfig.
        if (roomInfo.isDefaultRoom().not()) return
        val rawData = message.payload ?: return
        if (rawData !is RoomConfig) return
        launchSafely {
            eventFlow.emit(rawData)
        }
    }

    private fun handlePrivateChat(message: LiveMessage) {
        // Non-persistent private chats are still dispatched by the caller but are neither offered
        // to listeners here nor stored.
        if (!message.isPersistent) return
        launchSafely {
            // A listener may consume the message before it is stored
            val consumed = listeners.any {
                it.onEvent(LiveEventSource.Event.ChatMessage(message))
            }
            if (consumed) return@launchSafely

            // Without a sender id or name the message is dropped after listeners have seen it and
            // before any conversation is created.
            val senderId = message.senderId ?: return@launchSafely
            val senderName = message.senderName ?: return@launchSafely
            val otherUserId = message.userId

            // Create the conversation with this user if there is none yet
            val hasChatUser = app().hasChatUser(roomId, otherUserId)
            if (!hasChatUser) {
                // A userId that is not numeric is passed as null; if no user record comes back,
                // neither the conversation nor the message is saved.
                val userRecord = fetchUserFor(
                    songRepository,
                    otherUserId.toLongOrNull()
                ) ?: return@launchSafely
                app().saveUserInfo(userRecord)
                app().upsertConversation(
                    LivePrivateChatConvo(
                        roomId,
                        otherUserId,
                        -System.currentTimeMillis()
                    )
                )
            }

            // 单独解析 欢迎语最后一段
            val welcome =
                message.content
                    ?.substringAfter(
                        context.getString(com.app.hero.ui.R.string.live_room_private_chat_tip2_key)
                    )
                    ?: ""

            val roomMessage = LivePrivateChatMsg(
                0,
                roomId,
                when (message.type) {
                    MessageType.PRIVATE_CHAT -> {
                        ChatContentType.Text
                    }

                    else -> {
                        ChatContentType.Text
                    }
                },
                welcome,
                System.currentTimeMillis(),
                0,
                senderId,
                senderName
            )
            app().insertMessage(roomMessage)
        }

    }

    private fun applyStateUpdate(message: LiveMessage) {
        val change = message.payload as? RoomPopupContent.BackgroundChange ?: return
        launchSafely {
            liveStateFlow.update {
                // With no decoration yet, roomDecorate stays null and the new background is lost,
                // but the room is still saved below.
                it.copy(
                    roomDecorate = it.roomDecorate?.copy(
                        background = RoomDecorateBg(change.backgroundUrl, change.backgroundType)
                    )
                )
            }
            // roomInfo is read after update, so the saved entity carries the new background.
            app().upsertRoom(LiveRoomMapper.toRoomEntity(roomInfo))
        }
    }

}
