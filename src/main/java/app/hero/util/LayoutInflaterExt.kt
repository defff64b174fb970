package app.hero.util

import android.view.LayoutInflater
import android.view.View

/**
 * The inflater of this view's context, for inflating children into it.
 */
val View.layoutInflater: LayoutInflater
    get() = LayoutInflater.from(context)
