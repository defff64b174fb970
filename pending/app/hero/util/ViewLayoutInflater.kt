package app.hero.util

import android.view.LayoutInflater
import android.view.ViewGroup

/** The inflater of this view's context, for item views inflated into it. */
val ViewGroup.layoutInflater: LayoutInflater
    get() = LayoutInflater.from(context)
