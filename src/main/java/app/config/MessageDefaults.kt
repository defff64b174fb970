package app.config

/**
 * Client values that requests send with every query: the platform type ("platform"), the
 * channel id ("channel_id") and the client version ("version" / "client_version").
 */
interface MessageDefaults {

    /** Platform type; 2 is Android. */
    val defaultLimit: Int

    /** Channel id of this build. */
    val defaultCode: Int

    /** Client version name. */
    val defaultLabel: String

    /** The values of this install: the app sets channel and version at start. */
    companion object : MessageDefaults {
        override val defaultLimit: Int = 2
        override var defaultCode: Int = 109155
        override var defaultLabel: String = "1.0"
    }
}
