package bean

/**
 * The settings a room owner saves for the room, as the live view model copies them into the
 * room info. Text fields are null when the owner left them unset.
 */
data class RoomSetting(
    val roomName: String? = null,
    val notice: String? = null,
    val locked: Boolean = false,
    val password: String? = null,
    val micEnabled: Boolean = false,
    val coverUrl: String? = null,
    val backgroundUrl: String? = null,
    val themeUrl: String? = null,
    val roomType: Int = 1,
    val theme: Int = 0,
    val chatEnabled: Boolean = true,
)
