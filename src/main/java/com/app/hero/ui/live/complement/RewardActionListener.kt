/*
 * Callbacks for receiving a reward by id and for make-up taps.
 */
package com.app.hero.ui.live.complement

interface RewardActionListener {
    fun onRewardReceive(rewardId: Int)
    fun onComplementClick()
}
