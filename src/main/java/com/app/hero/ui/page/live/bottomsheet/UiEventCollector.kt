/*
 * Applies one AudioSetting value, fixed at construction, to the live room object held by
 * LiveBottomSheetViewModel, picking the target call from the setting's subtype.
 */
package com.app.hero.ui.page.live.bottomsheet

import kotlinx.coroutines.CoroutineScope
import logging.AppLogger
import app.audio.volume.AudioSetting

class UiEventCollector(
    private val scope: CoroutineScope,
    private val item: AudioSetting<*>,
    private val model: LiveBottomSheetViewModel
) {

    // Applies one tuning change to the live session; failures are only logged.
    suspend fun collect() {
        try {
            // Each subtype maps to one okeLive call. The value passes through unchanged except for
            // Key, and Monitor sets a property instead of calling a method.
            when (item) {
                is AudioSetting.AccVolume -> {
                    model.okeLive.setPitch(item.value)
                }

                is AudioSetting.EQ -> {
                    model.okeLive.setTempo(item.value)
                }

                is AudioSetting.GiftVolume -> {
                    model.okeLive.commitVolume(item.value)
                }

                is AudioSetting.Key -> {
                    // The value is converted to Float and then truncated toward zero, so 3.9
                    // becomes 3 and -1.5 becomes -1.
                    model.okeLive.setTranspose(item.value.toFloat().toInt())
                }

                is AudioSetting.RecVolume -> {
                    model.okeLive.setGain(item.value)
                }

                is AudioSetting.Reverb -> {
                    model.okeLive.setReverb(item.value)
                }

                is AudioSetting.RewardVolume -> {
                    model.okeLive.applyVolume(item.value)
                }

                is AudioSetting.SingVolume -> {
                    model.okeLive.setSingVolume(item.value)
                }

                is AudioSetting.BGMVolume -> {
                    model.okeLive.setPitch(item.value)
                }

                is AudioSetting.EffectVolume -> {
                    model.okeLive.setPosition(item.value)
                }

                is AudioSetting.LmAllMute -> {
                    model.okeLive.onMuteChanged(item.value, 0)
                }

                is AudioSetting.Monitor -> {
                    model.okeLive.phoneMonitorOn = item.value
                }

                is AudioSetting.HuaweiVol -> Unit
            }
        } catch (e: Throwable) {
            // Any Throwable from the calls above stops here, so collect returns normally and the
            // caller never sees the failure.
            AppLogger.error(e)
        }
    }

}
