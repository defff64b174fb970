/*
 * Turns the given sdk's stopSing call into a function value that takes no arguments.
 */
package com.app.hero.ui.page.live.utils

internal class StopSingAction(private val receiver: OkeLiveSdk) : () -> Unit {
    override fun invoke(): Unit = invokeStopSing()
    fun invokeStopSing() {
        receiver.stopSing()
    }
}
