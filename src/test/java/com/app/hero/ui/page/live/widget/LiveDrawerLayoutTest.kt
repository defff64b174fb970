/*
 * Checks that locking the live drawer layout locks its end drawer closed, and that unlocking
 * returns the drawer to the unlocked mode.
 */
package com.app.hero.ui.page.live.widget

import androidx.appcompat.view.ContextThemeWrapper
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LiveDrawerLayoutTest {

    @Test
    fun lockingClosesTheEndDrawerAndUnlockingGoesBackToTheDefaultMode() {
        // The layout gets an AppCompat-themed context rather than the bare application.
        val context = ContextThemeWrapper(
            RuntimeEnvironment.getApplication(), androidx.appcompat.R.style.Theme_AppCompat_Light
        )
        val layout = LiveDrawerLayout(context)
        // Only the end drawer is asserted, because setLocked takes no gravity.
        layout.setLocked(true)
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, layout.getDrawerLockMode(GravityCompat.END))
        layout.setLocked(false)
        // undefined resolves to the unlocked default
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, layout.getDrawerLockMode(GravityCompat.END))
    }
}
