package util

import android.app.Activity
import android.view.ViewGroup
import android.widget.ImageView
import app.model6.ImageConfig
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.app.hero.model.ExtendedSong

/**
 * Loads the singer's avatar into [view] after [delay] ms: round when [circleCrop], otherwise with
 * corners rounded to [ratio] of the view's width.
 */
fun ExtendedSong.loadAvatar(
    glide: RequestManager,
    view: ImageView,
    ratio: Float,
    circleCrop: Boolean,
    delay: Long,
) {
    val source = userAvatar
    view.postDelayed({
        val request = glide.load(source)
        if (circleCrop) {
            request.circleCrop().into(view)
        } else {
            val radius = (view.width * ratio).toInt()
            if (radius > 0) request.transform(RoundedCorners(radius)).into(view) else request.into(view)
        }
    }, delay)
}

/**
 * Shows a figure's image as the only child of [layout], sized by [params].
 */
fun loadAvatar(figure: ImageConfig, activity: Activity, layout: ViewGroup, params: ViewGroup.LayoutParams) {
    layout.removeAllViews()
    val image = ImageView(activity)
    layout.addView(image, params)
    Glide.with(activity).load(figure.imageUrl).into(image)
}
