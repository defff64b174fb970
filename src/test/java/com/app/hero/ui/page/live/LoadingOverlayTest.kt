/*
 * Checks that LoadingOverlay shows its text in a dialog that cannot be cancelled when modal, that
 * dismiss closes the dialog, and that empty text hides the label. ShadowDialog.getLatestDialog
 * returns the dialog the overlay opened.
 */
package com.app.hero.ui.page.live

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.app.hero.ui.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class LoadingOverlayTest {

    /**
     * JUnit creates a new test object for each test method, so each test gets its own set-up
     * AppCompatActivity to host the dialog.
     */
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    @Test
    fun modalShowsANonCancelableDialogWithTheTextUntilDismissed() {
        val overlay = LoadingOverlay(activity)
        overlay.show("wait", modal = true)

        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertFalse(shadowOf(dialog).isCancelable)
        assertEquals("wait", dialog.findViewById<TextView>(R.id.loading_text).text.toString())

        overlay.dismiss()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun emptyTextHidesTheLabel() {
        // With "" as the text, the label is GONE and takes no space, rather than showing as an
        // empty line.
        LoadingOverlay(activity).show("", modal = true)
        val label = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.loading_text)
        assertEquals(View.GONE, label.visibility)
    }

    /**
     * Returns the ShadowDialog type, so the test can read isCancelable through the shadow.
     */
    private fun shadowOf(dialog: android.app.Dialog): ShadowDialog = org.robolectric.Shadows.shadowOf(dialog)
}
