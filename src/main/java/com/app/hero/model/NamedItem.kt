/*
 * Sealed interface exposing a name; implementations must sit in this module and package.
 */
package com.app.hero.model

sealed interface NamedItem {

    val name: String
}
