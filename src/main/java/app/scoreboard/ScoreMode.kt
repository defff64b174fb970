package app.scoreboard

/**
 * When the scoreboard counts gifts: always, or only for users on the mic. The ordinal travels in
 * the room message ("d"), so the order is fixed; an unknown ordinal falls back to Always.
 */
enum class ScoreMode {
    Always,
    MicOn
}
