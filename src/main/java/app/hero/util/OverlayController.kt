/*
 * Shows, hides and re-shows a banner carousel inflated from a ViewStub, driven by RoomADPointInfo.
 * The stub is inflated only once. Its parent and index are remembered so that, after the carousel
 * is removed, the same inflated view is added back at that spot. overlay is non-null exactly while
 * a carousel is attached.
 */
package app.hero.util

import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import androidx.constraintlayout.widget.ConstraintLayout
import com.app.hero.ui.context.BaseFragmentActivity
import com.app.hero.ui.page.live.RoomADPointInfo
import app.live.ad.AdItem
import app.live.ad.BannerCarousel
import app.live.ad.BannerInfo
import app.crypto.detachFromParent

class OverlayController(
    private val activity: BaseFragmentActivity,
    private val layout: ViewStub,
    private val onClose: () -> Unit,
) {
    private var overlay: BannerCarousel? = null
    private var inflatedView: View? = null
    private var stubParent: ViewGroup? = null
    private var stubIndex = -1

    fun updateOverlay(info: RoomADPointInfo?) {
        // Missing info or an empty picture list tears the carousel down. isVisible equal to false
        // slides it out, and a null isVisible counts as shown.
        if (info == null || info.picArray.isEmpty()) {
            overlay?.apply {
                reset()
                parentView.detachFromParent()
            }
            overlay = null
        } else if (info.isVisible == false) {
            overlay?.slideOut()
        } else if (overlay == null) {
            val view = inflatedView?.also { v -> stubParent?.addView(v, stubIndex) } ?: run {
                stubParent = layout.parent as? ViewGroup
                // Read before inflate, which puts the inflated view in the stub's place within the
                // parent.
                stubIndex = stubParent?.indexOfChild(layout) ?: -1
                layout.inflate()
            }
            inflatedView = view
            overlay = BannerCarousel(view as ConstraintLayout, activity, onClose).apply {
                bindInfo(buildOverlayInfo(info))
            }
        } else {
            // An existing carousel only slides in; the new info is not bound to it.
            overlay?.slideIn()
        }
    }

    private fun buildOverlayInfo(info: RoomADPointInfo) = with(info) {
        BannerInfo().apply {
            baseUrl = imgRoot
            intervalMs = interval
            items.addAll(
                picArray.map {
                    AdItem().apply {
                        imageUrl = it.path
                        linkUrl = it.order
                    }
                }
            )
        }
    }
}
