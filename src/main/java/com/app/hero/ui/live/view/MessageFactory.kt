/*
 * Acts as the async step: request type 0 builds a first-page message, 1 builds a next-page message
 * and 2 builds a clear message. Any other type yields null, which handleMessage ignores after
 * reopening its gate.
 */
package com.app.hero.ui.live.view

import android.os.Message

import app.async.function.Transformer

class MessageFactory(private val type: Int) : Transformer<KLiveHistoryGateView, Message> {
    override fun apply(view: KLiveHistoryGateView): Message? {
        return when (type) {
            0 -> KLiveHistoryGateView.obtainFirstPageMessage(view)
            1 -> KLiveHistoryGateView.obtainNextPageMessage(view)
            2 -> KLiveHistoryGateView.obtainClearMessage(view)
            else -> null
        }
    }
}
