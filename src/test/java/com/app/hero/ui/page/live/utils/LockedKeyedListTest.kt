/*
 * Checks LockedKeyedList with each string keyed by its first character, filled through
 * replaceAllWith.
 */
package com.app.hero.ui.page.live.utils

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LockedKeyedListTest {

    private fun list(vararg names: String) =
        LockedKeyedList<Char, String>(key = { it.first() }).apply { replaceAllWith(names.toList()) }

    @Test
    fun putByKeyReplacesAndMovesTheItemToTheEnd() {
        val l = list("apple", "berry", "cherry")
        // Key 'a' already exists, so apple is replaced by avocado, which moves to the end while
        // the other items keep their order.
        l.putByKey('a', "avocado")
        assertEquals(listOf("berry", "cherry", "avocado"), l.toList())
        assertEquals("cherry", l.findByKey('c'))
    }

    @Test
    fun moveKeyTakesOnlyAnIndexInsideTheList() {
        val l = list("apple", "berry", "cherry")
        // moveKey returns the moved item; index 2 is the last place in a list of three.
        assertEquals("apple", l.moveKey('a', 2))
        assertEquals(listOf("berry", "cherry", "apple"), l.toList())
        // Index 3 is past the end, so moveKey returns null and the list is unchanged.
        assertNull(l.moveKey('a', 3))
        assertEquals(listOf("berry", "cherry", "apple"), l.toList())
    }

    @Test
    fun insertAtRefusesAKnownKeyAndRemoveWhereTellsWhetherItRemoved() {
        val l = list("apple", "berry")
        // 'a' is already present, so insertAt returns null and adds nothing; a new key is inserted
        // and returns Unit.
        assertNull(l.insertAt('a', "apricot", 0))
        assertEquals(Unit, l.insertAt('c', "cherry", 1))
        assertEquals(listOf("apple", "cherry", "berry"), l.toList())
        // removeWhere returns whether anything matched, and removeByKey returns the removed item.
        assertTrue(l.removeWhere { it.startsWith("b") })
        assertFalse(l.removeWhere { it.startsWith("z") })
        assertEquals("cherry", l.removeByKey('c'))
        assertEquals(listOf("apple"), l.toList())
    }
}
