package transform

import com.bumptech.glide.load.resource.bitmap.CircleCrop

/**
 * The round crop of avatar images: the largest centred circle of the picture.
 */
class ImageTransformation : CircleCrop()
