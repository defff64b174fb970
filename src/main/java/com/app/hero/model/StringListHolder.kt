package com.app.hero.model

/**
 * Both the list and its elements may be null, so callers must check both.
 */
interface StringListHolder : NamedItem {
    val strings: List<String?>?
}
