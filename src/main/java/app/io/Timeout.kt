package app.io

/**
 * The time limit of a sink's operations; this base sets none, so an operation may wait as long as
 * it needs.
 */
open class Timeout
