/*
 * Extension helpers for views: price text with a currency icon, a Flow of drawer events, inflater
 * shortcuts, a scroll helper, lazy Glide request managers and compound drawable setters.
 * drawerStateFlow adds a DrawerListener when collected and removes it when collection stops, so
 * each collector gets its own listener.
 */
package app.hero.util

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.app.hero.model.CurrencyType
import com.app.hero.model.Reward
import com.bumptech.glide.RequestManager
import androidx.customview.widget.ViewDragHelper
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.channels.trySendBlocking
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import androidx.drawerlayout.widget.DrawerLayout
import logging.AppLogger
import app.flow3.dpToPx
import com.bumptech.glide.Glide
import kotlin.math.roundToInt

fun TextView.setPriceText(payType: CurrencyType, payPrice: Long) {
    // Hidden or gone views keep their old icon and text.
    if (visibility != View.VISIBLE) return
    setTextDrawables(
        ResourcesCompat.getDrawable(context.resources, payType.iconRes, null)?.apply {
            // setCompoundDrawables draws nothing without bounds, so the icon is given an explicit
            // 12dp square.
            val size = context.dpToPx(12f)
            setBounds(0, 0, size, size)
        })
    text = "$payPrice"
}

// Scales the edge drag area of the drawer's drag helper through reflection
private fun DrawerLayout.setDrawerEdgeSize(scale: Float) {
    try {
        val dragHelperField = DrawerLayout::class.java.getDeclaredField("h")
        dragHelperField.isAccessible = true
        val dragHelper = dragHelperField.get(this) as ViewDragHelper
        val edgeSizeField = dragHelper.javaClass.getDeclaredField("mEdgeSize")
        edgeSizeField.isAccessible = true
        // The edge size is scaled and rounded, so 20 px at scale 1.5 becomes 30. Any failure is
        // only logged.
        edgeSizeField.setInt(dragHelper, (edgeSizeField.getInt(dragHelper) * scale).roundToInt())
    } catch (e: Exception) {
        AppLogger.e(e, "setEdgeSize")
    }
}

val DrawerLayout.drawerStateFlow: Flow<PageTransition>
    get() = callbackFlow {
        val listener = object : DrawerLayout.DrawerListener {
            // A single Slide instance is created lazily and reused. Every onDrawerSlide changes
            // its offset and sends the same object, so values received earlier change too.
            private val progressHolder = lazy { PageTransition.Slide(0f) }

            override fun onDrawerStateChanged(newState: Int) {
                // DrawerLayout reports 1 for dragging and 2 for settling; idle and any other value
                // map to Scale. trySendBlocking blocks the calling thread while the channel buffer
                // is full.
                this@callbackFlow.trySendBlocking(
                    when (newState) {
                        1 -> PageTransition.Zoom
                        2 -> PageTransition.Flip
                        else -> PageTransition.Scale
                    }
                )
            }

            override fun onDrawerClosed(drawerView: View) {
                this@callbackFlow.trySendBlocking(PageTransition.Fade)
            }

            override fun onDrawerOpened(drawerView: View) {
                this@callbackFlow.trySendBlocking(PageTransition.Cube)
            }

            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
                getProgressValue().run { offset = slideOffset; this }
                    .let { this@callbackFlow.trySendBlocking(it) }
            }

            private fun getProgressValue() = progressHolder.value
        }
        this@drawerStateFlow.addDrawerListener(listener)
        awaitClose {
            this@drawerStateFlow.removeDrawerListener(listener)
        }
    }

fun TextView.setPayableText(payable: Reward) {
    setPriceText(payable.currency, payable.timestamp)
}
fun Context.inflater(): LayoutInflater = LayoutInflater.from(this)
fun ViewGroup.inflater(): LayoutInflater = context.inflater()
fun RecyclerView.scrollToPosition(position: Int, smoothScroll: Boolean) {
    if (smoothScroll) {
        smoothScrollToPosition(position)
    } else {
        val manager = layoutManager
        if (manager is LinearLayoutManager) {
            // Offset 0 puts the item at the start edge, whereas plain scrollToPosition only
            // scrolls until the item is visible.
            manager.scrollToPositionWithOffset(position, 0)
        } else {
            // This is RecyclerView's own one-argument member, not a recursive call to this
            // extension.
            scrollToPosition(position)
        }
    }
}
/**
 * Each read of these properties makes a new Lazy, so the request manager is cached only while the
 * caller keeps that Lazy.
 */
val Fragment.getFragmentGlide: Lazy<RequestManager> get() = lazy { Glide.with(this) }
val FragmentActivity.getActivityGlide: Lazy<RequestManager> get() = lazy { Glide.with(this) }

fun TextView.setTextDrawables(
    left: Drawable? = null,
    top: Drawable? = null,
    right: Drawable? = null,
    bottom: Drawable? = null
) = setCompoundDrawables(left, top, right, bottom)

/**
 * Unlike setTextDrawables, this sets each drawable's bounds to its intrinsic size.
 */
fun TextView.setIntrinsicTextDrawables(
    left: Drawable? = null,
    top: Drawable? = null,
    right: Drawable? = null,
    bottom: Drawable? = null
) = setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom)
