/*
 * Adapter that shows lottery result gifts as rows with an icon and a label. Each row view is
 * inflated once, and its three child views are cached in the view's tag for reuse. Every bind
 * resizes the row: compact when more than one gift is listed, large when there is only one.
 * setItems only swaps the list, so callers must call notifyDataSetChanged for the view to refresh.
 */
package app.live.lottery

import android.annotation.SuppressLint
import android.graphics.Typeface
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.image.ImageLoader
import app.model2.Gift
import app.util2.AppUtils
import app.util2.DataCacheUtil
import com.app.hero.ui.R
import com.app.hero.ui.context.HeroApplication

class LotteryResultAdapter : BaseAdapter() {
    private var items: List<Gift>? = null

    @SuppressLint("InflateParams")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val newView: View
        val lotteryResultItemIcon: ImageView
        val lotteryResultItemName: TextView
        val lotteryResultItemNameBg: LinearLayout
        if (convertView == null) {
            // Inflated with the application context and no parent, so the root's layout_*
            // attributes are not applied.
            newView = LayoutInflater.from(HeroApplication.getInstance()).inflate(R.layout.live_room_lottery_result_item_layout, null)
            lotteryResultItemIcon = newView.findViewById(R.id.lottery_result_item_icon)
            lotteryResultItemName = newView.findViewById(R.id.lottery_result_item_name)
            lotteryResultItemNameBg = newView.findViewById(R.id.lottery_result_item_name_bg)
            // Keep this order in step with the indexed reads in the recycling branch.
            newView.tag = listOf<View>(lotteryResultItemIcon, lotteryResultItemName, lotteryResultItemNameBg)
        } else {
            newView = convertView
            // The tag holds the item's views in the order icon, name, name background
            val holder = convertView.tag as List<*>
            lotteryResultItemIcon = holder[0] as ImageView
            lotteryResultItemName = holder[1] as TextView
            lotteryResultItemNameBg = holder[2] as LinearLayout
        }
        val icon_params = lotteryResultItemIcon.layoutParams
        val bg_params = lotteryResultItemNameBg.layoutParams
        // E.g. three gifts give a 48 icon, a 28 label background and 10sp text; one gift gives
        // 102, 44 and 16sp.
        if ((items?.size ?: 0) > 1) {
            icon_params.height = AppUtils.getDimensionPixels(R.dimen.dimens_size_48)
            bg_params.height = AppUtils.getDimensionPixels(R.dimen.dimens_size_28)
            lotteryResultItemName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f)
            lotteryResultItemName.setTypeface(Typeface.DEFAULT, Typeface.NORMAL)
        } else {
            icon_params.height = AppUtils.getDimensionPixels(R.dimen.dimens_size_102)
            bg_params.height = AppUtils.getDimensionPixels(R.dimen.dimens_size_44)
            lotteryResultItemName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            lotteryResultItemName.setTypeface(Typeface.DEFAULT, Typeface.NORMAL)
        }
        // The same params objects were changed in place; assigning them back makes the views
        // request a new layout with the new heights.
        lotteryResultItemIcon.layoutParams = icon_params
        lotteryResultItemNameBg.layoutParams = bg_params
        // getView is only asked for positions below getCount, so items is non-null here whenever
        // there are rows.
        val data = items!![position]
        val iconUrl = data.iconUrl
        // An empty URL skips loading, so a recycled row keeps whatever image it showed before.
        if (iconUrl.isNotEmpty()) {
            val imagePath = DataCacheUtil.getAppImagePath(iconUrl)
            // Loads from the URL together with the local cache path DataCacheUtil gives for it.
            ImageLoader.loadWithPlaceholder(lotteryResultItemIcon, iconUrl, imagePath, -1)
        }
        val name = data.label
        lotteryResultItemName.text = name
        return newView
    }

    fun setItems(item: List<Gift>?) {
        this.items = item
    }

    override fun getCount(): Int {
        return items?.size ?: 0
    }

    /**
     * Throws if no list has been set.
     */
    override fun getItem(position: Int): Any {
        return items!![position]
    }

    /**
     * The id is the position, so ids shift when the list changes.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }
}
