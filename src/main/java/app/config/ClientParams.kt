package app.config

/**
 * Client values that requests send with every query: the platform type ("platform"), the
 * channel id ("channel_id") and the client version ("version" / "client_version").
 */
interface ClientParams {

    /** Platform type; 2 is Android. */
    val platform: Int

    /** Channel id of this build. */
    val channelId: Int

    /** Client version name. */
    val clientVersion: String

    /** The values of this install: the app sets channel and version at start. */
    companion object : ClientParams {
        override val platform: Int = 2
        override var channelId: Int = 109155
        override var clientVersion: String = "1.0"
    }
}
