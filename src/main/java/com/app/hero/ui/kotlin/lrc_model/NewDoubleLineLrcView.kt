/*
 * Shows karaoke lyrics on two stacked rows that take turns: the row being sung gets a highlight
 * ratio from playback progress, while the other row holds the following sentence. setLyricParser
 * builds the rows, updateLyric is then driven with playback times, and restartLyric clears both
 * rows before one fresh update.
 */
package com.app.hero.ui.kotlin.lrc_model

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import app.highlight.GradientHighlightTextView
import app.karaoke.player.LyricTextParser
import app.karaoke.player.LyricSentence
import app.util2.AppLog
import app.util2.runOnUiThread

class NewDoubleLineLrcView(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {

    /**
     * The size in sp is read only when the rows are created, so a font passed later does not
     * resize existing rows.
     */
    private var fontSize: Int = 24
    private var lyricParser: LyricTextParser? = null
    private var upLine: LyricSentence? = null
    private var downLine: LyricSentence? = null
    private var upLineView: GradientHighlightTextView? = null
    private var downLineView: GradientHighlightTextView? = null
    private var currentTime: Long = 0

    /**
     * Creates each row at most once, so repeated calls add no extra children. Height 0 with weight
     * 1 gives each row half the height; the top row aligns to the start and the bottom row to the
     * end.
     */
    private fun ensureTextViews() {
        if (upLineView == null) {
            upLineView = GradientHighlightTextView(context)
            upLineView!!.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize.toFloat())
            val upParams = LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    0, 1f)
            upParams.gravity = Gravity.START
            upLineView!!.setTextColor(Color.WHITE)
            upLineView!!.setShadowLayer(3f, 0.1f, 0.1f, Color.BLACK)
            upLineView!!.isSingleLine = true
            upLineView!!.layoutParams = upParams
            addView(upLineView)
        }

        if (downLineView == null) {
            downLineView = GradientHighlightTextView(context)
            downLineView!!.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize.toFloat())
            val downParams = LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    0, 1f)
            downParams.gravity = Gravity.END
            downLineView!!.setTextColor(Color.WHITE)
            downLineView!!.setShadowLayer(3f, 0.1f, 0.1f, Color.BLACK)
            downLineView!!.isSingleLine = true
            downLineView!!.layoutParams = downParams
            addView(downLineView)
        }
    }

    fun setLyricParser(lyricParser: LyricTextParser, font: Int) {
        fontSize = font
        this.lyricParser = lyricParser
        runOnUiThread {
            ensureTextViews()
        }
    }

    fun updateLyric(time: Long) {
        // Time 0 drops both sentences and blanks both rows before the runOnUiThread block, so the
        // lookup inside it seeds a fresh pair.
        if (time == 0L) {
            upLine = null
            downLine = null
            upLineView?.text = ""
            downLineView?.text = ""
        }

        runOnUiThread {
            ensureTextViews()
            val current = time
            currentTime = time
            lyricParser?.let { parser ->
                val newLine = parser.getLinesAround(currentTime)
                // Only the first two entries of the lookup result are read, and a null result
                // changes nothing.
                if (newLine != null) {
                    if (upLine == null && downLine == null) {
                        upLine = newLine[0]
                        downLine = newLine[1]
                        AppLog.logKlog("upLine    ${upLine?.text}    downLine    ${downLine?.text}")
                    }
                    if (upLine != null && downLine != null) {
                        // The top row is active while the parser's first sentence starts with
                        // upLine and the time has not passed that sentence's end; otherwise the
                        // bottom row is active.
                        if (newLine[0].startTime == upLine!!.startTime && time <= newLine[0].endTime) {
                            if (upLineView?.text != upLine?.text) {
                                upLineView?.text = upLine?.text
                            }
                            // highlight progress of the current line, finishing 200 ms early
                            val perSecond = ((current.toFloat() - upLine!!.startTime) / (upLine!!.duration - 200))
                            // Example: start 10000, duration 2200 and time 11000 give 1000 / 2000
                            // = 0.5. A ratio outside (0, 1] leaves both rows cleared, and so does
                            // a 200 ms duration, whose float division gives infinity or NaN.
                            clearHighlight(upLineView)
                            clearHighlight(downLineView)
                            if (perSecond > 0 && perSecond <= 1) {
                                setHighlightRatio(upLineView, perSecond)
                            }
                            if (newLine[1] != upLine) {
                                downLine = newLine[1]
                                if (downLineView?.text != downLine?.text) {
                                    downLineView?.text = downLine?.text
                                }
                            }
                        } else {
                            if (downLineView?.text != downLine?.text) {
                                downLineView?.text = downLine?.text
                            }
                            val perSecond = ((current.toFloat() - downLine!!.startTime) / (downLine!!.duration - 200))
                            clearHighlight(upLineView)
                            clearHighlight(downLineView)
                            if (perSecond > 0 && perSecond <= 1) {
                                setHighlightRatio(downLineView, perSecond)
                            }
                            // While the bottom row plays, the top row takes the next sentence;
                            // once the time reaches it, the first branch matches again and the
                            // rows alternate.
                            if (newLine[1] != downLine) {
                                upLine = newLine[1]
                                if (upLineView?.text != upLine?.text) {
                                    upLineView?.text = upLine?.text
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private fun setHighlightRatio(highlightText: GradientHighlightTextView?, progress: Float) {
        highlightText?.highlightRatio = progress
    }

    private fun clearHighlight(highlightText: GradientHighlightTextView?) {
        highlightText?.highlightRatio = 0f
    }

    /**
     * updateLyric runs after the reset, so it reseeds both rows from the sentences around the
     * given time.
     */
    fun restartLyric(time: Long) {
        runOnUiThread {
            upLine = null
            downLine = null
            upLineView?.text = ""
            downLineView?.text = ""
            updateLyric(time)
        }
    }
}
