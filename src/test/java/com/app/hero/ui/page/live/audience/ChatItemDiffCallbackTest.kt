/*
 * Checks how RoomUser exposes its fields under the list's generic names, and how
 * ChatItemDiffCallback compares a RoomUser with the IncompleteLiveUser that wraps it.
 */
package com.app.hero.ui.page.live.audience

import com.app.hero.ui.page.live.utils.IncompleteLiveUser
import com.app.hero.ui.page.live.utils.RoomUser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ChatItemDiffCallbackTest {

    /**
     * Each field gets a distinct value, so every mapped getter can be traced back to exactly one
     * source field.
     */
    private val user = RoomUser(uid = 5, userName = "a", carUrl = "car.png", carName = "Car", carId = "c1",
        drivingCarId = "d1", stageBgAnimId = 3, hostMicStageBgAnimId = 4)

    @Test
    fun roomUserIsReadUnderTheListNames() {
        // The numeric uid 5 is read back as the string "5".
        assertEquals("5", user.userId)
        assertEquals("car.png", user.subtitle)
        assertEquals("Car", user.hint)
        assertEquals("c1", user.label)
        assertEquals("d1", user.title3)
        assertEquals(3, user.firstCount)
        assertEquals(4, user.secondCount)
        // Only incomplete users are reported as shown, so that their details get fetched.
        assertFalse(user.isEnabled)
        assertTrue(IncompleteLiveUser(user).isEnabled)
    }

    @Test
    fun aUserWhoseDetailsArriveKeepsItsRowButIsRebound() {
        val incomplete = IncompleteLiveUser(user)
        // copy changes only userName, so uid 5 and every other field stay the same.
        val renamed = user.copy(userName = "b")

        // areItemsTheSame matches the wrapper to the plain user it wraps; because
        // areContentsTheSame is false, the list rebinds that row in place.
        assertTrue(ChatItemDiffCallback.areItemsTheSame(incomplete, user))
        assertFalse(ChatItemDiffCallback.areContentsTheSame(incomplete, user))
        // RoomUsers are equal by id, so a rename alone is not a change of contents.
        assertTrue(ChatItemDiffCallback.areContentsTheSame(user, renamed))
    }
}
