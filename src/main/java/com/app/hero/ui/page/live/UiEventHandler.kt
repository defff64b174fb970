/*
 * Turns LiveEffect events into UI actions on the live activity: only EffectAction effects are
 * handled, and the wrapped action decides whether to open a web view, show room info, report the
 * room or start the background settings screen.
 */
package com.app.hero.ui.page.live

import android.content.Context
import android.content.Intent
import app.bottomsheet.LiveAction
import app.bottomsheet.LiveEffect
import com.app.hero.ui.page.live.backgroundSet.LiveBackgroundSetActivity
import report.reportRoom
import roominfo.showRoomInfo
import com.app.hero.ui.webview.WebViewOfBrowseActivity

internal class UiEventHandler(private val activity: LiveActivity) {
    suspend fun handle(event: LiveEffect) {
        if (event is LiveEffect.EffectAction) {
            val action = event.action
            // Branches are tested in order and the first match wins; an action matching none of
            // them, like any effect that is not EffectAction, does nothing.
            when {
                action is LiveAction.WebAction -> WebViewOfBrowseActivity.openWebView(activity, action.webParam.url, action.webParam.flag)
                action == LiveAction.ShareAction -> showRoomInfo(activity)
                action == LiveAction.ReportAction -> activity.reportRoom(
                    activity.liveViewModel
                )
                action is LiveAction.RoomIdAction -> {
                    val context: Context = activity
                    context.startActivity(Intent(context, LiveBackgroundSetActivity::class.java), null)
                }
            }
        }
    }
}
