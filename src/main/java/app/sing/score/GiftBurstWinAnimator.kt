package app.sing.score

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView

/**
 * Shows a won burst prize over rootView: the label and score of the ScoreInfo, held for a moment,
 * then faded out and removed.
 */
class GiftBurstWinAnimator(private val context: Context, private val rootView: ViewGroup) {

    fun play(info: ScoreInfo) {
        val view = TextView(context).apply {
            text = "${info.getLabel()} +${info.getScore()}".trim()
            setTextColor(Color.parseColor("#FFFFE76E"))
            setShadowLayer(2f, 1f, 1f, Color.BLACK)
            textSize = 28f
            gravity = Gravity.CENTER
        }
        rootView.addView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        view.animate()
            .alpha(0f)
            .setStartDelay(HOLD_MILLIS)
            .setDuration(FADE_MILLIS)
            .withEndAction { rootView.removeView(view) }
            .start()
    }

    private companion object {
        const val HOLD_MILLIS = 1500L
        const val FADE_MILLIS = 500L
    }
}
