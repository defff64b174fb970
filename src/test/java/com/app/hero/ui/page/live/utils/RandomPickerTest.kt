package com.app.hero.ui.page.live.utils

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RandomPickerTest {

    @Test
    fun firstRuleThatFitsTheListSizeDecidesHowManyIdsArePicked() {
        val picker = RandomPicker()
        // a list of 3 is too long for the first rule (weight 2), so the second picks exactly 2
        picker.parseRules("2,1,1;10,1,2")
        val ids = picker.pickRandom(listOf(1L, 2L, 3L))!!.split(",").map { it.toLong() }
        assertEquals(2, ids.size)
        assertEquals(2, ids.toSet().size)
        assertEquals(true, listOf(1L, 2L, 3L).containsAll(ids))
    }

    @Test
    fun noFittingRuleOrNoRulesPickNothing() {
        val picker = RandomPicker()
        assertNull(picker.pickRandom(listOf(1L)))
        picker.parseRules("1,1,1")
        assertNull(picker.pickRandom(listOf(1L, 2L)))
        // a rule with a zero count picks nothing either
        picker.parseRules("0,1,-1")
        assertNull(picker.pickRandom(listOf(1L, 2L)))
    }
}
