package app.binding

import com.app.hero.model.ApiResponse

/**
 * The server's reply to a room log report. A non-empty [text] is shown in the room's chat:
 * [kind] 1 posts it on this screen only, any other kind sends it as a room message.
 */
data class RoomResponse(
    val text: String? = null,
    val kind: Int = 0,
) : ApiResponse() {
    /** Code and message, for the log. */
    val summary: String get() = "code=$code message=$message text=$text kind=$kind"
}
