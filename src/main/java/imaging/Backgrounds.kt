package imaging

import android.view.View
import com.bumptech.glide.RequestManager
import image.ViewBackgroundTarget

/** Loads the image at [url] and shows it as [view]'s background. */
fun loadBackground(url: String, requestManager: RequestManager, view: View) {
    requestManager.load(url).into(ViewBackgroundTarget(view))
}
