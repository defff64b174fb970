/*
 * A cancel request on a member with attention goes to suspendConfirmCancel, and every other case
 * goes to suspendApplyAttention.
 */
package com.app.hero.ui.page.live.bottomsheet

import com.app.hero.ui.page.live.RoomMemberInfo
import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.refreshStateCollector(
    cancel: Boolean,
    member: RoomMemberInfo,
    model: LiveBottomSheetViewModel
) {
    if (cancel && member.hasAttention) model.suspendConfirmCancel(member)
    else model.suspendApplyAttention(member)
}
