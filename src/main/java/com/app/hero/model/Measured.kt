package com.app.hero.model

/**
 * A plain contract pairing an integer rank with a float score.
 */
interface Measured {
    val rank: Int
    val score: Float
}
