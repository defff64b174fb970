/*
 * Predicate that is true only for the NoSingContent case of sing content.
 */
package com.app.hero.ui.page.live

object ContentTypeFilter : (LiveSingContent) -> Boolean {
    override fun invoke(it: LiveSingContent): Boolean = it is LiveSingContent.NoSingContent
}
