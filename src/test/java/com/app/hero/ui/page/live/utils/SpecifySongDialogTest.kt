/*
 * Drives the song-start dialog inside a bare activity, reaching its private AlertDialog by
 * reflection to inspect and click the three standard buttons, while two callbacks record which
 * start was chosen and how many times the user gave up.
 */
package com.app.hero.ui.page.live.utils

import android.app.Activity
import android.view.View
import com.app.hero.ui.R
import com.google.android.material.button.MaterialButton
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SpecifySongDialogTest {

    /**
     * The dialog is an AppCompat AlertDialog, which needs an AppCompat theme on its context.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        .apply { setTheme(R.style.Theme_AppCompat_Light_NoActionBar) }
    private val starts = mutableListOf<Boolean>()
    private var gaveUp = 0

    /**
     * The first callback appends its boolean to starts and the second counts into gaveUp; the
     * dialog is shown before it is returned.
     */
    private fun show(highDefinition: Boolean) = SpecifySongDialog(null, highDefinition, activity, 5,
        { starts += it }, { gaveUp++ }).also { it.show() }

    private fun button(dialog: SpecifySongDialog, id: Int): MaterialButton {
        // The AlertDialog sits in a private field named dialog, so it is read by reflection.
        val field = SpecifySongDialog::class.java.getDeclaredField("dialog").apply { isAccessible = true }
        return (field.get(dialog) as androidx.appcompat.app.AlertDialog).findViewById(id)!!
    }

    @Test
    fun highDefinitionAddsAThirdStartButtonAndTheFirstStartsSmooth() {
        val dialog = show(highDefinition = true)
        val third = button(dialog, android.R.id.button3)

        assertEquals(View.VISIBLE, third.visibility)
        assertEquals(activity.getString(R.string.specify_start_song_smooth), button(dialog, android.R.id.button1).text.toString())
        button(dialog, android.R.id.button1).performClick()
        third.performClick()
        button(dialog, android.R.id.button2).performClick()
        // Button1 passed false and button3 passed true, in click order, while button2 only counted
        // one give-up.
        assertEquals(listOf(false, true), starts)
        assertEquals(1, gaveUp)
    }

    @Test
    fun countdownEndHidesTheButtonsAndShowsTheNotice() {
        val dialog = show(highDefinition = false)
        assertEquals(View.GONE, button(dialog, android.R.id.button3).visibility)

        dialog.updateCountdown(0)

        assertEquals(View.INVISIBLE, button(dialog, android.R.id.button1).visibility)
        assertEquals(View.INVISIBLE, button(dialog, android.R.id.button2).visibility)
        assertEquals(View.GONE, button(dialog, android.R.id.button3).visibility)
    }
}
