/*
 * Returns the same constant cancellation message text on every call.
 */
package com.app.hero.ui.page.live.utils

object JobCancelledMessage : () -> String {
    override fun invoke() = "JobCancellationException: ScheduleOkeLiveJob"
}
