/*
 * Shows karaoke lyrics as a vertical list that follows playback. setLyrics wraps each
 * LyricSentence in a LyricLineModel that carries the next line's start time, then hands the models
 * to LyricAdapter. updateProgress maps a playback time in seconds to the current line, scrolls so
 * the line before it sits at the top, and writes a 0..1 progress into those shared models. Rows
 * redraw by simply invalidating, because each LyricLineView keeps a reference to its model and
 * reads progress when drawing. The lyric type picks the mode: 3 shows plain placeholder text, 2
 * and 5 light whole lines, and 0, 1 and 6 tint per character.
 */
package com.app.hero.ui.page.live.utils

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.Typeface
import android.os.Build
import android.text.TextPaint
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.ViewCompat
import androidx.core.view.updateLayoutParams
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

import app.audio.volume.FontScaleListener
import app.crypto.MutablePair
import app.flow3.dpToPx
import app.flow3.spToPx
import app.hero.util.scrollToPosition
import app.karaoke.player.LyricSentence
import app.paging2.PlaceholderViewHolder

/**
 * A ViewGroup whose single child is the internal RecyclerView; its own height follows the font
 * scale.
 */
class LiveLyricView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ViewGroup(context, attrs, defStyleAttr), FontScaleListener {

    /**
     * The only child; attached in init, measured with this view's specs and laid out at the
     * top-left of the padded area.
     */
    private val recyclerView: RecyclerView

    /**
     * Last scale passed to setFontScale; copied into each new adapter.
     */
    private var fontScale = 1f

    init {
        recyclerView = RecyclerView(context).apply {
            id = ViewCompat.generateViewId()
            descendantFocusability = FOCUS_BEFORE_DESCENDANTS
            layoutManager = LyricLayoutManager(context)
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
        // Attached directly instead of through addView, so onViewAdded, which rejects every other
        // child, does not stop it.
        attachViewToParent(recyclerView, 0, recyclerView.layoutParams)
    }

    private var adapter: LyricAdapter? = null
    /**
     * Reused in onLayout to hold the padded content box and the child's placed bounds.
     */
    private val rect = Rect()
    private val outRect = Rect()
    /**
     * Index of the highlighted line, or -1 before any line has started or after new lyrics are
     * set.
     */
    private var current = -1

    fun setLyrics(type: Int, lyric: List<LyricSentence>?) {
        // Empty lists, type 4 and types outside 0..6 are ignored, and the previous adapter then
        // stays in place.
        if (lyric.isNullOrEmpty() || type == 4 || type !in 0..6) {
            return
        }
        val last = lyric.lastIndex
        // Built from the end so that each line knows the start time of the following one
        val lineList = mutableListOf<LyricLineModel>().also {
            val iterator = lyric.listIterator(lyric.size)
            while (iterator.hasPrevious()) {
                val i = iterator.previousIndex()
                val item = iterator.previous()
                // it.first() is the model for index i + 1, just inserted. For start times 0, 5000
                // and 9000 the next values become 5000, 9000 and Long.MAX_VALUE, and that open end
                // lets the search in updateProgress still match the last line.
                val nextTime = if (i == last) Long.MAX_VALUE else it.first().line.startTime
                it.add(0, LyricLineModel(item, nextTime))
            }
        }
        adapter = LyricAdapter(type, lineList)
        adapter?.setFontScale(fontScale)
        recyclerView.adapter = adapter
        // A new list starts with nothing highlighted, so the next matched line always counts as a
        // change.
        current = -1
    }

    /**
     * True only when lyrics are set, not in interlude mode (type 3) and not empty; updateProgress
     * uses the same gate.
     */
    fun hasActiveLyric(): Boolean {
        val adapter = adapter ?: return false
        if (adapter.isInterlude() || adapter.itemCount <= 0) {
            return false
        }
        return true
    }

    /**
     * Takes the playback position in seconds. On a line change it moves the highlight and the
     * scroll, then for per-character types it recomputes the current line's partial progress.
     */
    fun updateProgress(progress: Float) {
        val adapter = adapter ?: return
        if (adapter.isInterlude() || adapter.itemCount <= 0) {
            return
        }
        val lineList = adapter.lines
        val ms = (progress * 1000).toLong()
        // A time that is negative or before the first start gives -1, and a time past the last
        // line's end pins the last line. Otherwise the binary search finds the line whose
        // start..next span holds ms: the comparator returns 1 to search earlier and -1 to search
        // later, and a miss gives a negative index that is handled like -1.
        val i =
            if (ms < 0 || ms < lineList.first().line.startTime) {
                -1
            } else if (ms > lineList.last().line.endTime) {
                lineList.lastIndex
            } else {
                lineList.binarySearch {
                    when {
                        ms < it.line.startTime -> 1
                        ms > it.next -> -1
                        else -> 0
                    }
                }
            }
        if (i >= 0 && current != i) {
            val j = (i - 1).coerceAtLeast(0)
            // Distance from the first visible item; when it is under 5 positions the boolean
            // passed to scrollToPosition is true.
            val deltaInt = Math.abs((recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition() - j)
            recyclerView.scrollToPosition(j, deltaInt < 5)
            // Clears the old line; on single-highlight types the new line is set to 1, which
            // LyricLineView draws fully in the highlight color.
            lineList.getOrNull(current)?.progress = 0f
            if (adapter.hasSingleHighlight()) {
                lineList.getOrNull(i)?.progress = 1f
            }
            // Refresh the previously current line and the one after it
            recyclerView.adapter?.notifyItemRangeChanged(
                current.coerceAtLeast(0), if (current < 0) 1 else 2, "lyric_payload#progress"
            )
            // Updated only after the notify call, which needs the old index.
            current = i
        }
        // Types 2, 3 and 5 stop here; only 0, 1 and 6 use per-character timing.
        if (!adapter.hasCharProgress()) {
            return
        }
        var lineProgress = 0f
        lineList.getOrNull(i)?.let {
            val charTime = it.line.wordTimes
            if (charTime != null) {
                // A single timestamp leaves no span to measure, so progress stays 0.
                val index = charTime.lastIndex
                if (index > 0) {
                    // first: summed remaining share of each character, second: start time of the following character
                    val pair = MutablePair(0.0, 0L)
                    // Each of the index spans between consecutive timestamps adds its unsung
                    // share: 1 before it starts, the remaining fraction while inside it, and 0
                    // once ms reaches the next timestamp. The last timestamp only closes the final
                    // span. For times 0, 100 and 200 at ms 150 the sum is 0.5.
                    for (i in index downTo 0) {
                        val second = pair.second
                        pair.second = charTime[i]
                        pair.first = pair.first + when {
                            i != index && second > ms -> {
                                // Inside a span ms ≥ pair.second and second > ms, so the divisor
                                // is positive.
                                if (ms < pair.second) 1.0 else (second - ms).toDouble() / (second - pair.second).toDouble()
                            }
                            else -> 0.0
                        }
                    }
                    // Subtracts the average unsung share over index spans from 1; for the example
                    // above, 1 - 0.5 / 2 = 0.75.
                    lineProgress = 1f - pair.first.toFloat() / index
                }
                it.progress = lineProgress
                // Uses the outer i, the current line, because the loop's own i is out of scope
                // here.
                recyclerView.adapter?.notifyItemChanged(i, "lyric_payload#progress")
            }
        }
    }

    /**
     * Places the child at the top-left of the padding box at its measured size; rect and outRect
     * are in this view's own coordinates.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        rect.left = paddingLeft
        rect.right = r - l - paddingRight
        rect.top = paddingTop
        rect.bottom = b - t - paddingBottom
        Gravity.apply(
            Gravity.TOP or Gravity.START, recyclerView.measuredWidth, recyclerView.measuredHeight, rect, outRect
        )
        recyclerView.layout(outRect.left, outRect.top, outRect.right, outRect.bottom)
    }

    /**
     * Wraps the child: its measured size plus padding, no smaller than the suggested minimum,
     * resolved against the specs with the child's measured state carried over.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        measureChild(recyclerView, widthMeasureSpec, heightMeasureSpec)
        var widthSize = recyclerView.measuredWidth
        var heightSize = recyclerView.measuredHeight
        val childState = recyclerView.measuredState
        widthSize += paddingLeft + paddingRight
        heightSize += paddingTop + paddingBottom
        widthSize = Math.max(widthSize, suggestedMinimumWidth)
        heightSize = Math.max(heightSize, suggestedMinimumHeight)
        setMeasuredDimension(
            resolveSizeAndState(widthSize, widthMeasureSpec, childState),
            resolveSizeAndState(heightSize, heightMeasureSpec, childState shl MEASURED_HEIGHT_STATE_SHIFT)
        )
    }

    /**
     * Runs for views added through addView, so the RecyclerView attached in init stays the only
     * child.
     */
    override fun onViewAdded(child: View) {
        throw IllegalStateException("${LiveLyricView::class.java.simpleName} does not support direct child views")
    }

    /**
     * Sets this view's height to 75dp times the scale and rebinds every row; updateLayoutParams
     * needs layout params to be present on this view already.
     */
    override fun setFontScale(value: Float) {
        this.fontScale = value
        updateLayoutParams {
            height = context.dpToPx(fontScale * 75f)
        }
        adapter?.setFontScale(value)
    }

    fun getFontScale(): Float {
        return fontScale
    }

    /**
     * Both scroll checks forward to the list, so an enclosing scrolling parent sees whether the
     * lyrics can still move.
     */
    override fun canScrollHorizontally(direction: Int): Boolean {
        return recyclerView.canScrollHorizontally(direction)
    }

    override fun canScrollVertically(direction: Int): Boolean {
        return recyclerView.canScrollVertically(direction)
    }

    /**
     * Holds the line models shared with LiveLyricView and maps the lyric type to a display mode;
     * type 4 never reaches it because setLyrics rejects it.
     */
    private class LyricAdapter(
        private val type: Int,
        val lines: List<LyricLineModel>
    ) : RecyclerView.Adapter<PlaceholderViewHolder>(), FontScaleListener {

        private var fontScale = 1f

        fun hasSingleHighlight(): Boolean {
            return type == 2 || type == 5
        }

        fun isInterlude(): Boolean {
            return type == 3
        }

        fun hasCharProgress(): Boolean {
            return type == 0 || type == 1 || type == 6
        }

        /**
         * The view class follows the adapter's type, not viewType, so all rows of one adapter are
         * alike.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlaceholderViewHolder {
            val view = if (isInterlude()) {
                LyricPlaceholderView(parent.context)
            } else {
                LyricLineView(parent.context)
            }
            return PlaceholderViewHolder(view)
        }

        override fun onBindViewHolder(holder: PlaceholderViewHolder, position: Int) {
            val lineModel = lines[position]
            when (val itemView = holder.itemView) {
                is LyricLineView -> itemView.bindLine(lineModel, fontScale)

                is TextView -> {
                    itemView.text = lineModel.line.text
                    // setTextSize takes sp, so placeholder text grows with the scale while the row
                    // height set in its init stays 25dp.
                    itemView.textSize = 16f * fontScale
                }
            }
        }

        override fun onBindViewHolder(
            holder: PlaceholderViewHolder, position: Int, payloads: MutableList<Any>
        ) {
            // A payload means only the shared model's progress changed; the view already holds
            // that model, so a redraw is enough and the text measurement in bindLine is skipped.
            if (payloads.isNotEmpty()) {
                holder.itemView.invalidate()
            } else {
                super.onBindViewHolder(holder, position, payloads)
            }
        }

        override fun getItemCount(): Int {
            return lines.size
        }

        @SuppressLint("NotifyDataSetChanged")
        override fun setFontScale(value: Float) {
            this.fontScale = value
            // A full rebind so every LyricLineView recomputes its text size, metrics and row
            // height.
            notifyDataSetChanged()
        }
    }

    /**
     * Row used in interlude mode, showing the raw line text in bold gray.
     */
    private class LyricPlaceholderView(context: Context) : AppCompatTextView(context) {
        init {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                context.dpToPx(25f)
            )
            textSize = 16f
            setLineSpacing(0f, 1.1f)
            setTypeface(null, Typeface.BOLD)
            setTextColor(0xffbfbfbf.toInt())
            gravity = Gravity.CENTER
        }
    }

    /**
     * next is the following line's start time, or Long.MAX_VALUE for the last line. progress runs
     * from 0 to 1: exactly 1 means the whole line is highlighted, and values in between tint that
     * share of the text width.
     */
    private data class LyricLineModel(
        val line: LyricSentence, val next: Long, var progress: Float = 0f
    )

    /**
     * Draws one line centered and tints its sung part by blending a rectangle onto the text.
     */
    private class LyricLineView(context: Context) : View(context) {

        private val textPaint: TextPaint by lazy {
            TextPaint(Paint.ANTI_ALIAS_FLAG)
        }

        private val xfermode: PorterDuffXfermode by lazy {
            PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        }

        private val normalColor = 0xffbfbfbf.toInt()

        private val highlightColor = 0xffed9445.toInt()

        private var currentLine: LyricLineModel? = null

        private var textWidth = 0F

        init {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                context.dpToPx(25f)
            )
            textPaint.isFakeBoldText = true
        }

        /**
         * bindLine refills this object in place whenever the text size changes, so onDraw uses
         * metrics for the current size.
         */
        private val fontMetrics: Paint.FontMetrics = textPaint.fontMetrics

        fun bindLine(data: LyricLineModel, fontScale: Float) {
            // Metrics and row height are recomputed only when the scaled size differs from the
            // paint's current size.
            val textSize = context.spToPx(16f) * fontScale
            if (textPaint.textSize != textSize) {
                textPaint.textSize = textSize
                textPaint.getFontMetrics(fontMetrics)
                updateLayoutParams {
                    height = context.dpToPx(fontScale * 25f)
                }
            }
            currentLine = data
            // Kept for horizontal centering and for sizing the tint rectangle.
            textWidth = textPaint.measureText(data.line.text)
            postInvalidate()
        }

        override fun onDraw(canvas: Canvas) {
            val current = currentLine ?: return
            val offset = (width - textWidth) * 0.5f
            // Centers the glyph box vertically; top is negative, so for height 60, top -20 and
            // bottom 5 the baseline is (60 - 5 + 20) / 2 = 37.5.
            val baseline = (height - fontMetrics.bottom - fontMetrics.top) * 0.5f
            // An offscreen layer confines the SRC_IN blend to the text drawn here, leaving
            // whatever lies beneath the view untouched.
            val checkpoint = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                canvas.saveLayer(0f, 0f, canvas.width.toFloat(), canvas.height.toFloat(), null)
            } else {
                @Suppress("DEPRECATION")
                canvas.saveLayer(
                    0f, 0f, canvas.width.toFloat(), canvas.height.toFloat(), null, Canvas.ALL_SAVE_FLAG
                )
            }
            try {
                textPaint.color = if (1f == current.progress) highlightColor else normalColor
                textPaint.xfermode = null
                canvas.drawText(current.line.text, offset, baseline, textPaint)
                // Tint the already sung part of the text
                if (0f < current.progress && current.progress < 1f) {
                    textPaint.color = highlightColor
                    // SRC_IN keeps the highlight color only where text pixels exist, so the
                    // rectangle spanning textWidth × progress recolors just the sung glyphs; at
                    // 0.4 that is the left 40% of the text.
                    textPaint.xfermode = xfermode
                    canvas.drawRect(
                        offset, 0f, offset + (textWidth * current.progress), canvas.height.toFloat(),
                        textPaint
                    )
                }
            } finally {
                // Composites the layer back even if drawing throws.
                canvas.restoreToCount(checkpoint)
            }
        }
    }

    private class LyricLayoutManager(context: Context) :
        LinearLayoutManager(context, RecyclerView.VERTICAL, false) {
        /**
         * Sends smooth scrolls to the slower, top-snapping scroller below.
         */
        override fun smoothScrollToPosition(
            recyclerView: RecyclerView, state: RecyclerView.State, position: Int
        ) {
            val smoothScroller = LyricSmoothScroller(recyclerView.context)
            smoothScroller.setTargetPosition(position)
            startSmoothScroll(smoothScroller)
        }
    }

    private class LyricSmoothScroller(context: Context) : LinearSmoothScroller(context) {

        override fun getVerticalSnapPreference(): Int {
            // The target line lands at the list's top edge.
            return SNAP_TO_START
        }

        override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
            // Ten times slower than LinearSmoothScroller's default of 25 ms per inch; at 480 dpi
            // this is about 0.52 ms per pixel.
            return 250F / displayMetrics.densityDpi
        }
    }
}
