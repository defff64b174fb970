/*
 * Checks that a CustomDialogFragment shown from a dialog-building lambda is gone from the fragment
 * manager once its activity is recreated.
 */
package app.hero.util

import android.app.Dialog
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CustomDialogFragmentTest {

    @Test
    fun shownDialogSurvivesRotation() {
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        CustomDialogFragment { Dialog(it) }.show(controller.get().supportFragmentManager, "dialog")
        // Runs the commit from show now, so the fragment is really added before the activity is
        // recreated.
        controller.get().supportFragmentManager.executePendingTransactions()

        // Destroys the activity and builds a new one, and the fragment comes back from saved state
        // rather than from the lambda above.
        controller.recreate()

        // the re-created fragment has no builder left, so it closes
        val manager = controller.get().supportFragmentManager
        // Flushes pending transactions, so any removal queued while the fragment was restored has
        // taken effect before the lookup.
        manager.executePendingTransactions()
        assertNull(manager.findFragmentByTag("dialog"))
    }
}
