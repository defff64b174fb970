/*
 * Lists page transition kinds; only Slide carries a value, a mutable float offset.
 */
package app.hero.util

sealed interface PageTransition {

    object Fade : PageTransition
    object Flip : PageTransition
    object Scale : PageTransition
    object Zoom : PageTransition
    object Cube : PageTransition
    data class Slide(var offset: Float) : PageTransition

}
