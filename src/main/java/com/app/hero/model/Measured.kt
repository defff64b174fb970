package com.app.hero.model

/**
 * A plain contract pairing an integer rank with a float ratio.
 */
interface Measured {
    val rank: Int
    val ratio: Float
}
