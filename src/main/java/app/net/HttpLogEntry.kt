/*
 * Holds one logged row; startTime is never assigned, so duration always equals endTime.
 */
package app.net

class HttpLogEntry {
    var rowId: Int = 0
    var url: String = ""
    var code: Int = 0
    private var startTime = 0.0
    var endTime = 0.0

    val duration: Double
        get() = this.endTime - this.startTime
}
