/*
 * Exposes the repository's add-to-blacklist call as a plain two-argument function of user id and
 * type, returning its result flow.
 */
package com.app.hero.ui.page.live.bottomsheet

import blacklist.BlackListRepository
import com.app.hero.model.ApiResult
import kotlinx.coroutines.flow.Flow

internal class AddBlacklistReference(
    private val receiver: BlackListRepository
) : (String, String) -> Flow<ApiResult?> {
    override fun invoke(userId: String, type: String): Flow<ApiResult?> = receiver.addBlackList(userId, type)
}
