package com.app.hero.model

/**
 * A kind of 3 makes safeId return "-1" instead of name.
 */
interface RankedItem {

    val kind: Int

    val name: String

    val ratio: Float
}
