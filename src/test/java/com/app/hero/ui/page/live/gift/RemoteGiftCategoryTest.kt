/*
 * Checks how Gson maps the server's keys onto RemoteGiftCategory: e1 to title, e3 to index, and
 * the "|"-separated e2 to ids.
 */
package com.app.hero.ui.page.live.gift

import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RemoteGiftCategoryTest {

    @Test
    fun readsServerKeysAndKeepsOnlyNumericIds() {
        val category = Gson().fromJson("""{"e1":"Hot","e2":"3||x|7","e3":2}""", RemoteGiftCategory::class.java)

        assertEquals("Hot", category.title)
        assertEquals(2, category.index)
        // "3||x|7" gives [3, 7]: the empty piece and "x" are dropped. A default instance has an
        // empty id list.
        assertEquals(listOf(3, 7), category.ids)
        assertEquals(emptyList<Int>(), RemoteGiftCategory().ids)
    }
}
