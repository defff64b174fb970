/*
 * Kotlin extension helpers for launching coroutines tied to an Android lifecycle, hashing strings,
 * detaching a view from its parent, and parsing strings into numbers that fall back to a default
 * instead of throwing.
 */
package app.crypto

import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

fun LifecycleOwner.launchInLifecycleScope(
    context: CoroutineContext = EmptyCoroutineContext,
    start: CoroutineStart = CoroutineStart.DEFAULT,
    block: suspend CoroutineScope.() -> Unit
) = lifecycleScope.launch(context, start, block)

/**
 * The block starts each time the lifecycle reaches minActiveState and is cancelled when it falls
 * below that state. The outer coroutine ends with its scope's owner, which for a Fragment is the
 * view lifecycle.
 */
fun LifecycleOwner.launchRepeatOnLifecycle(
    minActiveState: Lifecycle.State,
    context: CoroutineContext = EmptyCoroutineContext,
    start: CoroutineStart = CoroutineStart.DEFAULT,
    block: suspend CoroutineScope.() -> Unit
) = (if (this is Fragment) viewLifecycleOwner else this).launchInLifecycleScope(context, start) {
    // Fragments launch in their view lifecycle scope but repeat on their own lifecycle
    this@launchRepeatOnLifecycle.repeatOnLifecycle(minActiveState, block)
}

fun Boolean.toInt() = if (this) 1 else 0

fun String.md5(): String = Md5.md5String(this)

fun <T : View> T.detachFromParent() = apply {
    (parent as? ViewGroup)?.let {
        it.removeView(this)
    }
}

/**
 * Any string that toIntOrNull rejects falls back to default: "42" gives 42, while "", "4a" or
 * "3000000000" (outside Int range) give default.
 */
fun String.toIntOrDefault(default: Int = 0): Int = this.toIntOrNull() ?: default

fun String.toIntOrZero(): Int = this.toIntOrDefault()

fun String.toLongOrDefault(default: Long = 0): Long = this.toLongOrNull() ?: default

fun String.toLongOrZero(): Long = this.toLongOrDefault()
