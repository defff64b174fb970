/*
 * Sealed base for paged responses of RoomItem, with no members of its own.
 */
package com.app.hero.ui.live.list

import com.app.hero.model.PagedResponse

sealed class OnlineKtvItemBase : PagedResponse<RoomItem>()
