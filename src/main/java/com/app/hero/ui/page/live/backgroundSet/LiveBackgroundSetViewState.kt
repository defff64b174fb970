package com.app.hero.ui.page.live.backgroundSet

import com.app.hero.model.ExtendedSong
import com.app.hero.ui.page.live.audience.LivePublicChatMsgItem
import app.hero.decorate.RoomDecorateBgList
import kotlinx.coroutines.flow.Flow

/**
 * Holds the picker screen's data: the background list and the starting page, filled in after the
 * fetch, plus a fixed system tip message and live flows of song previews and counts.
 */
data class LiveBackgroundSetViewState constructor(
    //默认滚到第几页
    val initialPage: Int = 0,
    //房间背景
    val decorateBg: RoomDecorateBgList = RoomDecorateBgList(),

    val chatMsgItem: LivePublicChatMsgItem,
    val userPreview: Flow<List<ExtendedSong>>,
    val userCount: Flow<Int>,
    val songCount: Flow<Int>,
)
