package app.gift3

/**
 * Follows the scoring of one song: start records which song is scored, in which scoring mode and
 * from which sing time.
 */
class ScoreTracker {
    var songCode: String? = null
        private set
    var songId: String? = null
        private set
    var mode: Int = 0
        private set
    var startTime: Double = 0.0
        private set

    val isStarted: Boolean get() = songId != null

    fun start(songCode: String?, songId: String?, mode: Int, startTime: Double) {
        this.songCode = songCode
        this.songId = songId
        this.mode = mode
        this.startTime = startTime
    }
}
