/*
 * Reports whether the live info has a room, using its hasRoom value.
 */
package com.app.hero.ui.page.live.gift

import com.app.hero.model.hasRoom
import com.app.hero.ui.page.live.LiveInfo

internal suspend fun ValidateGiftLambda(value: LiveInfo): Boolean = value.hasRoom
