package animation.car

import android.view.View
import svga.AnimCallback
import svga.ImportError

class CarSvgaCallback(
    private val carAnimationView: CarAnimationView,
    private val videoItem: ImportError
) : AnimCallback {

    override fun onIdle() {

    }

    override fun onPause() {

    }

    override fun onFrame(frame: Int, percentage: Double) {
        // Pauses 10 frames before the end so the background stays on screen instead of finishing.
        if (frame == videoItem.frameCount - 10) {
            carAnimationView.userInfoAnimView.pauseAnimation()
        }
    }

    override fun onFinished() {
        carAnimationView.userInfoLayout.visibility = View.GONE
        carAnimationView.userInfoLayout.getAnimation()?.cancel()
    }
}
