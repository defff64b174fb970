/*
 * Three reward stages; FrequencyTaskAdapter picks button colors and gates taps by them.
 */
package com.app.hero.ui.live.complement

enum class RewardState(private val value: Int) {
    NotReward(0),
    WaitReceive(1),
    Received(2)
}
