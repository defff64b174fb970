/*
 * A contract exposing an integer level and count2, with no default behavior.
 */
package com.app.hero.model

interface Scored {
    val level: Int
    val count2: Int
}
