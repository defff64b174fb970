/*
 * Suspending predicate that accepts any string except the empty one.
 */
package com.app.hero.ui.page.live

internal class NonEmptyStringPredicate : suspend (String) -> Boolean {
    override suspend fun invoke(value: String): Boolean = value.isNotEmpty()
}
