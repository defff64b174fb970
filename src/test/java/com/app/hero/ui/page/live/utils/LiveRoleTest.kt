/*
 * Checks LiveRole's membership test, the colour Owner and Manager share, and Manager's title
 * string. It also checks that each ConnectRole predicate tried here holds for its own role and
 * fails for the other role tried.
 */
package com.app.hero.ui.page.live.utils

import com.app.hero.ui.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LiveRoleTest {

    @Test
    fun onlyOwnerAndManagerAreNotMembersAndShareTheirColour() {
        // Member passes the membership test; Owner and Manager do not.
        assertFalse(LiveRole.Member.isNotMember())
        assertTrue(LiveRole.Owner.isNotMember())
        assertTrue(LiveRole.Manager.isNotMember())
        assertEquals(LiveRole.Owner.keyColor, LiveRole.Manager.keyColor)
        assertEquals(R.string.manager2, LiveRole.Manager.title)
        // title is a string resource id, which resolves to "Manager" here.
        assertEquals("Manager", RuntimeEnvironment.getApplication().getString(LiveRole.Manager.title))
    }

    @Test
    fun connectRoleChecksAreTrueForTheirOwnRoleOnly() {
        // Initiator fails isRequester, and Requester fails isParticipator.
        assertTrue(ConnectRole.Initiator.isInitiator())
        assertFalse(ConnectRole.Initiator.isRequester())
        assertTrue(ConnectRole.Requester.isRequester())
        assertFalse(ConnectRole.Requester.isParticipator())
    }
}
