/*
 * Reacts to the banner background SVGA. It freezes that animation ten frames before its end and
 * hides the banner once playback finishes.
 */
package animation.car

import android.view.View
import com.opensource.svgaplayer.SVGACallback
import com.opensource.svgaplayer.SVGAVideoEntity

class CarSvgaCallback(
    private val carAnimationView: CarAnimationView,
    private val videoItem: SVGAVideoEntity
) : SVGACallback {

    override fun onRepeat() {

    }

    override fun onPause() {

    }

    override fun onStep(frame: Int, percentage: Double) {
        // For example, with videoItem.frames = 100 the pause happens at frame 90.
        if (frame == videoItem.frames - 10) {
            carAnimationView.userInfoAnimView.pauseAnimation()
        }
    }

    override fun onFinished() {
        carAnimationView.userInfoLayout.visibility = View.GONE
        carAnimationView.userInfoLayout.getAnimation()?.cancel()
    }
}
