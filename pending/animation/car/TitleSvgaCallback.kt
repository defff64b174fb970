package animation.car

import svga.AnimCallback

class TitleSvgaCallback(private val carAnimationView: CarAnimationView) :
    AnimCallback {

    override fun onPause() {

    }

    override fun onIdle(){
        // Do nothing
    }

    /**
     * Once the title finishes, the car animation plays if it is enabled. Otherwise everything is
     * hidden.
     */
    override fun onFinished() {
        if (!carAnimationView.carAnimEnabled || !carAnimationView.playCarAnim()) {
            carAnimationView.hideAll()
        }
    }

    override fun onFrame(frame: Int, percentage: Double) {

    }
}
