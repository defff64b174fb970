/*
 * Pre-execute step of the ad task: it hides the fragment's progress layout before the load step
 * runs.
 */
package com.app.hero.ui.live.complement

import app.async.function.Consumer

class HideProgressCallback : Consumer<com.app.hero.ui.live.complement.KLiveRoomTabFragment> {
    override fun accept(fragment: com.app.hero.ui.live.complement.KLiveRoomTabFragment) {
        fragment.hideProgressLayout()
    }
}
