package app.data.model

/**
 * A family's promotion state as the server reports it: durations are in seconds. version 1 means a
 * promotion countdown runs; status 1 with lastUpdateTime above 0 means extra promotion time can be
 * claimed.
 */
class SessionState {
    var version: Int = 0
    var totalDuration: Long = 0
    var lastUpdateTime: Long = 0
    var token: String? = null
    var status: Int = 0
    var message: String? = null
    var retryCount: Int = 0
}
