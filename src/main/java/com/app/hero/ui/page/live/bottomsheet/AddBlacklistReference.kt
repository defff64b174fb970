package com.app.hero.ui.page.live.bottomsheet

import blacklist.BlackListRepository
import com.app.hero.model.Result2
import kotlinx.coroutines.flow.Flow

/**
 * Adapts the repository's addBlacklist to a plain two-argument function; arguments pass through
 * unchanged.
 */
internal class AddBlacklistReference(
    private val receiver: BlackListRepository
) : (String, String) -> Flow<Result2?> {
    override fun invoke(userId: String, type: String): Flow<Result2?> = receiver.addBlackList(userId, type)
}
