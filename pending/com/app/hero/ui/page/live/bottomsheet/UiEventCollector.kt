package com.app.hero.ui.page.live.bottomsheet

import kotlinx.coroutines.CoroutineScope
import logging.AppLogger
import tuning.TuningItem

class UiEventCollector(
    private val scope: CoroutineScope,
    private val item: TuningItem<*>,
    private val model: LiveBottomSheetViewModel
) {

    // Applies one tuning change to the live session; failures are only logged.
    suspend fun collect() {
        // Any failure from the live session call, including an unparseable value, is only logged,
        // so one bad setting never reaches the caller.
        try {
            when (item) {
                is TuningItem.AccVolumeSetting -> {
                    model.okeLive.setPitch(item.value)
                }

                is TuningItem.ToggleTuningItem -> {
                    model.okeLive.setTempo(item.value)
                }

                is TuningItem.GiftVolumeSetting -> {
                    model.okeLive.commitVolume(item.value)
                }

                is TuningItem.KeyShiftSetting -> {
                    // Going through Float drops the fractional part toward zero, e.g. 2.7 becomes
                    // 2 and -2.7 becomes -2.
                    model.okeLive.setTranspose(item.value.toFloat().toInt())
                }

                is TuningItem.RecVolumeSetting -> {
                    model.okeLive.setGain(item.value)
                }

                is TuningItem.ReverbSetting -> {
                    model.okeLive.setReverb(item.value)
                }

                is TuningItem.RewardVolumeSetting -> {
                    model.okeLive.applyVolume(item.value)
                }

                is TuningItem.SingVolumeSetting -> {
                    model.okeLive.setVolume3(item.value)
                }

                is TuningItem.BgmVolumeSetting -> {
                    model.okeLive.setPitch(item.value)
                }

                is TuningItem.EffectVolumeSetting -> {
                    model.okeLive.setPosition(item.value)
                }

                is TuningItem.LiveMuteAllSetting -> {
                    model.okeLive.onMuteChanged(item.value, 0)
                }

                is TuningItem.MonitorSetting -> {
                    model.okeLive.setMuted(item.value)
                }
            }
        } catch (e: Throwable) {
            AppLogger.error(e)
        }
    }

}
