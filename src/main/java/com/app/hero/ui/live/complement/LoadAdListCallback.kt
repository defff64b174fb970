/*
 * Load step of the ad task: it refills the fragment's kroomAdList and returns a Message with what
 * set to -1000, which AdLoadedCallback does not read.
 */
package com.app.hero.ui.live.complement

import android.os.Message
import app.async.function.Transformer

class LoadAdListCallback : Transformer<com.app.hero.ui.live.complement.KLiveRoomTabFragment, Message> {
    override fun apply(fragment: com.app.hero.ui.live.complement.KLiveRoomTabFragment): Message {
        val ret = Message.obtain()
        ret.what = -1000
        fragment.loadAdListFromCache()
        return ret
    }
}
