/*
 * A shared factory that returns a new, empty ArrayList on every call.
 */
package com.app.hero.ui.page.live.gift

internal object IntegerListFactory : () -> MutableList<Int> {
    override fun invoke(): MutableList<Int> = ArrayList()
}
