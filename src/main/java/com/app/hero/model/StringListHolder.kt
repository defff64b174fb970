/*
 * Sealed NamedItem whose name is its id and whose strings are its images.
 */
package com.app.hero.model

sealed interface StringListHolder : NamedItem {
    val id: String
    val images: List<String>

    override val name: String get() = id

    val strings: List<String?>? get() = images
}
