/*
 * Serves a fixed list of prebuilt ImageViews to a ViewPager, one page per list position. A view is
 * attached to the container when the pager instantiates its position and removed again when that
 * position is destroyed.
 */
package app.live.ad

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

class BannerPagerAdapter(
    private val viewList: ArrayList<ImageView>,
    private val viewPager: ViewPager
) : PagerAdapter() {
    override fun getCount(): Int {
        return viewList.size
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        // Each page key is the view itself, so a plain equality check is enough.
        return view == obj
    }

    override fun destroyItem(container: ViewGroup, pos: Int, obj: Any) {
        container.removeView(viewList[pos])
    }

    override fun instantiateItem(container: ViewGroup, pos: Int): Any {
        val view: View = viewList.get(pos)
        container.addView(view)
        return view
    }
}
