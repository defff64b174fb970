/*
 * Subtracts right from left, so 180f and 45.5f give 134.5f.
 */
package com.app.hero.ui.page.live.singContent

internal class FloatDifferenceMapper {
    suspend operator fun invoke(left: Float, right: Float): Float = left - right
}
