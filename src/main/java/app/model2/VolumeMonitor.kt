package app.model2

import app.util2.AppLog
import java.io.Serializable

class VolumeMonitor : Serializable {


    var quietCount = 0
    var loudCount = 0

    var lastPos: Double = 0.0
    var sumDb: Double = 0.0
    var sampleCount: Int = 0

    var loudThreshold = 40.0
    var minGap: Double = 10.0

    private val intervals = ArrayList<Interval>()


    /**
     * Averages samples since the last flush; an empty window counts neither loud nor quiet, and
     * the sums are always reset.
     */
    private fun flushSample() {
        if (sampleCount > 0) {
            val avg = sumDb / sampleCount.toDouble()
            AppLog.logChunked("音量","db:$avg")
            if (avg > loudThreshold) {
                loudCount += 1
            } else {
                quietCount += 1
            }
        }
        sumDb = 0.0
        sampleCount = 0
    }

    @Synchronized
    fun addSample(db: Double, currTime: Double) {
        var isSkip = false
        for (interval in intervals) {
            // currTime is in seconds, interval bounds in milliseconds; both bounds are exclusive.
            if (currTime * 1000 > interval.start && currTime * 1000 < interval.end) {
                isSkip = true
                break
            }
        }
        if (!isSkip) {
            sumDb += db
            sampleCount += 1
        }
    }


    @Synchronized
    fun updatePosition(pos: Double): Boolean {

        // Seeking back or staying put rebases lastPos, so the gap restarts.
        if (pos <= lastPos) {
            lastPos = pos
        }
        val diff = pos - lastPos
        // E.g. lastPos 20, minGap 10: flushes at 30 or later.
        return if (pos > 0 && diff >= minGap) {
            lastPos = pos
            flushSample()
            true
        } else {
            false
        }

    }


    /**
     * lastPos, loudThreshold and minGap are left unchanged.
     */
    fun reset() {
        this.quietCount = 0
        this.loudCount = 0
        this.sumDb = 0.0
        this.sampleCount = 0
        this.intervals.clear()
    }


    fun addInterval(time: Interval) {
        this.intervals.add(time)
    }

    class Interval(var start: Int = 0, var end: Int = 0) : Serializable

}
