/*
 * Holds the fixed parameters behind every audio setting: a label resource, a default and, for
 * float settings, an allowed range and a step count. Increment and decrement read the range and
 * step count. Each concrete config is a singleton object shared by every setting value of that
 * kind.
 */
package app.audio.volume

import androidx.annotation.StringRes
import com.app.hero.ui.R

/**
 * nameRes is an Android string resource id for the setting's label.
 */
sealed class AudioSettingConfig<T : Comparable<T>>(
    @StringRes
    val nameRes: Int,
    private val defaultValue: T
) {

    /**
     * The bounds are split into steps + 1 equal moves. The default of 0 makes a single increment
     * or decrement jump straight to an end of the range.
     */
    sealed class FloatSettingConfig(
        nameRes: Int,
        defaultValue: Float,
        val range: ClosedFloatingPointRange<Float>,
        val steps: Int = 0
    ) : AudioSettingConfig<Float>(nameRes, defaultValue)

    sealed class BooleanSettingConfig(nameRes: Int, defaultValue: Boolean) :
        AudioSettingConfig<Boolean>(nameRes, defaultValue)

    /**
     * A single increment from 0.7 lands on 1.2, because with no steps the move spans the whole
     * range.
     */
    object AccVolumeConfig : FloatSettingConfig(
        nameRes = R.string.acc_str,
        defaultValue = 0.7f,
        range = 0.0f..1.2f
    )

    object RecVolumeConfig : FloatSettingConfig(
        nameRes = R.string.rec_str,
        defaultValue = 1.3f,
        range = 0.0f..2.0f
    )

    object ReverbConfig : FloatSettingConfig(
        nameRes = R.string.magic_str,
        defaultValue = 0.2f,
        range = 0.0f..1.0f
    )

    /**
     * Eleven steps give twelve moves of 1/12 across 0..1, so 0.5 sits six moves from either end.
     */
    object EqConfig : FloatSettingConfig(
        nameRes = R.string.eq_str,
        defaultValue = 0.5f,
        range = 0.0f..1.0f,
        steps = 11
    )

    /**
     * Ten moves of exactly 1.0 span -5..5, so 0.0 reaches either end in five presses.
     */
    object KeyShiftConfig : FloatSettingConfig(
        nameRes = R.string.tone_str,
        defaultValue = 0.0f,
        range = -5.0f..5.0f,
        steps = 9
    )

    /**
     * At 1.0 the value already equals the top bound, so increment returns it unchanged and
     * decrement drops it straight to 0.0.
     */
    object SingVolumeConfig : FloatSettingConfig(
        nameRes = R.string.sing_volume,
        defaultValue = 1.0f,
        range = 0.0f..1.0f
    )

    object GiftVolumeConfig : FloatSettingConfig(
        nameRes = R.string.gift_volume,
        defaultValue = 1.0f,
        range = 0.0f..1.0f
    )

    object RewardVolumeConfig : FloatSettingConfig(
        nameRes = R.string.reward_volume,
        defaultValue = 1.0f,
        range = 0.0f..1.0f
    )

    object LiveMuteAllConfig : BooleanSettingConfig(
        nameRes = R.string.lm_mute_all,
        defaultValue = false
    )

    object EffectVolumeConfig : FloatSettingConfig(
        nameRes = R.string.compere_effect,
        defaultValue = 1.0f,
        range = 0.0f..1.0f
    )

    object BgmVolumeConfig : FloatSettingConfig(
        nameRes = R.string.compere_bgm,
        defaultValue = 1.0f,
        range = 0.0f..1.0f
    )

    object MonitorConfig : BooleanSettingConfig(
        nameRes = R.string.monitor,
        defaultValue = false
    )

    object HuaweiVolumeConfig : BooleanSettingConfig(
        nameRes = R.string.huawei_vol,
        defaultValue = false
    )
}
