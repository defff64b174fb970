package app.talent.home

import android.view.Gravity
import com.app.hero.ui.R

/** How a banner draws its page indicator and pictures. */
sealed class BannerStyle {
    abstract val indicatorWidthDp: Float
    abstract val indicatorHeightDp: Float
    abstract val selectedIndicatorRes: Int
    abstract val unselectedIndicatorRes: Int
    abstract val cornerRadius: Float
    /** Gravity of the indicator row: centred, or at the right edge. */
    abstract val alignment: Int

    /** The square's banners: small dots at the right, square pictures. */
    object DefaultBannerStyle : BannerStyle() {
        override val indicatorWidthDp = 6f
        override val indicatorHeightDp = 6f
        override val selectedIndicatorRes = R.drawable.ktv_page_point_select_bg
        override val unselectedIndicatorRes = R.drawable.ktv_page_point_unselect_bg
        override val cornerRadius = 0f
        override val alignment = Gravity.RIGHT
    }

    /** The room list's banners: centred dots, rounded pictures. */
    object Room : BannerStyle() {
        override val indicatorWidthDp = 6f
        override val indicatorHeightDp = 6f
        override val selectedIndicatorRes = R.drawable.ktv_room_ad_point_curr
        override val unselectedIndicatorRes = R.drawable.ktv_room_ad_point_def
        override val cornerRadius = 8f
        override val alignment = Gravity.CENTER_HORIZONTAL
    }
}
