/*
 * Function object producing a Live from the id given by Live.currentId() at each call.
 */
package com.app.hero.model

internal object LiveIdLambda : () -> Live {

    override fun invoke(): Live {
        return Live(this.currentLiveId())
    }

    private fun currentLiveId(): Long {
        return Live.currentId()
    }
}
