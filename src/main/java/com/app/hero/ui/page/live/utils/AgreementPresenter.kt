/*
 * Exposes a count as a flow and a paging source of private chat conversation details.
 */
package com.app.hero.ui.page.live.utils

import app.entity.LivePrivateChatConvoDetail
import kotlinx.coroutines.flow.Flow

interface AgreementPresenter {
    fun observeCount(): Flow<Int>
    fun pagingSource(): androidx.paging.PagingSource<Int, LivePrivateChatConvoDetail>
}
