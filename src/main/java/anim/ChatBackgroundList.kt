package anim

import android.view.animation.AccelerateDecelerateInterpolator

/**
 * The ease of the captcha's success shimmer: slow at both ends, fastest in the middle.
 */
class ChatBackgroundList : AccelerateDecelerateInterpolator()
