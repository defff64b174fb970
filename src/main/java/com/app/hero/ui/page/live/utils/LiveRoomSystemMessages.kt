/*
 * Turns live-room events into LiveMessage objects for the room chat: welcomes, car entrances,
 * gifts, chat lines and song-queue notices. Each builder puts the names to highlight and the
 * matching user ids into lists aligned by index, then computes colours from the id list. Content
 * comes either from string resources or from a template supplied by the room. Three send paths are
 * used: sendMessage for text wrapped in system_message_format, sendLiveMsg for car, gift and chat
 * messages, and ChatChannel.sendLiveMsg with ChatChannel.channelId for song and seat notices.
 * User-join, role, song-request, mute and challenge-fail callbacks are forwarded to separately
 * created handlers.
 */
package com.app.hero.ui.page.live.utils

import android.content.res.Resources
import app.gift.GiftInfo
import app.gift.GiveGiftResult
import app.live2.PublicSysMsgSettings
import com.app.hero.model.ExtendedSong
import com.app.hero.model.HostRole
import com.app.hero.model.LiveSong
import com.app.hero.model.MessageType
import com.app.hero.model.SingMode
import com.app.hero.model.UserInfo
import com.app.hero.model.CurrencyType
import com.app.hero.ui.R
import com.app.hero.ui.page.live.LiveInfo
import com.app.hero.ui.page.live.RoomSource
import session.UserSession

/**
 * Implements LiveRoomCallback and ChallengeFailNotifier by forwarding each override to a handler
 * built from the same Resources. None of these overrides adds logic of its own, so changes to how
 * those events are reported belong in the handlers.
 */
class LiveRoomSystemMessages(resources: Resources) : LiveMessageHelper(resources),
    LiveRoomCallback,
    ChallengeFailNotifier {
    /**
     * Handler for the join, role-change, song-request and mute callbacks, created once per
     * instance.
     */
    private val userEvents = LiveRoomCallback.createManager(resources)
    /**
     * Handler for challenge-fail notifications, also created once from the constructor's
     * Resources.
     */
    private val challengeEvents = ChallengeFailNotifier.create(resources)

    override fun onUserJoined(roomUser: ExtendedSong) {
        userEvents.onUserJoined(roomUser)
    }

    override fun notifyChallengeFail(challenge: RoomSource, roomSong: LiveSong, completion: Int) {
        challengeEvents.notifyChallengeFail(challenge, roomSong, completion)
    }

    override fun onUserRoleChanged(roomUser: ExtendedSong, roomUserOp: ExtendedSong?) {
        userEvents.onUserRoleChanged(roomUser, roomUserOp)
    }

    override fun onSongRequested(roomSong: LiveSong, roomUser: ExtendedSong) {
        userEvents.onSongRequested(roomSong, roomUser)
    }

    override fun onUserMuteChanged(
        loginId: String,
        mute: Boolean,
    ) {
        userEvents.onUserMuteChanged(loginId, mute)
    }

    /**
     * Posts one welcome line naming every user in the map. Keys are ignored, and names follow the
     * iteration order of the map's values. For users Ann and Bob the text is the into_room_wel
     * prefix, then Ann,Bob, then the into_room suffix, all wrapped by system_message_format. An
     * empty map still sends the prefix and suffix, with empty key lists.
     */
    fun sendUsersEnteredMessage(userInMap: Map<*, ExtendedSong>) {
        val userNames = mutableListOf<String>()
        val userKeys = mutableListOf<String>()
        val levelList = mutableListOf<String>()
        val userDescs = userInMap.values
        val msg =
            StringBuilder(
                getString(R.string.into_room_wel),
            )
        userDescs.forEachIndexed { index, it ->
            userNames.add(it.userName)
            userKeys.add(it.userId)
            // The comma goes only between names, so a single user gets no separator and no
            // trailing comma.
            if (index > 0) {
                msg.append(',')
            }
            msg.append(it.userName)
        }
        msg.append(getString(R.string.into_room))
        // Colours are requested from userKeys after the loop, so they are asked for in the same
        // order as the names and ids.
        val userColors = mapUserIds(userKeys)
        sendMessage(
            LiveMessage(
                type = MessageType.SYSTEM,
                content =
                    getFormattedString(
                        R.string.system_message_format,
                        msg,
                    ),
                keyArrays = userNames,
                keyColorArrays = userColors,
                keyLinkArrays = userKeys,
                levelArrays = levelList,
            ),
        )
    }

    /**
     * Announces a user's car entrance. The second highlighted word is the car name, which is
     * paired with the key "-1" instead of a user id. This keeps the name and link lists at two
     * entries each.
     */
    fun sendCarMessage(
        roomInfo: LiveInfo,
        roomUser: ExtendedSong,
        showCarAnim: Boolean,
        isSelfCar: String?,
    ) {
        // A missing title3 gives an empty car name, so the template and the fallback string still
        // get a non-null argument.
        val carName = roomUser.title3 ?: ""
        val userNames = listOf(roomUser.userName, carName)
        val userKeys =
            listOf(
                roomUser.userId,
                "-1",
            )
        val userColors = userKeys.placeholderColors()
        // The room's carMsgFormat is used when present: with the format "#name# arrives in
        // #car_name#", user Ann and car Comet, the content becomes "Ann arrives in Comet". Only
        // when the format is null is live_room_car_msg used. The receiver is the current session
        // user. showMsg is 0 when the animation should play and -1 otherwise.
        sendLiveMsg(
            LiveMessage(
                type = MessageType.CAR,
                rcvUserId = UserSession.currentUserId().toString(),
                rcvUserName = UserSession.currentUserName(),
                carFlag = "1",
                content =
                    roomInfo.carMsgFormat?.replace("#name#", roomUser.userName)?.replace("#car_name#", carName)
                        ?: getFormattedString(
                            R.string.live_room_car_msg,
                            roomUser.userName,
                            carName,
                        ),
                keyArrays = userNames,
                keyColorArrays = userColors,
                keyLinkArrays = userKeys,
                levelArrays = listOf(roomUser.level2.toString()),
                sendUserId = roomUser.userId,
                sendUserName = roomUser.userName,
                drivingCarId = roomUser.title3,
                carId = roomUser.label,
                carName = roomUser.hint,
                carUrl = roomUser.subtitle,
                showMsg = if (showCarAnim) 0 else -1,
                newCarMsg = 1,
                isSelfCar = isSelfCar,
            ),
        )
    }

    /**
     * Sends the title-level variant of the car message. Its content is not display text but a
     * one-field JSON object: {"playTitleLevelAnim":1} when showLevelAnim is true and 0 otherwise.
     * It carries no key lists. Unlike sendCarMessage, it passes an explicit flag from
     * ChatChannel.config.defaultFlag().
     */
    fun sendCarTitleMessage(
        roomUser: ExtendedSong,
        showCarAnim: Boolean,
        showLevelAnim: Boolean,
        isSelfCar: String?,
    ) {
        sendLiveMsg(
            LiveMessage(
                type = MessageType.CAR_TITLE,
                rcvUserId = UserSession.currentUserId().toString(),
                rcvUserName = UserSession.currentUserName(),
                carFlag = "1",
                content = "{\"playTitleLevelAnim\":${if (showLevelAnim) 1 else 0}}",
                levelArrays = listOf(roomUser.level2.toString()),
                sendUserId = roomUser.userId,
                sendUserName = roomUser.userName,
                drivingCarId = roomUser.title3,
                carId = roomUser.label,
                carName = roomUser.hint,
                carUrl = roomUser.subtitle,
                showMsg = if (showCarAnim) 0 else -1,
                isSelfCar = isSelfCar,
            ),
            flag = ChatChannel.config.defaultFlag(),
        )
    }

    /**
     * Fills the room's giftMsg template by replacing #name1#, #name2#, #gift#, #integral#,
     * #experice#, #gift_count# and #coin# in that order, then appending result.appendGiftMsg. For
     * example, "#name1# sent #name2# #gift_count# #gift#" with Ann, Bob, 3 and Rose gives "Ann
     * sent Bob 3 Rose" plus the appended text. When giftMsg is null, the safe-call chain yields
     * null content, but the gift fields are still sent.
     */
    fun sendGiftMessage(
        roomInfo: LiveInfo,
        roomUser: ExtendedSong,
        target: UserInfo,
        giftInfo: GiftInfo,
        count: Int,
        result: GiveGiftResult,
    ) {
        val userNames =
            mutableListOf(
                roomUser.userName,
                target.userName,
            )
        val userKeys =
            mutableListOf(
                roomUser.userId,
                target.userId,
            )
        // The sender is at index 0 and the receiver at index 1 in the name and id lists; only the
        // sender's level is listed.
        val userColors = userKeys.placeholderColors()
        val levelList = mutableListOf(roomUser.level2.toString())
        // result.giftMsg travels separately, serialized as RoomPopupContent.Gift in
        // otherMsgElement, alongside the text content.
        sendLiveMsg(
            LiveMessage(
                type = MessageType.GIFT,
                content =
                    roomInfo.giftMsg?.replace("#name1#", roomUser.userName)?.replace("#name2#", target.userName)
                        ?.replace("#gift#", giftInfo.name)?.replace("#integral#", giftInfo.integral.toString())
                        ?.replace("#experice#", giftInfo.exp.toString())?.replace(
                            "#gift_count#",
                            count.toString(),
                        )?.replace("#coin#", giftInfo.rewardCoinNum.toString())?.plus(result.appendGiftMsg),
                giftId = giftInfo.id,
                giftName = giftInfo.name,
                giftCount = count,
                giftTime = giftInfo.time,
                giftBuyType =
                    when (giftInfo.currency) {
                        // The purchase type is 1 for diamond-priced gifts and 2 for every other
                        // currency.
                        CurrencyType.Diamond -> 1
                        else -> 2
                    },
                giftUrl = giftInfo.icon,
                giftAnimId = giftInfo.giftAnimId,
                giftAnimType = giftInfo._giftAnimType,
                giftAnimVersion = giftInfo.giftAnimVersion,
                giftAnimDataUrl = giftInfo.giftAnimDataUrl,
                giftAnimHaveLight = giftInfo.giftAnimHaveLight,
                giftSoundUrl = giftInfo.giftSoundUrl,
                giftSoundVersion = giftInfo.giftSoundVersion,
                giftWidth = giftInfo.giftWidth,
                giftHeight = giftInfo.giftHeight,
                giftFrame = giftInfo._giftFrame,
                otherMsgElement =
                    RoomPopupContent.Gift(
                        giftMsg = result.giftMsg,
                    ).toJsonElement(),
                keyColorArrays = userColors,
                keyLinkArrays = userKeys,
                keyArrays = userNames,
                levelArrays = levelList,
                sendUserId = roomUser.userId,
                sendUserName = roomUser.userName,
                rcvUserId = target.userId,
                rcvUserName = target.userName,
            ),
        )
    }

    /**
     * 发送聊天消息的通用方法
     * @param roomUser 发送者用户
     * @param text 消息内容
     * @param type 聊天组类型
     * @param targetRoomUser 私聊对象用户（仅当 type == PRIVATE_CHAT 时使用）
     */
    fun sendChatMessage(
        roomUser: ExtendedSong,
        text: String,
        type: MessageType,
        targetUser: UserInfo? = null,
        targetRoomUser: ExtendedSong? = null,
    ) {
        // The sender's name, id and level always fill index 0 of the key lists; a private chat
        // appends the target at index 1.
        val userKey = roomUser.userId
        val userTitle = roomUser.userName
        val userLevel = roomUser.level2.toString()
        val userAvatar = roomUser.userAvatar
        val userTitles = mutableListOf(userTitle)
        val userKeys = mutableListOf(userKey)
        val levelList = mutableListOf(userLevel)

        // 处理私聊场景
        val displayText =
            if (type == MessageType.PRIVATE_CHAT && targetUser != null) {
                // Private formatting needs both the PRIVATE_CHAT type and a non-null targetUser. A
                // PRIVATE_CHAT call without a target falls back to the plain form, e.g. Ann:hi for
                // sender Ann and text hi.
                userTitles.add(targetUser.userName)
                userKeys.add(targetUser.userId)
                // The target's level is added only when targetRoomUser is given, so levelList can
                // hold one entry while the name and id lists hold two.
                targetRoomUser?.let { levelList.add(it.level2.toString()) }
                getFormattedString(
                    R.string.live_room_private_chat_tip2,
                    userTitle,
                    targetUser.userName,
                    text,
                )
            } else {
                // 其他情况：显示 "用户名:文本"
                "$userTitle:$text"
            }

        // rcvUserId and rcvUserName are filled whenever targetUser is passed, even for non-private
        // types. The key lists include the target only in the private case.
        val userColors = userKeys.placeholderColors()
        sendLiveMsg(
            LiveMessage(
                type = type,
                content = displayText,
                sendUserId = userKey,
                sendUserName = userTitle,
                sendUserIcon = userAvatar,
                rcvUserId = targetUser?.userId,
                rcvUserName = targetUser?.userName,
                keyArrays = userTitles,
                keyColorArrays = userColors,
                keyLinkArrays = userKeys,
                levelArrays = levelList,
            ),
        )
    }

    fun sendDeleteSongMessage(
        roomSong: LiveSong,
        usrId: Long,
    ) {
        val userTitles = listOf(roomSong.userName)
        val userKeys = listOf(roomSong.userId)
        val userColors = mapUserIds(userKeys)
        ChatChannel.sendLiveMsg(
            LiveMessage(
                type = MessageType.SYSTEM,
                content =
                    getFormattedString(
                        when {
                            // The order of the branches decides the wording. A usrId equal to the
                            // song owner's uid gives the self-deletion text; otherwise any
                            // positive usrId gives delete_song, and zero or a negative value means
                            // the system. For uid 5: usrId 5 gives delete_song_self, 7 gives
                            // delete_song, and 0 gives delete_song_system.
                            usrId == roomSong.uid -> R.string.delete_song_self
                            usrId > 0 -> R.string.delete_song
                            else -> R.string.delete_song_system
                        },
                        roomSong.userName,
                        roomSong.songName,
                    ),
                keyArrays = userTitles,
                keyLinkArrays = userKeys,
                keyColorArrays = userColors,
            ),
            ChatChannel.channelId,
        )
    }

    // * 踢下麦通知
    // * @param roomUser 操作的用户
    // * @param usrId 操作者的ID
    fun sendKickOffMessage(
        roomUser: ExtendedSong,
        usrId: Long,
    ) {
        val userTitles = listOf(roomUser.userName)
        val userKeys = listOf(roomUser.userId)
        val userColors = mapUserIds(userKeys)
        // The operator word is the manager2 string for any positive usrId and the system string
        // otherwise. Only the kicked user is highlighted, not the operator.
        ChatChannel.sendLiveMsg(
            LiveMessage(
                type = MessageType.SYSTEM,
                keyArrays = userTitles,
                keyLinkArrays = userKeys,
                keyColorArrays = userColors,
                content =
                    getFormattedString(
                        R.string.be_shot_off_room,
                        roomUser.userName,
                        getString(if (usrId > 0) R.string.manager2 else R.string.system),
                    ),
            ),
            ChatChannel.channelId,
        )
    }

    // * “  用户放弃演唱 ”  的消息 ， 主播麦放弃也显示这个
    fun sendGiveUpSongMessage(roomSong: LiveSong) {
        val userTitles = listOf(roomSong.userName)
        val userKeys = listOf(roomSong.userId)
        val userColors = mapUserIds(userKeys)
        ChatChannel.sendLiveMsg(
            LiveMessage(
                type = MessageType.SYSTEM,
                keyArrays = userTitles,
                keyLinkArrays = userKeys,
                keyColorArrays = userColors,
                content =
                    when (roomSong.micType) {
                        // This when is an expression with no else branch, so it compiles only
                        // while it covers every HostRole. A new role needs a branch here and in
                        // the other micType switches below. The Compere text names only the user;
                        // the Normal text also names the song.
                        HostRole.Compere -> getFormattedString(R.string.give_up_song_compere, roomSong.userName)
                        HostRole.Normal -> getFormattedString(R.string.give_up_song, roomSong.userName, roomSong.songName)
                    },
            ),
            ChatChannel.channelId,
        )
    }

    // * “  用户己上麦 ”  的消息
    fun sendMoveSongMessage(roomSong: LiveSong) {
        val userTitles = listOf(roomSong.userName)
        val userKeys = listOf(roomSong.userId)
        val userColors = mapUserIds(userKeys)
        ChatChannel.sendLiveMsg(
            LiveMessage(
                type = MessageType.SYSTEM,
                keyArrays = userTitles,
                keyLinkArrays = userKeys,
                keyColorArrays = userColors,
                content = getFormattedString(R.string.move_song, roomSong.userName, roomSong.songName),
            ),
            ChatChannel.channelId,
        )
    }

    // * “优先权动画”的消息
    // * @param roomUser 优先权赠送者
    // * @param roomSong 优先权回赠对象的歌曲
    fun sendPriorityMessage(
        roomSong: LiveSong,
        roomUser: ExtendedSong,
    ) {
        // The honour description gets the giver first and the song owner second, which matches
        // index 0 and 1 of the key lists; no levels are sent.
        val text =
            PublicSysMsgSettings.buildHonorDesc(roomUser.userName, roomSong.userName)
        val userTitles =
            listOf(
                roomUser.userName,
                roomSong.userName,
            )
        val userKeys =
            listOf(
                roomUser.userId,
                roomSong.userId,
            )
        val userColors = userKeys.placeholderColors()
        sendMessage(
            LiveMessage(
                type = MessageType.PRIORITY,
                content =
                    getFormattedString(
                        R.string.system_message_format,
                        text,
                    ),
                keyArrays = userTitles,
                keyColorArrays = userColors,
                keyLinkArrays = userKeys,
                levelArrays = emptyList(),
            ),
        )
    }

    // * 房间设置系统固定通知
    fun sendRoomSystemMessage(roomInfo: LiveInfo) {
        // Nothing is sent when the room has no systemMsg. Otherwise the message is wrapped in
        // system_message_format, with no highlighted keys.
        val text = roomInfo.systemMsg ?: return
        sendMessage(
            LiveMessage(
                type = MessageType.SYSTEM,
                content =
                    getFormattedString(
                        R.string.system_message_format,
                        text,
                    ),
            ),
        )
    }

    // * “  用户点歌 ”  的消息
    fun sendAddSongMessage(roomSong: LiveSong) {
        val userTitles = listOf(roomSong.userName)
        val userKeys = listOf(roomSong.userId)
        val userColors = mapUserIds(userKeys)
        ChatChannel.sendLiveMsg(
            LiveMessage(
                type = MessageType.SYSTEM,
                keyArrays = userTitles,
                keyLinkArrays = userKeys,
                keyColorArrays = userColors,
                content =
                    getFormattedString(
                        when (roomSong.singType) {
                            // Chorus songs use the chorus request text; every other SingMode uses
                            // the link-microphone text.
                            SingMode.Chorus -> R.string.live_chorus_add_song
                            else -> R.string.live_link_microphone_add_song
                        },
                        roomSong.userName,
                        roomSong.songName,
                    ),
            ),
            ChatChannel.channelId,
        )
    }

    // * “优先权还原”的消息
    fun sendRestoreHonorMessage(roomSong: LiveSong) {
        val userTitles = listOf(roomSong.userName)
        val userKeys = listOf(roomSong.userId)
        val userColors = mapUserIds(userKeys)
        ChatChannel.sendLiveMsg(
            LiveMessage(
                type = MessageType.SYSTEM,
                keyArrays = userTitles,
                content =
                    getFormattedString(
                        R.string.restore_honor_msg,
                        roomSong.userName,
                    ),
                keyLinkArrays = userKeys,
                keyColorArrays = userColors,
            ),
            ChatChannel.channelId,
        )
    }

    // * 等待演唱
    fun sendWaitSongMessage(roomSong: LiveSong) {
        val userTitles = listOf(roomSong.userName)
        val userKeys = listOf(roomSong.userId)
        val userColors = mapUserIds(userKeys)
        ChatChannel.sendLiveMsg(
            LiveMessage(
                type = MessageType.SYSTEM,
                keyArrays = userTitles,
                content =
                    when (roomSong.micType) {
                        HostRole.Compere ->
                            getFormattedString(
                                R.string.wait_song_compere,
                                roomSong.userName,
                            )

                        // The Normal waiting text receives only the song name. The user name is
                        // still highlighted in keyArrays but is not a format argument here.
                        HostRole.Normal ->
                            getFormattedString(
                                R.string.wait_song,
                                roomSong.songName,
                            )
                    },
                keyLinkArrays = userKeys,
                keyColorArrays = userColors,
            ),
            ChatChannel.channelId,
        )
    }

    // * “  主播切歌 ”  的消息
    fun sendGiveUpSongNoticeMessage(roomSong: LiveSong) {
        // Produces the same content and key lists as sendGiveUpSongMessage, so a wording change
        // has to be made in both.
        val userTitles = listOf(roomSong.userName)
        val userKeys = listOf(roomSong.userId)
        val userColors = mapUserIds(userKeys)
        ChatChannel.sendLiveMsg(
            LiveMessage(
                type = MessageType.SYSTEM,
                keyArrays = userTitles,
                keyLinkArrays = userKeys,
                keyColorArrays = userColors,
                content =
                    when (roomSong.micType) {
                        HostRole.Compere ->
                            getFormattedString(
                                R.string.give_up_song_compere,
                                roomSong.userName,
                            )

                        HostRole.Normal ->
                            getFormattedString(
                                R.string.give_up_song,
                                roomSong.userName,
                                roomSong.songName,
                            )
                    },
            ),
            ChatChannel.channelId,
        )
    }

    // * 开始演唱
    fun sendStartSongMessage(roomSong: LiveSong) {
        val userTitles = listOf(roomSong.userName)
        val userKeys = listOf(roomSong.userId)
        val userColors = mapUserIds(userKeys)
        ChatChannel.sendLiveMsg(
            LiveMessage(
                type = MessageType.SYSTEM,
                keyArrays = userTitles,
                content =
                    when (roomSong.micType) {
                        // Uses the same role split as the give-up texts: Compere passes only the
                        // name, while Normal passes both the name and the song.
                        HostRole.Compere ->
                            getFormattedString(
                                R.string.start_song_compere,
                                roomSong.userName,
                            )

                        HostRole.Normal ->
                            getFormattedString(
                                R.string.start_song,
                                roomSong.userName,
                                roomSong.songName,
                            )
                    },
                keyLinkArrays = userKeys,
                keyColorArrays = userColors,
            ),
            ChatChannel.channelId,
        )
    }

    // * 结束演唱
    // * @param usrId 操作者的ID
    fun sendOverSongMessage(
        roomSong: LiveSong,
        usrId: Long = roomSong.uid,
    ) {
        // usrId defaults to the song owner's uid, so a call without it reports the singer ending
        // their own song.
        val userTitles = listOf(roomSong.userName)
        val userKeys = listOf(roomSong.userId)
        val userColors = mapUserIds(userKeys)
        ChatChannel.sendLiveMsg(
            LiveMessage(
                type = MessageType.SYSTEM,
                keyArrays = userTitles,
                content =
                    getFormattedString(
                        when (roomSong.micType) {
                            HostRole.Compere ->
                                when {
                                    // The zero check runs before the owner check, so usrId 0 gives
                                    // the system text even when uid is also 0. For uid 5: usrId 0
                                    // gives the system text, 5 the self text, and 9 the
                                    // ended-by-another text. Unlike sendDeleteSongMessage, a
                                    // negative usrId falls to the last branch, not the system one.
                                    usrId == 0L -> R.string.over_song_compere_system
                                    usrId == roomSong.uid -> R.string.over_song_compere_self
                                    else -> R.string.over_song_compere
                                }

                            HostRole.Normal ->
                                when {
                                    usrId == 0L -> R.string.over_song_system
                                    usrId == roomSong.uid -> R.string.over_song_self
                                    else -> R.string.over_song
                                }
                        },
                        roomSong.userName,
                        roomSong.songName,
                    ),
                keyLinkArrays = userKeys,
                keyColorArrays = userColors,
            ),
            ChatChannel.channelId,
        )
    }
}
