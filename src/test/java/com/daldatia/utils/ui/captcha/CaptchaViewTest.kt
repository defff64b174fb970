/*
 * Checks the slider captcha's callbacks and its slider state. JUnit makes a new instance of this
 * class for each test, so the view and both recording lists start empty every time. Outcomes are
 * fed straight into onResult and onProgressChanged rather than through real drags.
 */
package com.daldatia.utils.ui.captcha

import android.widget.SeekBar
import com.app.hero.ui.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CaptchaViewTest {

    private val verified = mutableListOf<Long>()
    private val failed = mutableListOf<Int>()
    private val view = CaptchaView(RuntimeEnvironment.getApplication()).also {
        it.captchaCallback = object : CaptchaView.CaptchaCallback {
            override fun onVerified(time: Long) { verified.add(time) }
            override fun onFailed(failCount: Int) { failed.add(failCount) }
        }
    }
    private val seekBar = view.findViewById<SeekBar>(R.id.captcha_seek_bar)

    @Test
    fun failuresCountUpAndRestartAfterTheFifth() {
        // Six failures report the counts 1 to 5 and then 1 again, and the slider stays usable
        // afterwards.
        repeat(6) { view.onResult(false, 0) }

        assertEquals(listOf(1, 2, 3, 4, 5, 1), failed)
        assertTrue(seekBar.isEnabled)
    }

    @Test
    fun successReportsTheDragTimeAndLocksTheSlider() {
        seekBar.progress = 30
        view.onResult(true, 1200)

        assertEquals(listOf(1200L), verified)
        assertFalse(seekBar.isEnabled)
        // After a success the slider is disabled and its progress returns from 30 to 0.
        assertEquals(0, seekBar.progress)
    }

    @Test
    fun slidingMovesThePuzzlePiece() {
        view.onProgressChanged(seekBar, 25, true)

        assertEquals(25, view.findViewById<CaptchaImage>(R.id.captcha_image).captchaOffset)
    }
}
