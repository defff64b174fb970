/*
 * Wraps a reward id as a CarItem, with equality by that id.
 */
package com.app.hero.ui.page.live.utils

data class LiveReward(val rewardId: String) : CarItem
