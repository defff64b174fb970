/*
 * Carries a user's title and the animation URL that uploadTitle downloads.
 */
package app.carconfig

data class Title(
    val userName: String,
    val userAvatar: String,
    val title: String,
    val titleAnimUrl: String,
)
