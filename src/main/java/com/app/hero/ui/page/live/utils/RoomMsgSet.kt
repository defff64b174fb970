/*
 * Keeps the viewer's room message switches in a mutable holder. The companion reads, writes and
 * observes each switch by index in PreferenceStore, under a key built from that index. Indexes
 * with nothing stored default to true for 100 and 101 and false for 102. Any other index is true
 * only when PublicSysMsgSettings reports option 1 for it.
 */
package com.app.hero.ui.page.live.utils

import app.binding.PreferenceStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf
import app.live2.PublicSysMsgSettings
import app.util2.AppUtils

data class RoomMsgSet(
    var enter: Boolean = true,
    var honor: Boolean = false,
    var luckyStar: Boolean = true,     // 幸运星
    var redEnvelop: Boolean = true,     // 红包
    var carPrompt: Boolean = true,
    var carEffect: Boolean = true
) {
    // The setting codes that MsgSetCollector follows: 0–3 in field order, 100 the car prompt and
    // 101 the car effect.
    fun setMsgSet0(value: Boolean) { enter = value }
    fun setMsgSet1(value: Boolean) { honor = value }
    fun setMsgSet2(value: Boolean) { luckyStar = value }
    fun setMsgSet3(value: Boolean) { redEnvelop = value }
    fun setMsgSet100(value: Boolean) { carPrompt = value }
    fun setMsgSet101(value: Boolean) { carEffect = value }

    /**
     * carAnimOn and isCarEffect both read carEffect, so they always agree.
     */
    val carAnimOn: Boolean get() = carEffect
    val isCarEffect: Boolean get() = carEffect
    val isCarPrompt: Boolean get() = carPrompt

    companion object {
        private fun keyFor(index: Int) = "key_room_msg_set_$index"
        private fun defaultValue(index: Int): Boolean = when (index) {
            100 -> true
            101 -> true
            102 -> false
            else -> PublicSysMsgSettings.readOption(index) == 1
        }

        fun read(index: Int): Boolean {
            return PreferenceStore.getValueBlocking(keyFor(index), defaultValue(index))
        }

        fun write(index: Int, value: Boolean) {
            PreferenceStore.setValueBlocking(keyFor(index), value)
        }

        fun observe(index: Int): Flow<Boolean> {
            return when (index) {
                // Indexes 100 and 101 do not read the store here. Each emits a single value taken
                // from the notification settings at call time, so later writes for those indexes
                // never reach their observers.
                100 -> flowOf(AppUtils.getNotificationSettings().depth == 1)
                101 -> flowOf(AppUtils.getNotificationSettings().flags == 1)
                else -> PreferenceStore.observe(keyFor(index), defaultValue(index))
            }
        }
    }
}
