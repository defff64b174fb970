package com.app.hero.ui.page.live.bottomsheet

import blacklist.BlackListRepository
import com.app.hero.model.Result2
import kotlinx.coroutines.flow.Flow

/**
 * Same adapter shape as the add reference, but forwards to delBlacklist unchanged.
 */
internal class DelBlacklistReference(
    private val receiver: BlackListRepository
) : (String, String) -> Flow<Result2?> {
    override fun invoke(userId: String, type: String): Flow<Result2?> = receiver.delBlackList(userId, type)
}
