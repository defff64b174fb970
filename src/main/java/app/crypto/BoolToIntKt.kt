package app.crypto

/**
 * 1 for true, 0 for false.
 */
fun boolToInt(value: Boolean): Int = if (value) 1 else 0
