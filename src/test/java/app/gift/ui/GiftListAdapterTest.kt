/*
 * Checks that GiftListAdapter gives each gift group one cell per gift plus one trailing cell, so a
 * two-gift group and an empty group make 4 items. It also checks that the empty group's trailing
 * cell shows the empty-bag text. One holder is bound to several positions in turn.
 */
package app.gift.ui

import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.model3.GiftGroup
import app.model3.GiftItem
import com.app.hero.ui.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GiftListAdapterTest {
    /**
     * The token is the name a cell shows, which the tvName check at position 1 relies on.
     * Positions 0 and 1 are Rose and Car, and position 2 is that group's trailing cell.
     */
    private fun gift(id: String, name: String) = GiftItem().apply { setHost(id); setToken(name) }

    @Test
    fun eachSectionTakesItsGiftsAndOneTrailingCellAndAnEmptyBagSaysSo() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val list = RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false) }
        val shop = GiftGroup().apply { index = 1; children.addAll(listOf(gift("1", "Rose"), gift("2", "Car"))) }
        // This group has no gifts, so its only cell is the trailing one at position 3.
        val bag = GiftGroup().apply { index = -3 }
        val adapter = GiftListAdapter(list, arrayListOf(shop, bag), activity, null)
        assertEquals(4, adapter.itemCount)

        val holder = adapter.onCreateViewHolder(list, 0)
        adapter.onBindViewHolder(holder, 1)
        assertEquals("Car", holder.itemView.findViewById<TextView>(R.id.tvName).text.toString())
        adapter.onBindViewHolder(holder, 3)
        assertEquals("背包空空哒～", holder.itemView.findViewById<TextView>(R.id.loadingInfoTxt).text.toString())
    }
}
