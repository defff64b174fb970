package app.image

import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.request.target.ImageViewTarget

/**
 * Glide target that shows drawables in an image view of type [T]; subclasses say how a drawable
 * is put into the view (for instance, starting its animation).
 */
abstract class PlayStatus<T : ImageView>(view: T) : ImageViewTarget<Drawable>(view)
