/*
 * Checks that TextViewDrawableTarget's success and failure callbacks put a drawable on one
 * compound side of a TextView and size its bounds. The view field is rebuilt for each test, since
 * JUnit makes a new instance per method.
 */
package com.app.hero.ui.utils.glide

import android.graphics.drawable.ColorDrawable
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TextViewDrawableTargetTest {

    private val view = TextView(RuntimeEnvironment.getApplication())

    @Test
    fun loadedDrawableShowsOnItsSideAtTheGivenSize() {
        val target = TextViewDrawableTarget(view, TextViewDrawableTarget.Appear.Right, 24)
        val drawable = ColorDrawable()
        target.onResourceReady(drawable, null)
        val sides = view.compoundDrawables
        // compoundDrawables is ordered left, top, right, bottom, so index 2 is the Right side and
        // index 0 stays empty.
        assertSame(drawable, sides[2])
        assertNull(sides[0])
        assertEquals(24, drawable.bounds.width())
        assertEquals(24, drawable.bounds.height())
    }

    @Test
    fun failureDrawableTakesTheOtherSidesAway() {
        TextViewDrawableTarget(view, TextViewDrawableTarget.Appear.Left, 10)
            .onResourceReady(ColorDrawable(), null)
        val error = ColorDrawable()
        // The two-size form gives width 8 and height 4, while the single size above sets both. The
        // failure drawable replaces the Left drawable that was just set, rather than adding to it.
        TextViewDrawableTarget(view, TextViewDrawableTarget.Appear.Top, 8, 4).onLoadFailed(error)
        val sides = view.compoundDrawables
        assertNull(sides[0])
        assertSame(error, sides[1])
        assertEquals(8, error.bounds.width())
        assertEquals(4, error.bounds.height())
    }
}
