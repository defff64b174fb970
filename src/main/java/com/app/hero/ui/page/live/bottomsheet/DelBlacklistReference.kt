/*
 * Exposes the repository's remove-from-blacklist call as a plain two-argument function of user id
 * and type, returning its result flow.
 */
package com.app.hero.ui.page.live.bottomsheet

import blacklist.BlackListRepository
import com.app.hero.model.ApiResult
import kotlinx.coroutines.flow.Flow

internal class DelBlacklistReference(
    private val receiver: BlackListRepository
) : (String, String) -> Flow<ApiResult?> {
    override fun invoke(userId: String, type: String): Flow<ApiResult?> = receiver.delBlackList(userId, type)
}
