/*
 * Models each adjustable audio setting as an immutable value tied to a shared config object. The
 * config fixes each float setting's range and step count. Float settings move through their range
 * with increment and decrement: these derive a step from the config and call the subtype's
 * withValue to build a new copy. Boolean settings flip on either call. Every operation returns a
 * new instance, so callers must keep the returned object; the receiver is never changed.
 */
package app.audio.volume

import app.audio.volume.AudioSettingConfig.AccVolumeConfig
import app.audio.volume.AudioSettingConfig.BgmVolumeConfig
import app.audio.volume.AudioSettingConfig.BooleanSettingConfig
import app.audio.volume.AudioSettingConfig.EffectVolumeConfig
import app.audio.volume.AudioSettingConfig.EqConfig
import app.audio.volume.AudioSettingConfig.FloatSettingConfig
import app.audio.volume.AudioSettingConfig.GiftVolumeConfig
import app.audio.volume.AudioSettingConfig.HuaweiVolumeConfig
import app.audio.volume.AudioSettingConfig.KeyShiftConfig
import app.audio.volume.AudioSettingConfig.LiveMuteAllConfig
import app.audio.volume.AudioSettingConfig.MonitorConfig
import app.audio.volume.AudioSettingConfig.RecVolumeConfig
import app.audio.volume.AudioSettingConfig.ReverbConfig
import app.audio.volume.AudioSettingConfig.RewardVolumeConfig
import app.audio.volume.AudioSettingConfig.SingVolumeConfig

/**
 * T is fixed to Float or Boolean by the intermediate sealed class of each concrete setting.
 * Because the hierarchy is sealed, a when expression over settings can be exhaustive.
 */
sealed interface AudioSetting<T : Comparable<T>> {

    /**
     * Each concrete subtype supplies a singleton here, so all instances of one setting share it.
     * It comes from the superclass constructor, so data class equality and copy ignore it.
     */
    val config: AudioSettingConfig<T>

    val value: T

    /**
     * Returns a new instance of the same concrete type and is what increment and decrement build
     * on. It does no clamping, so a caller passing a value directly must keep it inside
     * config.range.
     */
    fun withValue(value: T): AudioSetting<T>
    fun increment(): AudioSetting<T>
    fun decrement(): AudioSetting<T>

    sealed class FloatSetting(
        override val config: FloatSettingConfig
    ) : AudioSetting<Float> {

        override fun increment(): AudioSetting<Float> {
            val range = config.range
            val steps = config.steps
            // At or above the top bound nothing moves and the same instance is returned.
            return if (this.value < range.endInclusive) {
                // The range is split into (steps + 1) equal intervals
                val step = (range.endInclusive - range.start) / (steps + 1)
                // The step is added to the current value rather than snapped to a grid. With the
                // default steps of 0 the step is the whole range, so AccVolume at 0.7 becomes 0.7
                // + 1.2, clamped to 1.2. KeyShift (steps 9 over -5..5) moves by exactly 1.0.
                withValue((this.value + step).coerceAtMost(range.endInclusive))
            } else {
                this
            }
        }

        override fun decrement(): AudioSetting<Float> {
            val range = config.range
            val steps = config.steps
            return if (this.value > range.start) {
                // The step matches increment's. With steps 0, any value above the start falls
                // straight to it; RecVolume at 1.3 minus 2.0 is clamped to 0.0.
                val step = (range.endInclusive - range.start) / (steps + 1)
                withValue((this.value - step).coerceAtLeast(range.start))
            } else {
                this
            }
        }
    }

    sealed class BooleanSetting(
        override val config: BooleanSettingConfig
    ) : AudioSetting<Boolean> {

        // Both directions toggle the value
        override fun increment(): AudioSetting<Boolean> {
            // Going through withValue keeps the concrete type and any extra fields in the result.
            return withValue(!this.value)
        }

        override fun decrement(): AudioSetting<Boolean> {
            return withValue(!this.value)
        }
    }

    /**
     * Every concrete setting binds one config object and implements withValue with the data class
     * copy, so the result keeps its subtype.
     */
    data class AccVolume(override val value: Float) : FloatSetting(AccVolumeConfig) {
        override fun withValue(value: Float): AudioSetting<Float> {
            return copy(value = value)
        }
    }

    data class RecVolume(override val value: Float) : FloatSetting(RecVolumeConfig) {
        override fun withValue(value: Float): AudioSetting<Float> {
            return copy(value = value)
        }
    }

    data class Reverb(override val value: Float) : FloatSetting(ReverbConfig) {
        override fun withValue(value: Float): AudioSetting<Float> {
            return copy(value = value)
        }
    }

    data class EQ(override val value: Float) : FloatSetting(EqConfig) {
        override fun withValue(value: Float): AudioSetting<Float> {
            return copy(value = value)
        }
    }

    data class Key(override val value: Float) : FloatSetting(KeyShiftConfig) {
        override fun withValue(value: Float): AudioSetting<Float> {
            return copy(value = value)
        }
    }

    data class SingVolume(override val value: Float) : FloatSetting(SingVolumeConfig) {
        override fun withValue(value: Float): AudioSetting<Float> {
            return copy(value = value)
        }
    }

    data class GiftVolume(override val value: Float) : FloatSetting(GiftVolumeConfig) {
        override fun withValue(value: Float): AudioSetting<Float> {
            return copy(value = value)
        }
    }

    data class RewardVolume(override val value: Float) : FloatSetting(RewardVolumeConfig) {
        override fun withValue(value: Float): AudioSetting<Float> {
            return copy(value = value)
        }
    }

    /**
     * isEnabled is never changed by increment, decrement or withValue. Copy carries it over, and
     * it counts in equality alongside value.
     */
    data class LmAllMute(override val value: Boolean, val isEnabled: Boolean) :
        BooleanSetting(LiveMuteAllConfig) {
        override fun withValue(value: Boolean): AudioSetting<Boolean> {
            return copy(value = value)
        }
    }

    data class EffectVolume(override val value: Float) : FloatSetting(EffectVolumeConfig) {
        override fun withValue(value: Float): AudioSetting<Float> {
            return copy(value = value)
        }
    }

    data class BGMVolume(override val value: Float) : FloatSetting(BgmVolumeConfig) {
        override fun withValue(value: Float): AudioSetting<Float> {
            return copy(value = value)
        }
    }

    data class Monitor(override val value: Boolean) : BooleanSetting(MonitorConfig) {
        override fun withValue(value: Boolean): AudioSetting<Boolean> {
            return copy(value = value)
        }
    }

    data class HuaweiVol(override val value: Boolean) :
        BooleanSetting(HuaweiVolumeConfig) {
        override fun withValue(value: Boolean): AudioSetting<Boolean> {
            return copy(value = value)
        }
    }
}
