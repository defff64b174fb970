/*
 * Builds an AvatarRecyclerView under the Live theme and checks that its default style adds one
 * item decoration. It also checks that each setAvatars call replaces the adapter's items rather
 * than appending to them: the count drops from 3 to 1.
 */
package com.app.hero.ui.live.list

import android.view.ContextThemeWrapper
import org.robolectric.RuntimeEnvironment
import com.app.hero.ui.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AvatarRecyclerViewTest {

    private val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Live_Theme)

    @Test
    fun defaultStyleOverlapsAvatarsAndTheListFollowsSetAvatars() {
        val view = AvatarRecyclerView(context)
        assertEquals(1, view.itemDecorationCount)

        view.setAvatars(listOf("a", "b", "c"))
        assertEquals(3, view.adapter!!.itemCount)
        view.setAvatars(listOf("d"))
        assertEquals(1, view.adapter!!.itemCount)
    }
}
