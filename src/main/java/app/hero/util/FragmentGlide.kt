package app.hero.util

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager

/**
 * The fragment's Glide requests, made on first use (once the fragment is attached), so its loads
 * follow the fragment's lifecycle.
 */
fun Fragment.fragmentGlide(): Lazy<RequestManager> = lazy(LazyThreadSafetyMode.NONE) { Glide.with(this) }

/**
 * The activity's Glide requests, made on first use, so its loads follow the activity's lifecycle.
 */
val FragmentActivity.activityGlide: Lazy<RequestManager>
    get() = lazy(LazyThreadSafetyMode.NONE) { Glide.with(this) }
