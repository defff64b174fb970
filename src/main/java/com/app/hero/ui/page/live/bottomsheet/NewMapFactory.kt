/*
 * Creates a new empty, insertion-ordered map from string keys to flags.
 */
package com.app.hero.ui.page.live.bottomsheet

internal object NewMapFactory : () -> MutableMap<String, Boolean> {
    override fun invoke(): MutableMap<String, Boolean> = LinkedHashMap()
}
