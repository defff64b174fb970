/*
 * Immutable task record. RewardResultDialog reads its title and subtitle and returns it to
 * listeners.
 */
package com.app.hero.ui.live.complement

data class TaskItem(val tID: Int, val tTitle: String, val tSubTitle: String, val tStateTitle: String, val tState: RewardState, val tMoreReward: String)
