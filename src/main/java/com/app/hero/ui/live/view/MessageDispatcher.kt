/*
 * Acts as the done callback: it forwards the built message to handleMessage unless the view's
 * fragmentFinish flag is set.
 */
package com.app.hero.ui.live.view

import android.os.Message

import app.async.function.BiCallback

class MessageDispatcher : BiCallback<KLiveHistoryGateView, Message?> {
    override fun accept(view: KLiveHistoryGateView, result: Message?) {
        if (!view.fragmentFinish) {
            KLiveHistoryGateView.dispatchMessage(view, result)
        }
    }
}
