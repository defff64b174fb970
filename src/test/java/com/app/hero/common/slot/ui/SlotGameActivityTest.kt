/*
 * Starts SlotGameActivity through its full lifecycle and checks that a SlotMachineFragment fills
 * the fragment container. It then clicks the close button and expects the activity to be
 * finishing.
 */
package com.app.hero.common.slot.ui

import android.view.View
import app.slot.SlotMachineFragment
import com.app.hero.ui.R
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SlotGameActivityTest {

    @Test
    fun hostsTheSlotMachineAndCloseFinishes() {
        val activity = Robolectric.buildActivity(SlotGameActivity::class.java).setup().get()
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.fragment_container) is SlotMachineFragment)

        activity.findViewById<View>(R.id.close_button).performClick()
        assertTrue(activity.isFinishing)
    }
}
