package com.app.hero.ui.page.live.utils

import app.gift.GiftInfo
import java.util.concurrent.ConcurrentHashMap

/** The gift infos met in the room, by gift id; the live SDK keeps one for the room. */
class GiftInfoCache {
    private val gifts = ConcurrentHashMap<Long, GiftInfo>()

    fun get(id: Long): GiftInfo? = gifts[id]

    fun put(info: GiftInfo) {
        gifts[info.id.toLong()] = info
    }

    /** The cached gift info of [id]; [onFound] gets it when there is one. */
    suspend fun fetch(id: Long, onFound: (GiftInfo) -> Unit): GiftInfo? = get(id)?.also(onFound)
}
