/*
 * Checks three things about LiveLyricView: whether it has an active lyric, how font scale sets its
 * height, and how its child is laid out inside the padding. JUnit builds a fresh test instance per
 * test, so each test gets a new view with MATCH_PARENT width and zero height.
 */
package com.app.hero.ui.page.live.utils

import android.view.View
import android.view.ViewGroup
import app.karaoke.player.LyricSentence
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LiveLyricViewTest {

    private val context = RuntimeEnvironment.getApplication()
    private val view = LiveLyricView(context).apply {
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0)
    }

    private fun line(start: Long, end: Long) = LyricSentence().apply { startTime = start; endTime = end }

    @Test
    fun lyricsAreActiveOnlyForSungTypesWithLines() {
        // Types 4 and 3, each with one line, stay inactive; type 0 with two lines is active.
        view.setLyrics(4, listOf(line(0, 1000)))
        assertFalse(view.hasActiveLyric())
        view.setLyrics(3, listOf(line(0, 1000)))
        assertFalse(view.hasActiveLyric())

        view.setLyrics(0, listOf(line(0, 1000), line(1000, 2000)))
        assertTrue(view.hasActiveLyric())
    }

    @Test
    fun fontScaleGrowsTheThreeRowStripInDp() {
        val density = context.resources.displayMetrics.density
        // Scale 2 sets the height to 150 dp, converted to pixels with the display density and
        // rounded.
        view.setFontScale(2f)

        assertEquals(2f, view.getFontScale())
        assertEquals(Math.round(150 * density), view.layoutParams.height)
    }

    @Test
    fun theListIsLaidOutInsideThePadding() {
        view.setPadding(10, 20, 30, 40)
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 300, 200)

        val list = view.getChildAt(0)
        // A 300 × 200 view with padding 10, 20, 30, 40 gives left 10, top 20, right 300 − 30 = 270
        // and bottom 200 − 40 = 160.
        assertEquals(listOf(10, 20, 270, 160), listOf(list.left, list.top, list.right, list.bottom))
    }
}
