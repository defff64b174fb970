/*
 * Builds an AppTaskGuideMiniBar with no attribute set and checks that it starts GONE with
 * getViewHeight 0, and that applyTheme turns the taskTitleView text white.
 */
package com.app.hero.ui.guideInfo

import android.view.View
import android.widget.TextView
import com.app.hero.ui.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppTaskGuideMiniBarTest {

    @Test
    fun barStartsHiddenWithNoHeightAndThemeTurnsTextWhite() {
        val bar = AppTaskGuideMiniBar(RuntimeEnvironment.getApplication(), null)
        assertEquals(View.GONE, bar.visibility)
        assertEquals(0, bar.getViewHeight())
        bar.applyTheme()
        // The !! makes a missing taskTitleView fail the test at once.
        val title = bar.findViewById<TextView>(R.id.taskTitleView)!!
        assertEquals(android.graphics.Color.WHITE, title.currentTextColor)
    }
}
