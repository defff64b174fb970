/*
 * When the title SVGA finishes, it starts the car animation if that is enabled and able to begin,
 * and otherwise calls hideAll. The other callbacks do nothing.
 */
package animation.car

import com.opensource.svgaplayer.SVGACallback

class TitleSvgaCallback(private val carAnimationView: CarAnimationView) :
    SVGACallback {

    override fun onPause() {

    }

    override fun onRepeat(){
        // Do nothing
    }

    override fun onFinished() {
        if (!carAnimationView.carAnimEnabled || !carAnimationView.playCarAnim()) {
            carAnimationView.hideAll()
        }
    }

    override fun onStep(frame: Int, percentage: Double) {

    }
}
