/*
 * Checks RelationNicklistAdapter's single selection. No row is selected at first, shown as -1. A
 * tap selects the tapped row and drops any earlier choice, and a selected row's checkbox shows as
 * selected once bound. A second tap on the selected row clears the choice back to -1.
 */
package app.hero.adapter

import android.app.Activity
import android.widget.FrameLayout
import app.emoji.bean.NickItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RelationNicklistAdapterTest {

    private fun nick(name: String) = NickItem().apply { this.name = name }

    @Test
    fun tappingARowSelectsOnlyItAndTappingAgainClearsIt() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val adapter = RelationNicklistAdapter(activity)
        adapter.setItems(arrayListOf(nick("a"), nick("b"), nick("c")))
        val parent = FrameLayout(activity)
        // Each row gets its own holder, bound once to its position, so the taps below hit distinct
        // rows.
        val holders = (0 until 3).map { position ->
            (adapter.onCreateViewHolder(parent, 0) as RelationCellViewHolder).also {
                adapter.onBindViewHolder(it, position)
            }
        }
        assertEquals("b", holders[1].nameText!!.text.toString())
        assertEquals(-1, adapter.selectedIndex)

        holders[0].itemView.performClick()
        holders[2].itemView.performClick()
        assertEquals(2, adapter.selectedIndex)
        // The holder is bound again so that its checkbox reflects the selection the taps made.
        adapter.onBindViewHolder(holders[2], 2)
        assertTrue(holders[2].checkbox!!.isSelected)

        holders[2].itemView.performClick()
        assertEquals(-1, adapter.selectedIndex)
    }
}
