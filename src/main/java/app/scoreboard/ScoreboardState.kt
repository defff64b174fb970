/*
 * Lifecycle states of the scoreboard; Closed blocks visibility changes and refreshes.
 */
package app.scoreboard

enum class ScoreboardState {
    Opened,
    Shown,
    Hidden,
    Closed
}
