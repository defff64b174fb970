/*
 * Receives the task that RewardResultDialog showed, once that dialog closes.
 */
package com.app.hero.ui.live.complement

interface RewardDismissListener {

    fun onRewardDismissed(taskX: TaskItem)
}
