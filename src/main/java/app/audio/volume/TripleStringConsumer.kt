/*
 * Function type taking three strings and returning nothing.
 */
package app.audio.volume

fun interface TripleStringConsumer:(String, String, String) -> Unit {

}
