/*
 * Binds single ItemData rows through OnlineDeviceAdapter and checks what each row shows. bind
 * replaces the adapter's data with one item, creates a holder of view type 0 in a FrameLayout
 * parent, binds position 0 and returns the row view. The anonymous DeviceItemListener appends
 * every selected item to picked.
 */
package app.device.online

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import app.live.model.ItemData
import com.app.hero.ui.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class OnlineDeviceAdapterTest {
    private val context = RuntimeEnvironment.getApplication()
    private val picked = mutableListOf<ItemData>()
    private val adapter = OnlineDeviceAdapter(context, object : DeviceItemListener {
        override fun onItemSelected(item: ItemData) { picked += item }
    })

    private fun bind(item: ItemData): View {
        adapter.setData(arrayListOf(item))
        val holder = adapter.onCreateViewHolder(FrameLayout(context), 0)
        adapter.onBindViewHolder(holder, 0)
        return holder.itemView
    }

    @Test
    fun otherDevicesOfferOfflineAndTheTapReachesTheListener() {
        val other = ItemData().apply { title = "phone"; description = "Mine"; count = 4 }
        val row = bind(other)
        // The item's description goes to the row's title view and its title to the intro view.
        assertEquals("Mine", row.findViewById<TextView>(R.id.online_device_title_tv).text.toString())
        assertEquals("phone", row.findViewById<TextView>(R.id.online_device_intro_tv).text.toString())
        assertEquals(View.GONE, row.findViewById<View>(R.id.online_device_local_tv).visibility)
        row.findViewById<View>(R.id.online_device_offline_btn).performClick()
        // single fails unless exactly one item reached the listener, and assertSame requires the
        // very object that was bound.
        assertSame(other, picked.single())
    }

    @Test
    fun theSelectedDeviceShowsLocalWithoutOfflineButton() {
        val row = bind(ItemData().apply { isSelected = true })
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.online_device_local_tv).visibility)
        assertEquals(View.GONE, row.findViewById<View>(R.id.online_device_offline_btn).visibility)
    }
}
