/*
 * Acts as the pre-execute step of a request: for request type 0 only, it creates the RoomApi when
 * none exists.
 */
package com.app.hero.ui.live.view

import api.RoomApi

import app.async.function.Consumer

class ManagerInitializer(private val type: Int) : Consumer<KLiveHistoryGateView> {
    override fun accept(view: KLiveHistoryGateView) {
        if (type == 0 && view.manager == null) {
            view.manager = RoomApi()
        }
    }
}
