/*
 * Shows a LevelUpAlertDialog once and checks that, after the activity is recreated, the fragment
 * manager holds exactly one such dialog still showing its text.
 */
package app.dialog2

import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.app.hero.ui.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LevelUpAlertDialogTest {

    @Test
    fun shownAlertKeepsItsTextAfterRotation() {
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        LevelUpAlertDialog(controller.get(), "Level 5", "").showOnce()
        // Pending transactions run now so the dialog is added before recreate saves the fragment
        // state.
        controller.get().supportFragmentManager.executePendingTransactions()

        controller.recreate()

        val alert = controller.get().supportFragmentManager.fragments.filterIsInstance<LevelUpAlertDialog>().single()
        assertEquals("Level 5", alert.requireView().findViewById<TextView>(R.id.lv_intro_txt).text.toString())
    }
}
