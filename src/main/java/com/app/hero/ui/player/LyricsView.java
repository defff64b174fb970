/*
 * Renders karaoke lyrics in one of several formats chosen by an integer lyric type: two word-timed
 * line blocks filled by a progress width, a list of timed lines that slides up as each line
 * starts, wrapped plain text the user scrolls by touch, or a placeholder message. setLyrics loads
 * a parser and raw text and computes offsets from the size set through setLayoutSize and
 * setViewOrigin, so those must be called first; onTimeChanged then advances the playback state and
 * draw paints that state onto a canvas. In play mode 5, timed lines are also shown in a
 * RecyclerView that is built on the UI thread through the attached Activity, and each play time is
 * passed to its adapter. Touch input either scrolls plain text through handleTouch or lets the
 * list take over until an auto-scroll task brings the current line back two seconds after the
 * finger lifts.
 */
package com.app.hero.ui.player;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.HeroApplication;
import com.app.hero.ui.context.ScreenAdapter;

import java.util.ArrayList;
import java.util.List;

import app.util2.AppLog;
import app.util2.AppUtils;
import app.util2.TextUtil;

import app.karaoke.player.GradientLyricLine;
import app.karaoke.player.LyricTextParser;
import app.karaoke.player.LyricSentence;
import app.karaoke.player.SpacingDecoration;

/**
 * Lyrics renderer.
 * <p>
 * Draws word-timed line pairs, synced line lists or plain text onto a canvas,
 * or shows the lines in a scrolling list when the play mode is 5.
 */
public class LyricsView {

    /**
     * Scaled to the screen by ScreenAdapter once, when the class loads, so these sizes are shared
     * by every instance.
     */
    public static final int SIDE_MARGIN = ScreenAdapter.scaleIntToPx(20);
    public static final int LINE_PADDING = ScreenAdapter.scaleIntToPx(10);
    /**
     * Screen width less the x offset on both sides and two line paddings; NARROW_TEXT_WIDTH below
     * subtracts five paddings instead.
     */
    public static final int WIDE_TEXT_WIDTH = ScreenAdapter.screenWidth - ScreenAdapter.getXOffset() * 2 - (LINE_PADDING * 2);
    public static final int NARROW_TEXT_WIDTH = ScreenAdapter.screenWidth - ScreenAdapter.getXOffset() * 2 - (LINE_PADDING * 5);
    public static final int LINE_GAP = ScreenAdapter.scaleIntToPx(10);
    public static final int TEXT_SIZE_LARGE = ScreenAdapter.scaleToPx(30.0f);
    public static final int TEXT_SIZE_MEDIUM = ScreenAdapter.scaleToPx(26.0f);
    public static final int TEXT_SIZE_SMALL = ScreenAdapter.scaleToPx(26.0f);
    /**
     * Used for both the stroke color and the shadow layer of outlinePaint.
     */
    private final int shadowColor = 0xAA000000;
    private final int horizontalPadding = ScreenAdapter.scaleIntToPx(15);
    private Context context;
    private Activity activity;
    private RelativeLayout listContainer;
    private RecyclerView lyricList;
    private LinearLayoutManager listLayoutManager;
    /**
     * Pixel distance from the list's top at which scrollToPositionWithOffset places the current
     * line; set in initLyricList.
     */
    private float scrollOffset;
    private Handler uiHandler;
    /**
     * Scrolls the list back to the current line after a manual scroll; it is posted two seconds
     * after a finger lifts and cancelled while the finger moves.
     */
    private Runnable autoScrollTask;
    /**
     * Number of rows visible in the list; half of it, rounded down, is the number of blank rows
     * padded above the lyrics.
     */
    private int visibleLineCount;
    /**
     * Milliseconds: lines starting at or after this time cannot be seeked by tap, and the list
     * stops after the first line that ends past it.
     */
    private int seekTimeLimit;
    private LyricSeekListener seekListener;
    private LyricAdapter lyricAdapter;
    /**
     * Pair from lyricParser.getLinesAround: index 0 becomes currentRow and index 1 becomes
     * nextRow.
     */
    private LyricSentence[] currentRows;
    private LyricSentence currentRow;
    private LyricSentence nextRow;
    private GradientLyricLine currentLineBlock;
    private GradientLyricLine nextLineBlock;
    /**
     * Cleared when the other row of the pair is the parser's last row and this row has already
     * ended.
     */
    private boolean showCurrentLine;
    private boolean showNextLine;
    private boolean centerAligned;
    private int viewX;
    private int viewY;
    /**
     * Format code set in setLyrics; draw, onTimeChanged, updatePlayTime and computeLineOffsets
     * each switch on it.
     */
    private int lyricType;
    /**
     * Set through setPlayMode; the value 5 turns on the list and changes where lines above the
     * current one are cut off.
     */
    private int displayMode;
    private int playTime;
    private int timeOffset;
    private int touchY;
    private int lastTouchY;
    private Paint currentPaint;
    private Paint highlightPaint;
    private Paint outlinePaint;
    /**
     * Index into syncedLines of the line being sung; -1 means playback is before the first line.
     * It starts at -2 until setLyrics resets it.
     */
    private int currentIndex;
    /**
     * Resting baseline of the current synced line; after each seek, drawY starts one or two lines
     * below it and moves up to it.
     */
    private int baseY;
    private int drawY;
    /**
     * Play time after which scrollSyncedLyrics runs seekToTime again; set by advanceIndex.
     */
    private long nextChangeTime;
    private float pendingScroll;
    /**
     * Top of the first plain-text line before contentOffsetY is added; scrollBy keeps it between
     * viewY and a lower bound at which the last line sits at the bottom.
     */
    private int plainScrollY;
    private LyricSentence[] syncedLines;
    private String rawText;
    private String[] plainLines;
    /**
     * True from the first finger move in the list until autoScrollTask runs; while it is set,
     * seekToTime does not move the list.
     */
    private boolean userScrolling;
    /**
     * Set by setDisplayMode; the value 2 turns off tap seeking in the list.
     */
    private int maxLines;
    /**
     * Rows backing the list adapter: blank padding rows, then the synced lines, then two blank
     * rows.
     */
    private List<LyricSentence> displayRows;
    private int topMargin;
    private int bottomMargin;
    private int textColor;
    private int highlightColor;
    private LyricTextParser lyricParser;
    /**
     * Filled pixel width of nextRow: written by updateNextRowProgress and applied to nextLineBlock
     * when drawing.
     */
    private float currentProgress;
    /**
     * Filled pixel width of currentRow: written by updateCurrentRowProgress and applied to
     * currentLineBlock when drawing.
     */
    private float nextProgress;
    private int viewWidth;
    private int viewHeight;
    /**
     * Added to x when center-aligned blocks are drawn; contentOffsetY below is a baseline offset
     * whose use depends on the lyric type.
     */
    private int contentOffsetX;
    private int contentOffsetY;
    private float scrollProgress;
    /**
     * Pixel spacing between consecutive synced or plain lines: the text bounds height plus
     * LINE_GAP.
     */
    private int lineHeight;
    /**
     * Pixels that drawY moves per frame during the slide after a line change.
     */
    private int scrollStep;
    private float textSize;

    /**
     * Creates a new LyricsView.
     *
     * @param textColor      color for normal (not yet sung) text
     * @param highlightColor color for highlighted (already sung) text
     * @param textSizePx     text size in pixels
     * @param drawOutline    whether to draw a shadow outline beneath the text
     */
    public LyricsView(int textColor, int highlightColor, int textSizePx, boolean drawOutline) {
        // lineHeight, scrollStep and textSize are first set from TEXT_SIZE_LARGE and are
        // overwritten at the end from textSizePx.
        this.lineHeight = TextUtil.getTextBoundsHeight(TEXT_SIZE_LARGE);
        this.scrollStep = 8;
        this.textSize = TEXT_SIZE_LARGE;
        this.viewWidth = 0;
        this.viewHeight = 0;
        this.contentOffsetX = 0;
        this.contentOffsetY = 0;
        this.lyricParser = null;
        this.currentProgress = 0.0f;
        this.nextProgress = 0.0f;
        this.scrollProgress = 0.0f;
        this.currentLineBlock = null;
        this.nextLineBlock = null;
        this.showCurrentLine = true;
        this.showNextLine = true;
        this.centerAligned = false;
        this.viewX = 0;
        this.viewY = 0;
        this.lyricType = 0;
        // displayMode starts at 3, so the list stays off until setPlayMode(5) is called.
        this.displayMode = 3;
        this.playTime = 0;
        this.timeOffset = 0;
        this.touchY = 0;
        this.lastTouchY = 0;
        this.currentPaint = null;
        this.highlightPaint = null;
        this.outlinePaint = null;
        this.currentIndex = -2;
        this.baseY = 0;
        this.drawY = 0;
        this.nextChangeTime = 0L;
        this.pendingScroll = 0.0f;
        this.plainScrollY = 0;
        this.syncedLines = null;
        this.rawText = null;
        this.plainLines = null;
        this.userScrolling = false;
        this.maxLines = 1;
        this.displayRows = new ArrayList<>();
        this.topMargin = 0;
        this.bottomMargin = 0;
        this.textSize = textSizePx;
        this.textColor = textColor;
        this.highlightColor = highlightColor;
        this.currentLineBlock = new GradientLyricLine();
        this.nextLineBlock = new GradientLyricLine();
        currentPaint = new Paint();
        currentPaint.setStyle(Paint.Style.FILL);
        currentPaint.setAntiAlias(true);
        currentPaint.setColor(textColor);
        currentPaint.setTextSize(textSize);
        // Without an outline, outlinePaint stays null, and every draw path checks for that before
        // stroking the text.
        if (drawOutline) {
            outlinePaint = new Paint();
            outlinePaint.setStyle(Paint.Style.STROKE);
            outlinePaint.setAntiAlias(true);
            outlinePaint.setColor(shadowColor);
            outlinePaint.setTextSize(textSize);
            outlinePaint.setShadowLayer(1, 0, 0, shadowColor);
        }
        highlightPaint = new Paint();
        highlightPaint.setStyle(Paint.Style.FILL);
        highlightPaint.setAntiAlias(true);
        highlightPaint.setColor(highlightColor);
        highlightPaint.setTextSize(textSize);
        // Both blocks get the same size, colors and paints; outlinePaint may be null here.
        this.currentLineBlock.setup(textSizePx, highlightColor, textColor, currentPaint, outlinePaint);
        this.nextLineBlock.setup(textSizePx, highlightColor, textColor, currentPaint, outlinePaint);
        // Example: if the text bounds height plus LINE_GAP is 48 px, scrollStep is 8, so the slide
        // in drawSyncedLyrics covers one line in six frames.
        this.lineHeight = TextUtil.getTextBoundsHeight(this.textSize) + LINE_GAP;
        this.scrollStep = lineHeight / 6;
    }

    /**
     * Fills displayRows from syncedLines and then, on the UI thread, sizes the list container and
     * RecyclerView, installs the adapter, the spacing and the tap and touch listeners, and creates
     * autoScrollTask. It needs attachContext first, because it uses activity to find views and
     * post work.
     */
    private void initLyricList() {
        if (syncedLines == null) {
            return;
        }
        if (displayRows == null) {
            displayRows = new ArrayList<>();
        }
        displayRows.clear();
        // The list position of syncedLines[i] is i plus this blank count; with visibleLineCount 5
        // there are two blank rows.
        int skipCount = visibleLineCount / 2;

        for (int i = 0; i < skipCount; i++) {
            displayRows.add(new LyricSentence());
        }

        // Example: with seekTimeLimit 60000 and lines ending at 30000, 58000, 64000 and 70000, the
        // scan stops at index 2, so the first three lines are listed and the fourth is left out.
        // With seekTimeLimit 0, it stops at the first non-null line with a positive endTime.
        int visibleEnd = syncedLines.length;

        for (int i = 0; i < visibleEnd; i++) {
            if (syncedLines[i] != null && seekTimeLimit < syncedLines[i].endTime) {
                visibleEnd = i + 1;
                break;
            }
        }

        for (int i = 0; i < visibleEnd; i++) {
            if (i < syncedLines.length) {
                displayRows.add(syncedLines[i]);
            }
        }

        displayRows.add(new LyricSentence());
        displayRows.add(new LyricSentence());
        activity.runOnUiThread(new Runnable() {
            @Override
            @SuppressLint("ClickableViewAccessibility")
            public void run() {
                listContainer = activity.findViewById(R.id.mulrelayout);
                FrameLayout.LayoutParams containerLp = (FrameLayout.LayoutParams) listContainer.getLayoutParams();
                containerLp.topMargin = listContainer.getTop() + topMargin;
                listContainer.setLayoutParams(containerLp);

                if (uiHandler == null) {
                    uiHandler = new Handler(Looper.getMainLooper());
                }

                lyricList = activity.findViewById(R.id.lrcMulListView);
                ViewGroup.LayoutParams lp = lyricList.getLayoutParams();
                lp.height = viewHeight;
                // The half-height value is replaced at once: 42 dp for each pair of visible rows,
                // or 84 dp when visibleLineCount is 0. With visibleLineCount 5, 5 / 2 is 2 in
                // integer math, so the offset is also 84 dp.
                scrollOffset = lp.height / 2.0f;
                if (visibleLineCount != 0) {
                    scrollOffset = AppUtils.dpToPxWithContext(activity, 42.0f) * (visibleLineCount / 2);
                } else {
                    scrollOffset = AppUtils.dpToPxWithContext(activity, 84.0f);
                }

                lyricList.setLayoutParams(lp);
                lyricAdapter = new LyricAdapter(context);
                lyricAdapter.setLines(displayRows);
                listLayoutManager = new LinearLayoutManager(activity);
                listLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                lyricList.setLayoutManager(listLayoutManager);
                lyricList.setHasFixedSize(true);
                // The list view keeps one spacing and one tap listener: those that an earlier
                // song put on it (through this instance or an earlier one) are taken off first.
                if (lyricList.getItemDecorationCount() > 0) {
                    lyricList.removeItemDecorationAt(0);
                    // The tag set below holds the most recently installed listener, so it can be
                    // found and removed here.
                    lyricList.removeOnItemTouchListener((RecyclerView.OnItemTouchListener) lyricList.getTag(R.id.lrcMulListView));
                }
                lyricList.addItemDecoration(new SpacingDecoration(2));
                RecyclerView.OnItemTouchListener tapListener = new LyricAdapter.TapAwareViewHolder(lyricList) {
                    @Override
                    public void onItemTap(RecyclerView.ViewHolder vh) {
                        // Taps seek only in play mode 5 and only when maxLines is not 2.
                        if (displayMode != 5 || maxLines == 2) {
                            return;
                        }

                        if (!(vh instanceof LyricAdapter.LyricViewHolder)) {
                            return;
                        }

                        LyricSentence line = ((LyricAdapter.LyricViewHolder) vh).getLyricLine();
                        if (line == null) {
                            return;
                        }

                        // Rows with endTime 0, lines starting at or after seekTimeLimit, and taps
                        // made while no listener is set are all ignored.
                        if (line.endTime == 0 || line.startTime >= seekTimeLimit || seekListener == null) {
                            return;
                        }

                        seekListener.onLineSeek(line);
                        // After a seek, the pending auto-scroll is restarted, so the list waits
                        // two more seconds before it returns to the current line.
                        if (uiHandler != null && autoScrollTask != null) {
                            uiHandler.removeCallbacks(autoScrollTask);
                            uiHandler.postDelayed(autoScrollTask, 2000L);
                        }
                    }
                };
                lyricList.addOnItemTouchListener(tapListener);
                lyricList.setTag(R.id.lrcMulListView, tapListener);

                lyricList.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (v.getId() == R.id.lrcMulListView) {
                            // MotionEvent action 1 is ACTION_UP and 2 is ACTION_MOVE: lifting the
                            // finger schedules the return to the current line, and moving marks a
                            // manual scroll and cancels any pending return.
                            switch (event.getAction()) {
                                case 1:
                                    if (uiHandler != null && autoScrollTask != null) {
                                        uiHandler.postDelayed(autoScrollTask, 2000L);
                                    }
                                    break;
                                case 2:
                                    userScrolling = true;
                                    if (uiHandler != null && autoScrollTask != null) {
                                        uiHandler.removeCallbacks(autoScrollTask);
                                    }
                                    break;
                            }
                        }

                        // Returning false leaves the event to the RecyclerView, so it still
                        // scrolls and delivers taps.
                        return false;
                    }
                });

                // 2 is View.OVER_SCROLL_NEVER.
                lyricList.setOverScrollMode(2);
                lyricList.setAdapter(lyricAdapter);

                autoScrollTask = new Runnable() {
                    @Override
                    public void run() {
                        // Acts only after a manual scroll, so a lift without earlier movement does
                        // nothing.
                        if (lyricList == null ||
                                currentIndex < 0 || lyricAdapter == null ||
                                lyricAdapter.getItemCount() < currentIndex || !userScrolling) {
                            return;
                        }
                        userScrolling = false;
                        // Adding the blank padding count maps the line index to its list position,
                        // so the current line lands scrollOffset pixels from the top.
                        int center = currentIndex + (visibleLineCount / 2);

                        if (listLayoutManager != null && listLayoutManager instanceof LinearLayoutManager) {
                            listLayoutManager.scrollToPositionWithOffset(center, (int) (scrollOffset));
                        }
                    }
                };
            }
        });
    }

    /**
     * Renders both the current-line and next-line gradient lyric blocks.
     */
    private void drawLyricBlocks(Canvas canvas) {
        if (showCurrentLine) {
            // The current block is filled with nextProgress, which updateCurrentRowProgress
            // computes for currentRow.
            currentLineBlock.setProgress(nextProgress);

            if (centerAligned) {
                currentLineBlock.draw(canvas, viewX + contentOffsetX, viewY + contentOffsetY);
            } else {
                // Without center alignment, each block is centered on the full screen width, and
                // viewX and contentOffsetX are ignored.
                int currentBlockCenterX = (ScreenAdapter.screenWidth - currentLineBlock.getWidth()) / 2;
                currentLineBlock.draw(canvas, currentBlockCenterX, viewY + contentOffsetY);
            }
        }

        // The next block is drawn viewHeight / 2 below the current one and filled with
        // currentProgress, which updateNextRowProgress computes for nextRow.
        if (showNextLine) {
            nextLineBlock.setProgress(currentProgress);

            if (centerAligned) {
                // When center aligned, the next block is right-aligned to viewWidth past
                // contentOffsetX; if it is too wide for that, it starts at the left like the
                // current block.
                if (contentOffsetX + viewWidth - nextLineBlock.getWidth() < 0) {
                    nextLineBlock.draw(canvas, viewX + contentOffsetX, viewY + contentOffsetY + viewHeight / 2);
                } else {
                    nextLineBlock.draw(canvas, viewX + contentOffsetX + viewWidth - nextLineBlock.getWidth(), viewY + contentOffsetY + viewHeight / 2);
                }
            } else {
                int nextBlockCenterX = (ScreenAdapter.screenWidth - nextLineBlock.getWidth()) / 2;
                nextLineBlock.draw(canvas, nextBlockCenterX, viewY + contentOffsetY + viewHeight / 2);
            }
        }
    }

    /**
     * Renders LRC-format synced lyrics, scrolling current line up and drawing
     * adjacent lines above/below.
     */
    private void drawSyncedLyrics(Canvas canvas) {
        if (syncedLines == null || syncedLines.length <= 0) {
            return;
        }

        float scrollY;

        if (currentIndex != -1 && syncedLines[currentIndex] != null) {
            // After a seek, drawY starts below baseY and moves up by scrollStep each frame,
            // clamped at baseY, so the new line slides into place.
            if (drawY > baseY) {
                drawY -= scrollStep;

                if (drawY <= baseY) {
                    drawY = baseY;
                }

                scrollY = drawY;
            } else {
                scrollY = baseY;
            }
            long lineStart = syncedLines[currentIndex].startTime;
            long lineDuration = syncedLines[currentIndex].duration;

            float elapsed = playTime - lineStart;
            // Fraction of the current line already sung, measured from the line start and clamped
            // to the range 0 to 1.
            float pct = elapsed * 1.0f / lineDuration;

            if (pct > 1.0f) {
                pct = 1.0f;
            } else if (pct < 0.0f) {
                pct = 0.0f;
            }

            // The line is centered first. A line wider than the view gets a negative x and instead
            // scrolls left with pct, stopping when its end is 10 px inside the right edge.
            // Example: viewX 0, viewWidth 600, text 800: the centered x is -100; at pct 0.1, x is
            // -80; at pct 0.5, x would be -400, which is past -200, so it is pinned at -210.
            int currentLineX = viewX + (viewWidth - TextUtil.measureTextWidth(syncedLines[currentIndex].text, textSize)) / 2;

            if (currentLineX < 0) {
                currentLineX = viewX - (int) (pct * TextUtil.measureTextWidth(syncedLines[currentIndex].text, textSize));
            }

            if (currentLineX < 0 && currentLineX < viewX + (viewWidth - TextUtil.measureTextWidth(syncedLines[currentIndex].text, textSize))) {
                currentLineX = (viewX + (viewWidth - TextUtil.measureTextWidth(syncedLines[currentIndex].text, textSize))) - 10;
            }

            // Only the outline is limited to the view's vertical range; the highlighted text is
            // drawn at scrollY in every case.
            if (scrollY < viewY + viewHeight && scrollY >= viewY && outlinePaint != null) {
                canvas.drawText(syncedLines[currentIndex].text, currentLineX, scrollY, outlinePaint);
            }

            canvas.drawText(syncedLines[currentIndex].text, currentLineX, scrollY, highlightPaint);
        } else {
            // With no current line, the following lines are laid out from baseY, starting with
            // syncedLines[0].
            scrollY = baseY;
        }
        int totalLines = syncedLines.length;

        float belowY = scrollY;

        // Following lines are placed one lineHeight apart below the current line until one would
        // reach the view's bottom edge; a null entry or null text still uses up its slot.
        for (int i = currentIndex + 1; i < totalLines; i++) {
            belowY += lineHeight;

            if (belowY >= viewY + viewHeight) {
                break;
            }

            if (syncedLines == null || syncedLines[i] == null || syncedLines[i].text == null) {
                continue;
            }

            int belowLineX = viewX + (viewWidth - TextUtil.measureTextWidth(syncedLines[i].text, textSize)) / 2;

            // When the centered x is negative, the line is left-aligned at viewX instead of
            // scrolled, unlike the current line.
            if (belowLineX < 0) {
                belowLineX = viewX;
            }

            if (outlinePaint != null) {
                canvas.drawText(syncedLines[i].text, belowLineX, belowY, outlinePaint);
            }

            canvas.drawText(syncedLines[i].text, belowLineX, belowY, currentPaint);
        }

        // Earlier lines go upward from the current line's y. Play mode 5 draws them down to viewY;
        // other modes need half a line of room above the baseline.
        for (int i = currentIndex - 1; i >= 0; i--) {
            scrollY -= lineHeight;

            if (displayMode == 5) {
                if (scrollY < viewY) {
                    break;
                }
            } else {
                if ((scrollY - lineHeight / 2) < viewY) {
                    break;
                }
            }

            if (syncedLines == null || syncedLines[i] == null || syncedLines[i].text == null) {
                continue;
            }

            int aboveLineX = viewX + (viewWidth - TextUtil.measureTextWidth(syncedLines[i].text, textSize)) / 2;

            if (aboveLineX < 0) {
                aboveLineX = viewX;
            }

            if (outlinePaint != null) {
                canvas.drawText(syncedLines[i].text, aboveLineX, scrollY, outlinePaint);
            }

            canvas.drawText(syncedLines[i].text, aboveLineX, scrollY, currentPaint);
        }
    }

    /**
     * Renders unsynced plain-text lyrics, scrolling the full list as a whole.
     */
    private void drawPlainLyrics(Canvas canvas) {
        if (plainLines == null || plainLines.length <= 0) {
            return;
        }
        int lineY;

        for (int i = 0; i < plainLines.length; i++) {
            // Line i's baseline is plainScrollY + contentOffsetY + i * lineHeight. Lines above the
            // top use the same cut-off as drawSyncedLyrics, and drawing stops at the first line
            // below the bottom.
            lineY = plainScrollY + contentOffsetY + i * lineHeight;
            if (displayMode == 5) {
                if (lineY < viewY) {
                    continue;
                }
            } else if (lineY - lineHeight / 2 < viewY) {
                continue;
            }

            if (lineY > viewY + viewHeight) {
                break;
            }

            int lineX = viewX + (viewWidth - TextUtil.measureTextWidth(plainLines[i], textSize)) / 2;

            if (outlinePaint != null) {
                canvas.drawText(plainLines[i], lineX, lineY, outlinePaint);
            }

            canvas.drawText(plainLines[i], lineX, lineY, currentPaint);
        }
    }

    /**
     * Concatenates the first count entries of sentence.words, which is the text before word count;
     * count 0 yields no characters, and count must not exceed words.length.
     */
    private String joinChars(LyricSentence sentence, int count) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < count; i++) {
            sb.append(sentence.words[i]);
        }

        return sb.toString();
    }

    /**
     * Computes vertical/horizontal baseline offsets after size or format changes.
     */
    private void computeLineOffsets() {
        // Runs only after setLayoutSize has set a nonzero width and height; otherwise the offsets
        // keep their previous values.
        if (viewHeight == 0 || viewWidth == 0) {
            return;
        }

        switch (lyricType) {
            case 1:
            case 6:
            case 0:
                // Set only while still zero, and resetPlayback leaves it unchanged, so a later
                // song of these types keeps the earlier value.
                if (contentOffsetY == 0) {
                    contentOffsetY = TextUtil.getTextBaselineY(viewHeight / 2, textSize);
                }

                break;
            case 5:
            case 2:
                // resetPlayback zeroes baseY, so it is recomputed for each song: the view's
                // vertical middle in play mode 5, and one lineHeight above the middle otherwise.
                if (baseY == 0) {
                    if (displayMode == 5) {
                        baseY = viewY + (viewHeight / 2);
                    } else {
                        baseY = viewY + (viewHeight / 2) - lineHeight;
                    }

                    drawY = baseY;
                }

                break;
            case 3:
                if (rawText == null) {
                    return;
                }

                // Wraps the trimmed raw text to viewWidth at the current text size and starts with
                // the first line at the top of the view; the offset is a baseline within one line
                // height.
                plainLines = TextUtil.wrapText(rawText.trim(), textSize, viewWidth);
                plainScrollY = viewY;
                contentOffsetY = TextUtil.getTextBaselineY(lineHeight, textSize);
                break;
        }
    }

    /**
     * Adjusts text size depending on format when center-aligned mode is enabled.
     */
    private void updateTextSize() {
        // Changes the size only when center aligned: types 1, 6 and 0 use TEXT_SIZE_SMALL, the
        // rest use TEXT_SIZE_MEDIUM, and the three paints and lineHeight follow the new size.
        if (centerAligned) {
            switch (lyricType) {
                case 1:
                case 6:
                case 0:
                    textSize = TEXT_SIZE_SMALL;
                    break;
                default:
                    textSize = TEXT_SIZE_MEDIUM;
                    break;
            }

            if (highlightPaint != null) {
                highlightPaint.setTextSize(textSize);
            }

            if (outlinePaint != null) {
                outlinePaint.setTextSize(textSize);
            }

            if (currentPaint != null) {
                currentPaint.setTextSize(textSize);
            }

            lineHeight = TextUtil.getTextBoundsHeight(textSize) + LINE_GAP;
        }
    }

    /**
     * Full reset, dropping the lyric data, paints, line blocks and pending UI callbacks.
     */
    private void resetAll() {
        // Unlike resetPlayback, this also drops the paints, the line blocks, the view geometry and
        // the list rows, and removes every message and callback from uiHandler, including a
        // pending autoScrollTask.
        viewWidth = 0;
        viewHeight = 0;
        contentOffsetX = 0;
        contentOffsetY = 0;
        lyricParser = null;
        currentProgress = 0.0f;
        nextProgress = 0.0f;
        currentRows = null;
        currentRow = null;
        nextRow = null;
        currentLineBlock = null;
        nextLineBlock = null;
        showNextLine = showCurrentLine = true;
        viewY = viewX = 0;
        playTime = 0;
        currentPaint = null;
        highlightPaint = null;
        currentIndex = -1;
        baseY = 0;
        drawY = 0;
        nextChangeTime = 0L;
        scrollProgress = 0.0f;
        plainScrollY = 0;
        syncedLines = null;
        rawText = null;
        plainLines = null;

        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
            uiHandler = null;
        }

        if (syncedLines != null) {
            syncedLines = null;
        }

        if (displayRows != null) {
            displayRows.clear();
            displayRows = null;
        }
    }

    /**
     * Lighter reset - called at the start of {@link #setLyrics} without losing the view itself.
     */
    private void resetPlayback() {
        // Keeps the paints, view geometry, contentOffsetY and the list views, so the same instance
        // can load another song; the line blocks only lose their text.
        lyricParser = null;
        currentProgress = 0.0f;
        nextProgress = 0.0f;
        currentRows = null;
        currentRow = null;
        nextRow = null;

        if (currentLineBlock != null) {
            currentLineBlock.setText(null);
        }

        if (nextLineBlock != null) {
            nextLineBlock.setText(null);
        }

        showNextLine = showCurrentLine = true;
        lyricType = 0;
        playTime = 0;
        touchY = 0;
        lastTouchY = 0;
        // -1 is the before-first-line state that advanceIndex and seekToTime expect.
        currentIndex = -1;
        baseY = 0;
        drawY = 0;
        nextChangeTime = 0L;
        scrollProgress = 0.0f;
        plainScrollY = 0;
        syncedLines = null;
        rawText = null;
        plainLines = null;
    }

    /**
     * Forgets the displayed pair, so the next updateCurrentRows call fetches a fresh pair around
     * the new time; used after a jump in playback and when both rows lie in the future.
     */
    private void clearCurrentLine() {
        currentRow = null;
        nextRow = null;
        currentProgress = 0.0f;
        nextProgress = 0.0f;
        showCurrentLine = showNextLine = true;
    }

    /**
     * Updates the progress fill width for the forward-preview (next) line.
     */
    private void updateNextRowProgress(long time) {
        // wordTimes needs one more entry than charCount: word i spans wordTimes[i] to wordTimes[i
        // + 1]. The fill is the width of the earlier words plus the elapsed share of word i, using
        // integer division. Example: wordTimes 1000, 1400, 2000, time 1200 and word 0 90 px wide
        // give 0 + 200 * 90 / 400 = 45 px. A time outside every word leaves currentProgress
        // unchanged.
        int wordCount = nextRow.charCount;

        for (int i = 0; i < wordCount; i++) {
            if (nextRow.wordTimes[i] <= time && nextRow.wordTimes[i + 1] > time) {
                currentProgress = TextUtil.measureTextWidth(joinChars(nextRow, i), textSize);
                long wordDuration = nextRow.wordTimes[i + 1] - nextRow.wordTimes[i];

                if (wordDuration > 0) {
                    currentProgress += (time - nextRow.wordTimes[i]) * TextUtil.measureTextWidth(nextRow.words[i], textSize) / wordDuration;
                }

                break;
            }
        }
    }

    /**
     * For non-sync formats: keeps the current/next line blocks in sync with playback time.
     */
    private void updateCurrentRows(int time) {
        if (lyricParser == null) {
            return;
        }

        try {
            // On the first call after loading or clearing, fetch the pair around time. A row that
            // has ended is hidden when its partner is the parser's last row, meaning a row whose
            // wordCount equals getCount() - 1.
            if (currentRow == null) {
                currentRows = lyricParser.getLinesAround(time);
                if (currentRows == null) {
                    return;
                }

                currentRow = currentRows[0];
                nextRow = currentRows[1];
                currentLineBlock.setText(currentRow.text);
                nextLineBlock.setText(nextRow.text);

                if (nextRow.wordCount == lyricParser.getCount() - 1) {
                    if (time > currentRow.endTime) {
                        showCurrentLine = false;
                    }
                }

                if (currentRow.wordCount == lyricParser.getCount() - 1) {
                    if (time > nextRow.endTime) {
                        showNextLine = false;
                    }
                }
            } else {
                // Both rows have ended and neither is the last row, so move on to the pair around
                // the new time.
                if (currentRow.endTime < time && nextRow.endTime < time &&
                        currentRow.wordCount < lyricParser.getCount() - 1 && nextRow.wordCount < lyricParser.getCount() - 1) {
                    currentRows = lyricParser.getLinesAround(time);
                    if (currentRows == null) {
                        return;
                    }

                    currentRow = currentRows[0];
                    nextRow = currentRows[1];
                    currentLineBlock.setText(currentRow.text);
                    nextLineBlock.setText(nextRow.text);
                }

                // currentRow is being sung, so its fill is recomputed from zero.
                if (currentRow.startTime <= time && currentRow.endTime > time) {
                    currentProgress = 0.0f;
                    updateCurrentRowProgress(time);

                    // nextRow started earlier while currentRow is still active: replace it with
                    // whichever row of the new pair is not currentRow, matching rows by wordCount.
                    if (nextRow.startTime < time) {
                        if (nextRow.wordCount < lyricParser.getCount() - 1) {
                            LyricSentence[] rows = lyricParser.getLinesAround(time);
                            if (rows == null) {
                                return;
                            }

                            if (currentRow.wordCount == rows[1].wordCount) {
                                nextRow = rows[0];
                            } else {
                                nextRow = rows[1];
                            }

                            currentRows[0] = currentRow;
                            currentRows[1] = nextRow;
                            nextLineBlock.setText(nextRow.text);

                            if (nextRow.wordCount == lyricParser.getCount() - 1) {
                                if (time > currentRow.endTime) {
                                    showCurrentLine = false;
                                }
                            }

                            if (currentRow.wordCount == lyricParser.getCount() - 1) {
                                if (time > nextRow.endTime) {
                                    showNextLine = false;
                                }
                            }
                        }
                    } else if (nextRow.startTime <= time && nextRow.endTime > time) {
                        updateNextRowProgress(time);
                    }
                } else {
                    // currentRow is not active. In a gap after it, or after both rows have ended
                    // with currentRow last, currentRow stays fully filled and nextRow stays empty.
                    if ((currentRow.endTime < time && nextRow.startTime > time) ||
                            (currentRow.endTime < time && nextRow.endTime < time && currentRow.wordCount == lyricParser.getCount() - 1)) {
                        currentProgress = 0.0f;
                        nextProgress = TextUtil.measureTextWidth(currentRow.text, textSize);
                    } else if (nextRow.startTime <= time && nextRow.endTime > time) {
                        nextProgress = 0.0f;
                        updateNextRowProgress(time);

                        if (currentRow.startTime < time) {
                            LyricSentence[] rows = lyricParser.getLinesAround(time);
                            if (rows == null) {
                                return;
                            }

                            if (nextRow.wordCount == rows[1].wordCount) {
                                currentRow = rows[0];
                            } else {
                                currentRow = rows[1];
                            }

                            currentRows[0] = currentRow;
                            currentRows[1] = nextRow;
                            currentLineBlock.setText(currentRow.text);

                            if (nextRow.wordCount == lyricParser.getCount() - 1) {
                                if (time > currentRow.endTime) {
                                    showCurrentLine = false;
                                }
                            }

                            if (currentRow.wordCount == lyricParser.getCount() - 1) {
                                if (time > nextRow.endTime) {
                                    showNextLine = false;
                                }
                            }
                        }
                    } else if ((currentRow.endTime > time && nextRow.startTime < time) ||
                            (currentRow.endTime < time && nextRow.endTime < time && nextRow.wordCount == lyricParser.getCount() - 1)) {
                        nextProgress = 0.0f;

                        currentProgress = TextUtil.measureTextWidth(nextRow.text, textSize);
                    } else if (currentRow.endTime > time && nextRow.startTime > time) {
                        currentProgress = 0.0f;
                        nextProgress = 0.0f;
                        clearCurrentLine();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For sync formats: moves to the line matching the playback time and passes the time to the list adapter.
     */
    private void scrollSyncedLyrics(int time) {
        if (lyricParser == null) {
            return;
        }

        if (syncedLines == null) {
            return;
        }

        // Seeks only once time passes nextChangeTime, so the lines are not rescanned between line
        // changes.
        if (currentIndex <= syncedLines.length - 1) {
            if (nextChangeTime < time) {
                seekToTime(time);
            }

            if (currentIndex < 0) {
                return;
            }

            // The list exists only after initLyricList. The adapter receives every play time, not
            // only line changes, and redraws all rows on the UI thread.
            if (lyricList == null) {
                return;
            }

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (lyricAdapter != null) {
                        lyricAdapter.setPlayTime(time);
                        lyricAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    /**
     * Finds and commits the line index matching {@code time}, ready for rendering.
     */
    private void seekToTime(int time) {
        if (syncedLines == null || syncedLines.length <= 0) {
            return;
        }

        int totalLines = syncedLines.length;
        int matchIdx;

        // Finds the first non-null line that starts after time; one less is the last line started
        // at or before it. Example: starts of 1000, 5000 and 9000 give index 1 for time 6000, -1
        // for 500 and 2 for 10000.
        for (matchIdx = 0; matchIdx < totalLines; matchIdx++) {
            if (syncedLines[matchIdx] == null || time >= syncedLines[matchIdx].startTime) {
                continue;
            }

            break;
        }

        scrollProgress = 0.0f;

        matchIdx--;
        currentIndex = matchIdx;

        // Puts drawY one line below baseY, or two lines in play mode 5, so drawSyncedLyrics slides
        // the line up into place.
        if (displayMode == 5) {
            drawY = baseY + (lineHeight * 2);
        } else {
            drawY = baseY + lineHeight;
        }

        advanceIndex();

        if (currentIndex < 0 && currentIndex != -1) {
            return;
        }

        if (lyricList == null) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!userScrolling) {
                    // Position of the current line in the padded list; before the first line, it
                    // targets the first real line instead of the padding row above it.
                    int center = currentIndex + (visibleLineCount / 2);

                    if (currentIndex == -1) {
                        center = visibleLineCount / 2;
                    }

                    if (listLayoutManager != null && listLayoutManager instanceof LinearLayoutManager) {
                        listLayoutManager.scrollToPositionWithOffset(center, (int) (scrollOffset));
                    }
                }
            }
        });
    }

    /**
     * Stores the time at which the displayed line next changes.
     */
    private void advanceIndex() {
        if (syncedLines == null || syncedLines.length <= 0) {
            return;
        }

        // Before the first line, the next change is the first line's start.
        if (currentIndex == -1 && syncedLines[0] != null) {
            nextChangeTime = syncedLines[0].startTime;
            return;
        }

        // lastIdx is the parser's last line index, or 0 when the parser has no lines.
        int lastIdx = lyricParser != null && lyricParser.getLines() != null ? lyricParser.getLines().length - 1 : 0;

        // On the last line, the index is held there and the next change comes 1500 ms after that
        // line ends. Example: an end time of 180000 gives 181500.
        if (currentIndex >= syncedLines.length - 1 && syncedLines[lastIdx] != null) {
            currentIndex = syncedLines.length - 1;

            nextChangeTime = syncedLines[lastIdx].endTime + 1500;

            return;
        }

        // Otherwise the next change is the start of the following line; a null following line
        // leaves nextChangeTime as it was.
        if (currentIndex + 1 <= syncedLines.length - 1) {
            if (syncedLines[currentIndex + 1] != null) {
                nextChangeTime = syncedLines[currentIndex + 1].startTime;
            }
        }
    }

    /**
     * Same fill rule as updateNextRowProgress, applied to currentRow and written to nextProgress,
     * which drawLyricBlocks gives to currentLineBlock.
     */
    private void updateCurrentRowProgress(long time) {
        int wordCount = currentRow.charCount;

        for (int i = 0; i < wordCount; i++) {
            if (currentRow.wordTimes[i] <= time && currentRow.wordTimes[i + 1] > time) {
                nextProgress = TextUtil.measureTextWidth(joinChars(currentRow, i), textSize);
                long wordDuration = currentRow.wordTimes[i + 1] - currentRow.wordTimes[i];

                if (wordDuration > 0) {
                    nextProgress += (time - currentRow.wordTimes[i]) * TextUtil.measureTextWidth(currentRow.words[i], textSize) / wordDuration;
                }

                return;
            }
        }
    }

    /**
     * Draws the lyric block for the current format onto the given canvas.
     */
    public void draw(Canvas canvas) {
        if (canvas == null) {
            return;
        }

        // Types 1 and 0 always draw the two blocks; type 6 draws them only outside play mode 5.
        switch (lyricType) {
            case 1:
                drawLyricBlocks(canvas);
                break;
            case 6:
                if (displayMode != 5) {
                    drawLyricBlocks(canvas);
                }

                break;
            case 5:
            case 2:
                drawSyncedLyrics(canvas);
                break;
            case 3:
                drawPlainLyrics(canvas);
                break;
            case 4:
                // Type 4 shows the no_lrc string centered on the screen width and recomputes
                // contentOffsetY on every call.
                contentOffsetY = TextUtil.getTextBaselineY(viewHeight / 2, textSize);
                String placeholder = HeroApplication.getInstance().getResources().getString(R.string.no_lrc);
                float msgW = TextUtil.measureTextWidth(placeholder, textSize);
                float msgX = ((float) ScreenAdapter.screenWidth - msgW) / 2.0f;
                canvas.drawText(placeholder, msgX, viewY + contentOffsetY + viewHeight / 2, currentPaint);
                break;
            case 0:
                drawLyricBlocks(canvas);
                break;
        }
    }

    /**
     * Handles manual scroll touch events for plain lyrics.
     *
     * @return {@code true} if the event was consumed
     */
    public boolean handleTouch(MotionEvent event) {
        if (plainLines == null && syncedLines == null) {
            return false;
        }

        int touchX = (int) event.getX();
        int touchY = (int) event.getY();

        // Touches on or outside the view's edges are not handled.
        if (touchX <= viewX || touchX >= viewX + viewWidth) {
            return false;
        }

        if (touchY <= viewY || touchY >= viewY + viewHeight) {
            return false;
        }

        // Action 0 is ACTION_DOWN, 1 is ACTION_UP and 2 is ACTION_MOVE; DOWN records the start
        // point, and UP returns false.
        switch (event.getAction()) {
            case 0:
                lastTouchY = touchY;
                break;
            case 1:
                this.touchY = (int) event.getY();
                break;
            case 2:
                this.touchY = (int) event.getY();
                int diff = this.touchY - lastTouchY;

                // Moves of 2 px or less are ignored and lastTouchY is kept, so a slow drag adds up
                // until it passes the threshold. A downward drag gives a positive diff and
                // scrollUp true, which raises plainScrollY and moves the text down. For synced
                // lyrics, scrollBy returns without change, yet the move is still consumed.
                if (Math.abs(diff) > 2) {
                    if (diff > 0) {
                        scrollBy(true, true, diff);
                    } else {
                        scrollBy(false, true, diff);
                    }

                    lastTouchY = this.touchY;
                    return true;
                }
        }

        return false;
    }

    /**
     * Applies the time offset (except for zero), then seeks/resets the view as needed.
     *
     * @param startTimeMs playback position in milliseconds
     */
    public void updatePlayTime(int startTimeMs) {
        // Time 0 is used as is, without timeOffset, so a restart lands at the very beginning.
        if (startTimeMs == 0) {
            playTime = startTimeMs;
        } else {
            playTime = startTimeMs - timeOffset;
        }

        switch (lyricType) {
            case 1:
            case 6:
            case 0:
                // Outside play mode 5, the block pair is dropped and rebuilt for the new time on
                // the next onTimeChanged.
                if (displayMode != 5) {
                    clearCurrentLine();
                } else {
                    seekToTime(playTime);
                }

                break;
            case 5:
            case 2:
                seekToTime(playTime);
                break;
            case 3:
                // Plain text goes back to the top.
                resetScrollToTop();
                break;
        }
    }

    /**
     * The given context must be an Activity.
     */
    public void attachContext(Context ctx) {
        // initLyricList and the list updates use activity to reach views and the UI thread; a
        // context that is not an Activity throws ClassCastException here.
        this.context = ctx;
        this.activity = (Activity) ctx;
    }

    /**
     * outlinePaint keeps shadowColor. This needs the paints and line blocks, which clear sets to
     * null.
     */
    public void setColors(int highlightColor, int textColor) {
        currentLineBlock.setColors(highlightColor, textColor);
        nextLineBlock.setColors(highlightColor, textColor);
        currentPaint.setColor(textColor);
        highlightPaint.setColor(highlightColor);
    }

    /**
     * Sets the rectangle this view will render lyrics into.
     *
     * @param width         view width in pixels
     * @param height        view height in pixels
     * @param centerOffsetX optional horizontal center offset
     */
    public void setLayoutSize(int width, int height, int centerOffsetX) {
        // Offsets derived from the size are computed in setLyrics through computeLineOffsets, so
        // this should be called before lyrics are loaded.
        viewWidth = width;
        viewHeight = height;
        contentOffsetX = centerOffsetX;
        showNextLine = showCurrentLine = true;
    }

    /**
     * Loads a new song's lyrics and positions the view at time=0.
     *
     * @param parser    parsed lyric data (may be null for plain text)
     * @param rawText   raw lyric string for plain-text display
     * @param lyricType lyric format type code
     */
    public void setLyrics(LyricTextParser parser, String rawText, int lyricType) {
        // Order: reset the playback state, keep the new data, then size the text, compute offsets
        // from the current layout and run onTimeChanged(0) to show the start.
        resetPlayback();
        AppLog.logKlog("ytb--->>> setPareser:" + parser+",lrcType:"+lyricType);
        lyricParser = parser;
        this.rawText = rawText;
        this.lyricType = lyricType;

        // Types 2 and 5 draw from syncedLines; with a missing or empty parser, it stays null and
        // drawing returns early.
        if (lyricType == 2 || lyricType == 5) {
            if (lyricParser != null && lyricParser.getLines() != null && lyricParser.getLines().length > 0) {
                syncedLines = lyricParser.getLines();
            }
        }

        updateTextSize();
        computeLineOffsets();
        onTimeChanged(0);
        // Block types in play mode 5 also get syncedLines, which is used to build the list.
        if (lyricType == 0 || lyricType == 1 || lyricType == 6) {
            if (displayMode == 5 && lyricParser != null &&
                    lyricParser.getLines() != null && lyricParser.getLines().length > 0) {
                syncedLines = lyricParser.getLines();
                initLyricList();
            }
        }
    }

    /**
     * Manually nudges the scroll of plain lyrics.
     *
     * @param scrollUp  {@code true} to scroll up, {@code false} to scroll down
     * @param byAmount  if {@code true}, scroll by {@code amount} pixels;
     *                  otherwise scroll by one full view height
     */
    public void scrollBy(boolean scrollUp, boolean byAmount, int amount) {
        if (plainLines == null) {
            return;
        }

        // Clamped between viewY, where the first line is at the top, and the value that puts the
        // bottom of the last line at the view's bottom. Example: viewY 100, viewHeight 400 and 20
        // lines of 40 px give a lower bound of 500 - 800 = -300.
        if (byAmount) {
            if (amount == 0) {
                return;
            }

            plainScrollY += amount;

            if (scrollUp && plainScrollY >= viewY) {
                plainScrollY = viewY;
            } else if (!scrollUp && plainScrollY + (plainLines.length * lineHeight) <= viewHeight + viewY) {
                plainScrollY = (viewHeight + viewY) - (plainLines.length * lineHeight);
            }
        } else if (scrollUp) {
            // A page step moves by one view height less one line, so one line stays visible across
            // the jump.
            plainScrollY += viewHeight - lineHeight;

            if (plainScrollY >= viewY) {
                plainScrollY = viewY;
            }
        } else {
            plainScrollY -= (viewHeight - lineHeight);

            if (plainScrollY + (plainLines.length * lineHeight) <= viewHeight + viewY) {
                plainScrollY = (viewHeight + viewY) - (plainLines.length * lineHeight);
            }
        }
    }

    /**
     * Sets the screen position of the lyric view's top-left corner.
     */
    public void setViewOrigin(int x, int y) {
        viewX = x;
        viewY = y;
    }

    /**
     * Advances playback to {@code time} and updates what is displayed.
     *
     * @param time current playback position in milliseconds
     */
    public void onTimeChanged(int time) {
        // Unlike updatePlayTime, the offset is also subtracted at time 0, so a time below
        // timeOffset gives a negative play time. Types 3 and 4 are not handled here: plain text
        // scrolls only through scrollBy and handleTouch.
        playTime = time - timeOffset;

        switch (lyricType) {
            case 1:
            case 6:
            case 0:
                if (displayMode != 5) {
                    updateCurrentRows(playTime);
                } else {
                    scrollSyncedLyrics(playTime);
                }

                break;
            case 5:
            case 2:
                scrollSyncedLyrics(playTime);
                break;
        }
    }

    private void resetScrollToTop() {
        // Puts the first plain line at the top of the view.
        plainScrollY = viewY;
    }

    public int getViewY() {
        return viewY;
    }

    public int getViewHeight() {
        return viewHeight;
    }

    public int getViewWidth() {
        return viewWidth;
    }

    /**
     * Releases all resources and resets to a blank state.
     */
    public void clear() {
        resetAll();
    }

    public void setViewY(int y) {
        // Changes only viewY; baseY and the list are recomputed at the next setLyrics.
        viewY = y;
    }

    public void setViewHeight(int h) {
        viewHeight = h;
    }

    public void setVisibleLineCount(int count) {
        // Read by initLyricList and by the list scroll code; set it before setLyrics so the
        // padding matches.
        visibleLineCount = count;
    }

    public void setDisplayMode(int mode) {
        // Stores maxLines, not displayMode; setPlayMode sets displayMode.
        maxLines = mode;
    }

    public void setSeekListener(LyricSeekListener listener) {
        seekListener = listener;
    }

    public void setCenterAligned(boolean centered) {
        centerAligned = centered;
    }

    public void setPlayMode(int mode) {
        // Should be set before setLyrics, since it decides whether the list is built and where
        // baseY sits.
        displayMode = mode;
    }

    /**
     * Sets the maximum time (in seconds) up to which lines can be seeked to by tap.
     */
    public void setSeekTimeLimit(int seconds) {
        // Example: 90 becomes 90000, which is compared with line times in milliseconds.
        seekTimeLimit = seconds * 1000;
    }

    /**
     * Sets the ms offset applied to incoming time values.
     */
    public void setTimeOffset(int ms) {
        // Subtracted from every incoming time in onTimeChanged, and in updatePlayTime for every
        // time except 0.
        timeOffset = ms;
    }

    public void setTopMargin(int margin) {
        // Added to the list container's top in initLyricList.
        topMargin = margin;
    }

    /**
     * Receives callbacks when the user taps a lyric line in the list.
     */
    public interface LyricSeekListener {
        /**
         * Called on the UI thread from the list's tap listener with the tapped line, once the
         * checks there pass.
         */
        void onLineSeek(LyricSentence line);
    }
}
