/*
 * Done step of the ad task: if the fragment isn't destroyed, it hides progress, redraws the banner
 * from kroomAdList and starts the cache-expiry refresh.
 */
package com.app.hero.ui.live.complement

import android.os.Message
import app.async.function.BiCallback

class AdLoadedCallback : BiCallback<com.app.hero.ui.live.complement.KLiveRoomTabFragment, Message?> {
    override fun accept(fragment: com.app.hero.ui.live.complement.KLiveRoomTabFragment, result: Message?) {
        if (fragment.destroyed) {
            return
        }
        fragment.hideProgressView()
        fragment.updateKroomAdView()
        fragment.refreshAdCacheAsync()
    }
}
