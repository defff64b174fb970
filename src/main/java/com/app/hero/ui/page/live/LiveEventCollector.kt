/*
 * Turns each room event from a flow into an action on the activity. A payment updates the gift
 * price, a tagged user's name goes to the activity's tagUser helper, and a level-up shows a dialog
 * through showOnce.
 */
package com.app.hero.ui.page.live

import android.content.Intent
import app.dialog2.LevelUpAlertDialog
import com.app.hero.ui.me.MyFigureShowActivity
import kotlinx.coroutines.flow.FlowCollector

internal class LiveEventCollector(private val activity: LiveActivity) :
	FlowCollector<RoomEvent> {
	override suspend fun emit(value: RoomEvent) {
		when (value) {
			is RoomEvent.Payment -> activity.updateGiftPrice(value.payable)
			is RoomEvent.TagUser -> LiveActivity.tagUser(activity, value.info.userName)
			is RoomEvent.LiveRoomLevelUp -> {
				LevelUpAlertDialog(activity, value.lvIntro, value.lvIconUrl).showOnce()
			}
			// The singer's own figure show opens the page where the figure is chosen.
			RoomEvent.FigureShowClick ->
				activity.startActivity(Intent(activity, MyFigureShowActivity::class.java))
		}
	}
}
