/*
 * Supplies a fixed cancellation message naming RoomStageBG, as a no-argument String function.
 */
package com.app.hero.ui.page.live

object CancelMessageProvider:() -> String{
    override fun invoke(): String {
        return "JobCancellationException: RoomStageBG"
    }
}
