/*
 * Mutable start and end offsets with clamping. Negative values become 0, and once end is nonzero,
 * a start or new end at or past it becomes end minus 1. For example, end 10 with setStart(12)
 * gives start 9.
 */
package app.util2

class TextRange {
    private var _start: Int = 0
    private var _end: Int = 0

    fun setEnd(value: Int) {
        var endValue = value
        if (endValue <= 0) {
            endValue = 0
            setStart(0)
        }
        _end = if (endValue >= this._end && this._end != 0) this._end - 1 else endValue
    }

    fun setStart(value: Int) {
        var startValue = value
        if (startValue <= 0) {
            startValue = 0
        }
        _start = if (startValue >= this._end && this._end != 0) this._end - 1 else startValue
    }

    fun getStart(): Int = _start

    fun getEnd(): Int = _end

    fun getLength(): Int = _end - _start
}
