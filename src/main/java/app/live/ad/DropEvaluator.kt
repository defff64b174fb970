/*
 * Produces a float offset as a two-phase parabola, ignoring the animator's start and end values.
 * Position, velocity and the last fraction persist between calls, so one instance should drive one
 * animation at a time. The reversed flag picks the outward or the return curve, and a reversed run
 * starts from startPosition.
 */
package app.live.ad

import android.animation.TypeEvaluator
import com.app.hero.ui.R
import app.util2.AppUtils

/**
 * 飞出下落估算器
 */
class DropEvaluator : TypeEvaluator<Float> {
    var startPosition = 0f
    var startOffset = 0f
    private var position = 0f
    private var velocity: Float = 0f
    private var lastFraction = 0f

    var reversed: Boolean = false

    override fun evaluate(fraction: Float, startValue: Float?, endValue: Float?): Float {
        val result: Float
        // A zero fraction or a smaller one means a new or repeated run, so saved motion is cleared
        // before the second phase can reuse it.
        if (fraction == 0f || fraction < lastFraction) {
            velocity = 0f
            position = 0f
            lastFraction = 0f
        }
        if (reversed) {
            result = evaluateReverse(fraction, startValue)
        } else {
            result = evaluateForward(fraction, startValue)
        }
        return result
    }

    private fun evaluateForward(fraction: Float, startValue: Float?): Float {
        // Every distance is a multiple of this dimension in pixels.
        val dOffset = AppUtils.getDimensionPixels(R.dimen.dimens_size_1).toFloat()
        val acceleration = 549 * dOffset//下落加速度

        val result: Float
        // With velocity = -321*d*fraction, this phase ends once fraction passes 86/321, about
        // 0.27.
        if (velocity > -86 * dOffset) {
            val accelerationOut =
                -321 * dOffset//突起时加速度
            result = (0.5 * accelerationOut * fraction * fraction).toFloat()
            velocity = accelerationOut * fraction
            position = result
            lastFraction = fraction
        } else {
            // Velocity and position stay frozen at the hand-off values, and the positive
            // acceleration turns the offset around.
            result = (position + (velocity * (fraction - lastFraction) + 0.5 * acceleration * (fraction - lastFraction) * (fraction - lastFraction))).toFloat()
        }
        return result
    }

    private fun evaluateReverse(fraction: Float, startValue: Float?): Float {
        val dOffset = AppUtils.getDimensionPixels(R.dimen.dimens_size_1).toFloat()
        //acceleration为负，所以acceleration:向上加速
        val acceleration = -549 * dOffset//下落加速度
        //acceleration：负加速度，变相即向上加速
        var result = 0f
        if (velocity > -86 * dOffset) {
            val accelerationIn = 300 * dOffset//下落时加速度
            // Velocity is 300*d - 549*d*fraction here, so this phase lasts until fraction passes
            // 386/549, about 0.70.
            result = (startPosition - (accelerationIn * fraction + 0.5 * acceleration * fraction * fraction)).toFloat()
            velocity = accelerationIn + acceleration * fraction
            position = result
            lastFraction = fraction
        } else {
            result = (position - (velocity * (fraction - lastFraction) + 0.5 * (321 * dOffset) * (fraction - lastFraction) * (fraction - lastFraction))).toFloat()
            // This phase never returns a value above 0.
            if (result > 0) return 0f
        }
        return result
    }
}
