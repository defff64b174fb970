/*
 * Checks that DecorateViewState takes its decor type from its own headDress before the
 * UserDecorate's, while the decor data, absent there, comes from the decoration. It also checks
 * that a state given only a decorate reports no decoration.
 */
package app.hero.decorate

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class DecorateViewStateTest {

    @Test
    fun ownHeaddressFirstThenTheDecorationsFieldByField() {
        val decorate = UserDecorate(headDress = HeadDressDecor(decorType = 2, decorData = "d"))
        val fallback = DecorateViewState(headDress = HeadDressDecor(decorType = 1), decorate = decorate)
        assertEquals(1, fallback.decorType)
        assertEquals("d", fallback.decorData)
        assertFalse(DecorateViewState(decorate = decorate).hasDecoration())
        assertTrue(fallback.hasDecoration())
    }
}
