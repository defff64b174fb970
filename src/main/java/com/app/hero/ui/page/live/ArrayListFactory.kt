/*
 * Supplies a fresh, empty mutable string list on each call.
 */
package com.app.hero.ui.page.live

object ArrayListFactory : () -> MutableList<String> {
    override fun invoke(): MutableList<String> {
        return mutableListOf()
    }
}
