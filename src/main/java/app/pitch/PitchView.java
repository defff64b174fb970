/*
 * Draws a scrolling karaoke pitch panel onto a Canvas. Reference pitch samples scroll past a fixed
 * vertical line as rounded bars, and the singer's live pitch is recorded as graded segments drawn
 * as a curve. setData supplies the sample timestamps and pitches and derives the vertical scale.
 * setPlayPosition, setLatency and setCursorValue feed the clock and the live pitch between frames.
 * drawView renders one frame, and while playing each frame appends to the segment list before
 * drawing it. A skip button built by setupSkipButton shows a bitmap picked by the last setMark
 * call and reports taps through the PlaybackCallback.
 */
package app.pitch;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.view.MotionEvent;

import app.error.OutOfMemoryException;
import app.karaoke.player.PlaybackCallback;
import app.util2.AppUtils;
import app.util2.ImageUtils;
import app.util2.TextUtil;

import com.app.hero.ui.R;
import com.app.hero.ui.context.ScreenAdapter;

import java.util.ArrayList;
import java.util.Iterator;

public class PitchView {
    /**
     * isPlaying treats states 3 through 7 as playing; segments are recorded and drawn only in
     * those states.
     */
    protected int playState = 1;
    boolean ended;
    private PlaybackCallback recordListener;

    private int barHeight, panelHeight;
    private int cursorWidth, rowHeight;
    private int leftOffset;
    public int fontSize = 0;
    /**
     * Span of timeline, in the same milliseconds as the timestamps, that covers the full screen
     * width; pixelScale is screen width divided by it.
     */
    private final int spanWidth;
    public int yOffset;
    /**
     * valueScale is negative (barHeight over min minus max), so higher pitches get smaller y and
     * sit higher in the bar.
     */
    private float valueScale, pixelScale;
    private int topMargin, centerOffset;
    private boolean enabled = true, reverse = false;
    private boolean muted = false;
    /**
     * Parallel arrays indexed together; sampleCount comes from timestamps, so pitches must be at
     * least as long.
     */
    private long[] pitches, timestamps;
    /**
     * First sample drawBars looks at; it moves forward as samples scroll off the left edge and
     * goes back to 0 on setData or a backward seek.
     */
    private int sampleCount, startIndex;
    private long maxValue, minValue;
    private Paint linePaint, barPaint, textPaint;
    private int strokeWidth = 10;
    private int centerValue, cursorValue;
    /**
     * Live pitch history, oldest first, appended by recordSegment and trimmed by drawSegments once
     * a segment is fully off the left edge.
     */
    private ArrayList<Segment> segments;

    private int leftScroll; // 光标线左侧可见的时长(负值)
    private int visibleSpan; // 光标线右侧可见的时长
    private int latency; // 单位毫秒
    /**
     * Until this reaches 5, recordSegment grades every segment 0 and drawView hides the cursor
     * indicator.
     */
    private int hitCount = 0;

    private Bitmap redBarImage;
    private Bitmap whiteBarImage;
    private Bitmap pitchLineImage;
    private Bitmap cursorImage;
    private Bitmap indicatorImage;

    private TouchButton skipButton;
    private Bitmap skipStartWhite, skipStartRed;
    private Bitmap skipMidWhite, skipMidRed;
    private Bitmap skipEndWhite, skipEndRed;

    private int textColor = 0xFFFFFFFF;
    private boolean recording = false;

    private long markTime = 0; // 打点的时间
    private int markType = 0; // 打点的类型,START/MID/END

    private int lastType = 0; // 上一次跳过类型

    private int playPosition; // 当前播放时间

    public PitchView() throws OutOfMemoryException {
        this.spanWidth = (int) (ScreenAdapter.scaleFactor * 1.0f / ScreenAdapter.density * 4500.0f / (ScreenAdapter.screenWidth * 1.0f /  ScreenAdapter.designWidth));
        leftOffset = (int) (ScreenAdapter.screenWidth * 0.328f);
        fontSize = AppUtils.getDimensionPixels(R.dimen.font_size_16);

        segments = new ArrayList<>();
        // Must run before the lines below, which read pitchLineImage's width; it also sets
        // panelHeight, barHeight, rowHeight and centerOffset.
        initResources();


        //leftScroll和visibleSpan用来控制显示的数据的范围
        //像素密度
        pixelScale = ScreenAdapter.screenWidth * 1f / spanWidth;
        // Example: screenWidth 1080 gives leftOffset 354; with a 5 px line and pixelScale 0.24,
        // visibleSpan is (1080 - 354 - 2.5) / 0.24 = 3014 ms and leftScroll is -(356.5 / 0.24) =
        // -1485 ms.
        visibleSpan = (int) ((ScreenAdapter.screenWidth - leftOffset - pitchLineImage.getWidth() / 2f) / pixelScale);
        leftScroll = -(int) ((leftOffset + pitchLineImage.getWidth() / 2f) / pixelScale);
    }


    private void updateRange() {
        // Guards only the array length; the scan below reads just the first sampleCount entries.
        if(pitches.length == 0){
            return;
        }
        maxValue = Long.MIN_VALUE;
        minValue = Long.MAX_VALUE;
        for (int i = 0; i < this.sampleCount; ++i) {
            // Samples equal to 128 are left out of the range, just as drawBar and indexAt skip
            // them.
            if (this.pitches[i] == 128L) {
                continue;
            }
            if (this.pitches[i] > maxValue) {
                maxValue = this.pitches[i];
            }
            if (this.pitches[i] < minValue) {
                minValue = this.pitches[i];
            }
        }

        //默认的范围
        if (this.maxValue <= this.minValue) {
            // Reached when every sample is 128 or all pitches are equal, giving a fixed span of
            // -127 to 127.
            this.maxValue = 127L;
            this.minValue = -127L;
        }

        // Example: min 40, max 80, barHeight 119 gives valueScale 119 / -40 = -2.975, so pitch 80
        // lands at the bar's top edge and pitch 40 at 119 px below it.
        valueScale = barHeight / (float) (minValue - maxValue);
        // centerValue times valueScale is always barHeight / 2, which recordSegment uses as the
        // bar's vertical middle.
        this.centerValue = (int) ((minValue - maxValue) / 2.0f);
        this.cursorValue = this.centerValue;
    }


    private void drawMessage(Canvas canvas, String msg) {
        textPaint.setColor(0xffB6B37D);//灰色字体
        textPaint.setTextSize(fontSize);

        // Centers the text horizontally, and vertically about the middle of the panel.
        canvas.drawText(msg, (ScreenAdapter.screenWidth - TextUtil.measureTextWidth(msg, fontSize)) / 2,
                topMargin + TextUtil.getTextBoundsHeight(fontSize) / 4 + panelHeight / 2,
                textPaint);

        // 恢复
        textPaint.setTextSize(fontSize);
        // Restores the shared paint, since drawCursor and the skip button also draw with
        // textPaint.
        textPaint.setColor(textColor);
    }

    // 画箭头标识
    private void drawCursor(Canvas canvas) {
        // Clamps the live pitch into the current range so the indicator stays inside the bar.
        if (this.cursorValue > this.maxValue) {
            this.cursorValue = (int) this.maxValue;
        } else if (this.cursorValue < this.minValue) {
            this.cursorValue = (int) this.minValue;
        }

        int y = (int) (this.topMargin + this.centerOffset + (this.cursorValue - this.maxValue) * this.valueScale);

        //如果在音调为空的范围不显示
        int i = indexAt(currentTime());
        // Nothing is drawn where there is no reference sample, or when the live pitch is more than
        // three rows from the reference.
        if (i == -1) {
            return;
        }
        int pitchY = (int) (this.topMargin + this.centerOffset + (pitches[i] - this.maxValue) * this.valueScale);

        if (Math.abs(y - pitchY) > this.rowHeight * 3) {//偏离超过三行
            return;
        }

        // Centers the indicator horizontally on the pitch line drawn at leftOffset.
        int centX = (int) (leftOffset + pitchLineImage.getWidth() / 2.0 - cursorWidth / 2.0);
        if (reverse) {
            canvas.drawBitmap(indicatorImage, centX, y - indicatorImage.getHeight() / 2, textPaint);
        } else {
            canvas.drawBitmap(indicatorImage, centX, y - indicatorImage.getHeight() / 2, textPaint);
        }
    }

    private void drawSegments(Canvas canvas) {
        // A curve needs at least two points, so a single segment draws nothing.
        if (segments == null || segments.size() <= 1) {
            return;
        }
        Iterator<Segment> iter = segments.iterator();
        ArrayList<Path> paths = new ArrayList<>();

        Path path = null;

        Point p2 = null;
        while (iter.hasNext()) {
            Segment seg = iter.next();
            long endTs = seg.endMs;
            int y = (int) (this.topMargin + this.centerOffset
                    + (seg.lengthMs - this.maxValue) * this.valueScale)
                    + (int) ((this.strokeWidth - this.rowHeight) / 2f);
            long startTs = seg.startMs;

            int length = (int) ((endTs - startTs) * pixelScale);
            // Maps time to x: the current time lands at -leftScroll * pixelScale, which is the
            // middle of the pitch line.
            int start = (int) ((startTs - (currentTime() + leftScroll)) * pixelScale);

            // Removing while iterating through the Iterator keeps the loop valid; these segments
            // can never come back on screen.
            if (start + length < 0) {
                iter.remove();
                continue;
            }

            int endState = seg.endIndex;
            // endIndex holds the hit grade from recordSegment; grade 0 ends the current path so
            // misses leave a gap in the curve.
            switch (endState) {
                case 0: {
                    path = null;
                    p2 = null;
                    break;
                }

                case 1:
                case 2: {
                    int startState = seg.startIndex;

                    // startIndex holds the reference sample index, and -1 means none, which also
                    // breaks the curve.
                    if (startState == -1) {
                        path = null;
                        p2 = null;
                        break;
                    }
                    // The first point of a new run only starts the path; it is drawn once a later
                    // point adds a quadTo.
                    if (path == null) {
                        path = new Path();
                        paths.add(path);
                        path.moveTo(start, y);

                        if (p2 == null) {
                            p2 = new Point();
                        }

                        // Point is used with y holding the horizontal position and x the vertical
                        // one; quadTo reads them back in that order.
                        p2.y = start;
                        p2.x = y;
                        break;
                    }
                    if (p2 != null) {
                        // Draws a quadratic curve whose control point is the previous segment's
                        // position, ending at this segment's position.
                        path.quadTo(p2.y, p2.x, start, y);
                    } else {
                        p2 = new Point();
                    }
                    p2.y = start;
                    p2.x = y;
                    break;
                }
            }
        }

        for (int i = 0; i < paths.size(); i++) {
            canvas.drawPath(paths.get(i), this.linePaint);
        }

    }

    private void drawBar(int curser, Canvas canvas) {

        // Samples equal to 128 get no bar.
        if (pitches[curser] == 128L) {
            return;
        }
        int pitchY = (int) (topMargin + centerOffset + (pitches[curser] - this.maxValue) * this.valueScale);
        //绘制当前行,下面行的长度 respectLength
        int n = curser + 1;
        int respectLenth = 0;

        if (n < sampleCount) {
            // A bar's width runs to the next sample's timestamp, so the last sample gets zero
            // width.
            respectLenth = (int) ((timestamps[n] - timestamps[curser]) * pixelScale);
        }

        //距离左边的i像素点
        int tsPos = (int) (((timestamps[curser] - (currentTime() + leftScroll)) * pixelScale));
        this.barPaint.setColor(0xffE5E0DA);//灰色颜色
        RectF rect = new RectF(tsPos, (pitchY - this.rowHeight / 2),
                tsPos + respectLenth, pitchY + this.rowHeight / 2);
        canvas.drawRoundRect(rect, this.rowHeight / 2, this.rowHeight / 2,
                this.barPaint);

    }

    private void drawBars(Canvas canvas) {

        int i;

        if (pitches == null || timestamps == null) {
            return;
        }

        boolean b = false;
        for (i = this.startIndex; i < sampleCount; ++i) {
            // Skips a sample whose successor already starts left of the visible window, and stores
            // its index so later frames begin there.
            if (i + 1 < sampleCount && timestamps[i + 1] < currentTime() + leftScroll) {
                this.startIndex = i;
                continue;
            }

            // Timestamps are treated as ascending, so the first sample beyond the right edge ends
            // the loop.
            if (timestamps[i] > currentTime() + visibleSpan) {
                // 排除太前面的音符
                break;
            }
            b = true;
            drawBar(i, canvas);
        }

        // Segments are recorded only in frames where at least one bar was drawn.
        if (b && isPlaying()) {
            recordSegment();
            drawSegments(canvas);
        }

    }

    private int indexAt(long tsNow) {
        int i = 0;
        if (timestamps == null) {
            return -1;
        }

        while (i < sampleCount) {
            // The last sample is open-ended and covers every time at or after its timestamp.
            if (i == sampleCount - 1 && tsNow >= timestamps[i]) {
                if (pitches[i] == 128L) {
                    return -1;
                }
                return i;
            }

            if (tsNow >= timestamps[i]
                    && tsNow <= timestamps[i + 1]) {
                if (pitches[i] == 128L) {
                    return -1;
                }
                return i;
            }
            ++i;
        }

        return -1;
    }

    private void initResources() throws OutOfMemoryException {

        textPaint = new Paint();
        textPaint.setColor(this.textColor);
        textPaint.setTextSize(fontSize);
        textPaint.setFlags(1);
        textPaint.setAntiAlias(true);
        textPaint.setDither(true);
        textPaint.setFilterBitmap(true);

        barPaint = new Paint();
        barPaint.setStyle(Paint.Style.FILL);
        barPaint.setColor(0xffffffff);
        barPaint.setAntiAlias(true);
        barPaint.setDither(true);
        barPaint.setFilterBitmap(true);

        linePaint = new Paint();
        linePaint.setStyle(Paint.Style.STROKE); // 只描边
        linePaint.setARGB(0xff, 0x5e, 0xe4, 0xf9);
        linePaint.setAntiAlias(true);
        linePaint.setDither(true);
        linePaint.setFilterBitmap(true);
        linePaint.setStrokeWidth(this.strokeWidth);

        int imageHeight = ScreenAdapter.scaleIntToPx(44);
        cursorImage = ImageUtils.loadResourceResized(R.drawable.ktvhall_player2_reccursor, imageHeight, imageHeight);
        // cursorImage supplies only cursorWidth; indicatorImage is the one drawCursor paints.
        indicatorImage = ImageUtils.loadResourceResized(R.drawable.ktvhall_player2_reccursor, imageHeight, imageHeight);

        panelHeight = (int) ((ScreenAdapter.surfaceHeight) * 0.124f);
        barHeight = (int) ((ScreenAdapter.surfaceHeight) * 0.119f);

        pitchLineImage = ImageUtils.loadResourceResized(R.drawable.pitch_line, ScreenAdapter.scaleIntToPx(5), panelHeight);
        redBarImage =  ImageUtils.loadResourceResized(R.drawable.pitch_bg_red, ScreenAdapter.screenWidth, barHeight);
        whiteBarImage =  ImageUtils.loadResourceResized(R.drawable.pitch_bg_white, ScreenAdapter.screenWidth, barHeight);

        cursorWidth = cursorImage.getWidth();
        // Splits 80% of the red bar height into nine rows; hit grading and the indicator cutoff
        // are measured in these rows.
        rowHeight = (int) (redBarImage.getHeight() * 0.8f / 9.0f);
        // Centers the bar vertically inside the taller panel.
        centerOffset = (panelHeight - barHeight) / 2;
    }

    private void recordSegment() {

        if (this.cursorValue > this.maxValue) {
            this.cursorValue = (int) this.maxValue;
        } else if (this.cursorValue < this.minValue) {
            this.cursorValue = (int) this.minValue;
        }

        // The clamp above runs even in reverse mode, but nothing is recorded there.
        if (reverse) {
            return;
        }

        int y = (int) (this.topMargin + this.centerOffset + (this.cursorValue - this.maxValue) * this.valueScale);
        int pitchY;
        int i = indexAt(currentTime());
        if (i == -1) {
            // With no reference sample both y values are the bar's middle, so the distance is 0
            // and grades as a hit before the gating below.
            y = (int) (this.centerValue * this.valueScale) + this.topMargin + this.centerOffset;
            pitchY = y;
        } else {
            pitchY = (int) (this.topMargin + this.centerOffset + (pitches[i] - this.maxValue) * this.valueScale);
        }
        int of = Math.abs(y - pitchY);
        int rem;
        // Grades by vertical distance: within one row is 2, within three rows is 1, otherwise 0.
        if (of <= this.rowHeight * 1) {
            // 击中
            rem = 2;
        } else if (Math.abs(y - pitchY) <= this.rowHeight * 3) {
            // 边界
            rem = 1;
        } else {
            // 无效
            rem = 0;
        }

        // 不满足计分条件时记为无效
        if (AppUtils.scaleLarge <= 0
                || hitCount < 5
                || muted) {
            rem = 0;
        }

        if (segments == null) {
            segments = new ArrayList<>();
        }

        if (segments.size() > 0) {
            Segment lastSeg = segments.get(segments.size() - 1);
            // A start time later than now means playback jumped backward, so the whole history is
            // dropped.
            if (currentTime() - lastSeg.startMs < 0) {
                // 时间回退时清除
                segments.clear();
            }
        }

        if (segments.size() > 0) {
            Segment lastSeg = segments.get(segments.size() - 1);
            Segment newSeg;
            // Samples at most one new segment per 40 ms; inside that window the last segment is
            // only stretched. Example: last start 1000, now 1030 sets its end to 1030; now 1045
            // adds 1045 to 1085.
            if (currentTime() - lastSeg.startMs > 40) {
                newSeg = new Segment();
                newSeg.startMs = currentTime();
                newSeg.endMs = currentTime() + 40;
                newSeg.lengthMs = this.cursorValue;
                newSeg.startIndex = i;
                newSeg.endIndex = rem;
                segments.add(newSeg);
                if (i != -1) {
                    // Joins the previous segment to the new one only when there is a reference
                    // sample.
                    lastSeg.endMs = newSeg.startMs;
                }
            } else {
                lastSeg.endMs = currentTime();
            }

        } else {
            Segment newSeg = new Segment();
            newSeg.startMs = currentTime();
            newSeg.endMs = currentTime() + 40;
            newSeg.lengthMs = this.cursorValue;
            newSeg.startIndex = i;
            newSeg.endIndex = rem;
            segments.add(newSeg);
        }


        return;
    }


    public void setData(long[] timestamps, long[] pitches, boolean reverse) {
        if (timestamps == null || pitches == null) {
            return;
        }

        ended = false;

        // Starts bar scanning from the first sample of the new data.
        this.startIndex = 0;
        this.timestamps = timestamps;
        this.pitches = pitches;
        this.reverse = reverse;
        this.sampleCount = timestamps.length;

        // Recomputes the range and scale and resets the cursor to centerValue.
        updateRange();
    }

    public void setCursorValue(int cursorValue) {
        // Values of 128 are ignored, matching the samples skipped in updateRange.
        if (cursorValue == 128) {
            return;
        }

        if (timestamps == null) {
            return;
        }

        // Live pitch is accepted only while the current time lies within the data's time range.
        if (sampleCount == 0 || currentTime() < timestamps[0]
                || currentTime() > timestamps[sampleCount - 1]) {
            return;
        }

        this.muted = false;
        // A value of 0 sets muted, which forces grade 0 and hides the indicator; any other
        // accepted value clears it.
        if (cursorValue == 0) {
            this.muted = true;
        }

        this.cursorValue = cursorValue;
        if (cursorValue < this.minValue) {
            this.cursorValue = (int) this.minValue;
        } else if (cursorValue > this.maxValue) {
            this.cursorValue = (int) this.maxValue;
        }
    }

    public void setMark(int type, long time) {
        markType = type;
        markTime = time;
    }


    public void setPlayPosition(int playPosition) {
        // A backward seek restarts bar scanning, since startIndex only moves forward.
        if (playPosition < this.playPosition) {
            // 重新开始播放
            this.startIndex = 0;
        }
        this.playPosition = playPosition;
        // Negative positions are stored as 0.
        if (this.playPosition <= 0) {
            this.playPosition = 0;
        }
    }

    public int getLastType() {
        return lastType;
    }


    public void clearSegments() {
        if (segments != null) {
            segments.clear();
        }
    }


    @SuppressLint("WrongCall")
    public void drawView(Canvas canvas, int ktvType, boolean score, boolean backEnable, boolean subscribes) {

        if (this.enabled && subscribes) {
            if (backEnable) {
                // Alpha 50 dims every bitmap drawn with textPaint in this frame.
                textPaint.setAlpha(50);
            } else {
                textPaint.setAlpha(255);
            }

            canvas.drawBitmap(whiteBarImage, 0, topMargin + centerOffset, textPaint);

            canvas.drawBitmap(pitchLineImage, leftOffset, topMargin, textPaint);
            // A nonzero ktvType or score=true shows a message in place of bars and cursor.
            if (ktvType != 0 || score) {
                drawMessage(canvas, AppUtils.getStringRes(R.string.no_support_score));
            } else {
                drawBars(canvas);
                // Same gate that recordSegment uses to force grade 0.
                if (AppUtils.scaleLarge > 0 && hitCount >= 5 && !muted) {
                    drawCursor(canvas);
                }
            }

            if (skipButton != null) {//各种跳过按钮
                if (recording) {
                    int recordStyle = AppUtils.getRecordStyle();
                    // For a markType other than 1, 2 or 3 the button keeps its previous bitmap.
                    if (markType == 1) {
                        if (recordStyle == 0) {
                            skipButton.setBitmap(skipStartWhite);
                        } else {
                            skipButton.setBitmap(skipStartRed);
                        }
                    } else if (markType == 2) {
                        if (recordStyle == 0) {
                            skipButton.setBitmap(skipMidWhite);
                        } else {
                            skipButton.setBitmap(skipMidRed);
                        }
                    } else if (markType == 3) {
                        if (recordStyle == 0) {
                            skipButton.setBitmap(skipEndWhite);
                        } else {
                            skipButton.setBitmap(skipEndRed);
                        }
                    }
                    skipButton.setEnabled(true);
                    skipButton.draw(canvas, textPaint);
                } else {
                    skipButton.setEnabled(false);
                }
            }
        } else {
            canvas.drawColor(Color.TRANSPARENT);
        }
    }

    public void notifyStop(long position) {
        if (recordListener != null) {
            // Reports the stop position with latency added back, using state 2.
            recordListener.onProgress(position + latency, 2);
        }
    }

    public void notifyStart(long position) {
        if (recordListener != null) {
            // Start is reported only for positions past 3000 ms.
            if (position - 3000 > 0) {
                recordListener.onProgress(position + latency, 1);
            }
        }
    }


    public boolean handleTouch(MotionEvent event) {
        if (skipButton != null) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {

                return skipButton.onTouchDown(event);

            } else if (event.getAction() == MotionEvent.ACTION_UP) {

                if (skipButton.onTouchUp(event)) {//在按钮区域内响应了
                    if (recordListener != null) {
                        // A tap counts only if the mark lies at least 4000 ms after the current
                        // time; lastType then records which mark was reported.
                        if (markTime - currentTime() >= 4000) {
                            recordListener.onProgress(markTime + latency, (lastType = markType));
                        }
                    }
                    return true;
                }
            }
        }
        return false;
    }

    private int currentTime() {
        // Subtracts latency from the playback position, floored at 0; position 500 with latency
        // 800 gives 0.
        int playPosition = this.playPosition - latency;
        return playPosition >= 0 ? playPosition : 0;
    }


    public void setPlayState(int state) {
        playState = state;
    }

    public void release() {
        AppUtils.recycleBitmap(skipStartRed);
        AppUtils.recycleBitmap(skipStartWhite);
        AppUtils.recycleBitmap(skipMidRed);

        AppUtils.recycleBitmap(skipMidWhite);
        AppUtils.recycleBitmap(skipEndRed);
        AppUtils.recycleBitmap(skipEndWhite);
        AppUtils.recycleBitmap(cursorImage);

        AppUtils.recycleBitmap(indicatorImage);
        AppUtils.recycleBitmap(redBarImage);
        AppUtils.recycleBitmap(whiteBarImage);
        AppUtils.recycleBitmap(pitchLineImage);

        // Setting segments to null is tolerated: drawSegments returns on null and recordSegment
        // creates a new list.
        if (segments != null) {
            segments.clear();
            segments = null;
        }

    }


    public int getPanelHeight() {
        return panelHeight;
    }

    public void setYOffset(int yOffset) {
        this.yOffset = yOffset;
    }

    public void setupSkipButton(int topMargin, boolean hasPitch) {
        // Sets topMargin for the whole panel, so call it before drawing; for hasPitch false, set
        // yOffset first.
        this.topMargin = topMargin;

        skipStartWhite = ImageUtils.loadResourceResized(R.drawable.record_skip_start_white, ScreenAdapter.scaleIntToPx(120), ScreenAdapter.scaleToPx(40.6f));
        skipStartRed = ImageUtils.loadResourceResized(R.drawable.record_skip_start_red, ScreenAdapter.scaleIntToPx(120), ScreenAdapter.scaleToPx(40.6f));

        skipMidWhite = ImageUtils.loadResourceResized(R.drawable.record_skip_mid_white, ScreenAdapter.scaleIntToPx(120), ScreenAdapter.scaleToPx(40.6f));
        skipMidRed = ImageUtils.loadResourceResized(R.drawable.record_skip_mid_red, ScreenAdapter.scaleIntToPx(120), ScreenAdapter.scaleToPx(40.6f));

        skipEndWhite = ImageUtils.loadResourceResized(R.drawable.record_skip_end_white, ScreenAdapter.scaleIntToPx(120), ScreenAdapter.scaleToPx(40.6f));
        skipEndRed = ImageUtils.loadResourceResized(R.drawable.record_skip_end_red, ScreenAdapter.scaleIntToPx(120), ScreenAdapter.scaleToPx(40.6f));

        int textHeight = TextUtil.getTextHeight(AppUtils.getDimensionPixels(R.dimen.font_size_14));
        // Centers the button horizontally, using the start bitmap's size for every mark type.
        int leftMargin = (ScreenAdapter.screenWidth - skipStartWhite.getWidth()) / 2;

        if (hasPitch) {
            // With pitch, the button is centered in the panel; without it, around the text line at
            // yOffset.
            topMargin = this.topMargin + (panelHeight - skipStartWhite.getHeight()) / 2;
        } else {
            topMargin = yOffset + (textHeight - skipStartWhite.getHeight()) / 2;
        }

        skipButton = new TouchButton(leftMargin, topMargin, skipStartWhite.getWidth(), skipStartWhite.getHeight(), skipStartWhite, false);
    }

    private boolean isPlaying() {
        return playState == 4
                || playState == 3
                || playState == 5
                || playState == 7
                || playState == 6;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }


    public void setRecordListener(PlaybackCallback recordListener) {
        this.recordListener = recordListener;
    }


    public void setHitCount(int hitCount) {
        this.hitCount = hitCount;
    }

    public void setRecording(boolean recording) {
        this.recording = recording;
    }

    public void setLatency(int currentTiming) {
        this.latency = currentTiming;
    }

    public int[] getCenter() {
        // Screen center x and the panel's vertical center.
        return new int[]{ScreenAdapter.screenWidth / 2, topMargin + panelHeight / 2};
    }
}
