/*
 * Draws a non-negative integer as a row of digit images cut from a sprite strip, with a tips icon
 * in front, centred horizontally in the view. The constructor runs init once. Init creates the
 * paint, decodes the tips image and the digit strip, and builds an enlarged copy of the strip. It
 * then precomputes source rectangles, which say which slice of a strip shows each digit, and
 * destination rectangles, which say where each digit position goes. onDraw only reads these
 * rectangles, picking the enlarged set when highlighted is true and the plain set otherwise. Plain
 * digits sit centred inside the slots that enlarged digits would fill, so switching sets does not
 * shift the layout.
 */
package com.app.hero.ui.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.app.hero.ui.R;

import app.util2.AppUtils;

/**
 * All geometry is computed in the constructor and not recomputed afterwards, so the view's
 * measured height and digit layout are fixed from then on.
 */
public class SongTicketAnimationTextView extends View {
    /** 放大系数 */
    private final float scaleFactor = 1.2f;
    /** 最大值 */
    private final int maxValue = 100;
    /** 控制飘光的变量 */
    private boolean highlighted = false;
    /** 单个数字宽度 */
    private int digitWidthNormal = 0;
    /** 单个数目高度 */
    private int digitHeightNormal = 0;
    /** 单个数字宽度 */
    private int digitWidthHighlight = 0;
    /** 单个数目高度 */
    private int digitHeightHighlight = 0;
    /** 计数器 */
    private int unusedCounter = 0;
    /** 当前的数值 */
    private int value = 0;
    /** 这个参数一直为false，可以删掉 */
    private boolean unusedFlag = false;

    /**
     * Shared by every drawBitmap call in drawValue, with bitmap filtering for smoother scaled
     * images.
     */
    private Paint paint = null;
    /** 数字切图的Bitmap */
    private Bitmap numberBitmap = null;
    /**
     * Digit strip enlarged by scaleFactor, its width rounded to a multiple of ten, drawn only when
     * highlighted is true.
     */
    private Bitmap highlightBitmap = null;
    /** 显示原始数字的RectArray */
    private Rect[] normalSrcRects = null;
    /** 显示原始数字的DestRectArray */
    private Rect[] normalDstRects = null;
    /**
     * Ten slices of highlightBitmap; the index equals the digit value 0 to 9.
     */
    private Rect[] highlightSrcRects = null;
    /**
     * Ten destination slots for enlarged digits, indexed by the digit's position in the number and
     * starting right of the tips icon; ten is enough because a non-negative int has at most ten
     * decimal digits.
     */
    private Rect[] highlightDstRects = null;
    /** 蒙层tips的图片 */
    private Bitmap tipsBitmap = null;
    /** 蒙层图片的宽度 */
    private int tipsWidth = 0;
    /** 蒙层图片的高度 */
    private int tipsHeight = 0;

    /**
     * Used when inflated from XML; every bitmap and rectangle is prepared here, before the first
     * measure pass reads digitHeightHighlight.
     */
    public SongTicketAnimationTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init();
    }


    /**
     * Converts value to its decimal string and draws one strip slice per character; a negative
     * value draws nothing, not even the tips icon.
     */
    private void drawValue(Canvas canvas) {
        if (value >= 0 && value <= 9999999999L) {
            String s = String.valueOf(value);
            int len = s.length();
            int[] vArray = new int[len];

            boolean needHeightLight = highlighted;

            // Shifts the canvas so the tips icon plus len enlarged digit widths are centred: with
            // a canvas 300 wide, tipsWidth 40, digit width 24 and value 123, the shift is (300 -
            // 40 - 72) / 2 = 94. Plain digits use the same shift because their slots are laid out
            // at the enlarged width.
            canvas.translate((canvas.getWidth() - tipsWidth - digitWidthHighlight * len) / 2, 0);
            // Centres the tips icon vertically against the enlarged digit height; the 5 dp gap
            // folded into tipsWidth is empty space to the icon's right.
            canvas.drawBitmap(tipsBitmap, 0, (digitHeightHighlight - tipsHeight) / 2, paint);
            int digitIndex = 0;
            for (int i = 0; i < len; i++) {
                // Character to digit value 0 to 9, which is directly the index into the source
                // rectangles.
                vArray[i] = s.charAt(i) - '0';
                if (needHeightLight) {
                    switch (vArray[i]) {
                        case 0:
                            canvas.drawBitmap(highlightBitmap, highlightSrcRects[0], highlightDstRects[digitIndex], paint);
                            break;
                        case 1:
                            canvas.drawBitmap(highlightBitmap, highlightSrcRects[1], highlightDstRects[digitIndex], paint);
                            break;
                        case 2:
                            canvas.drawBitmap(highlightBitmap, highlightSrcRects[2], highlightDstRects[digitIndex], paint);
                            break;
                        case 3:
                            canvas.drawBitmap(highlightBitmap, highlightSrcRects[3], highlightDstRects[digitIndex], paint);
                            break;
                        case 4:
                            canvas.drawBitmap(highlightBitmap, highlightSrcRects[4], highlightDstRects[digitIndex], paint);
                            break;
                        case 5:
                            canvas.drawBitmap(highlightBitmap, highlightSrcRects[5], highlightDstRects[digitIndex], paint);
                            break;
                        case 6:
                            canvas.drawBitmap(highlightBitmap, highlightSrcRects[6], highlightDstRects[digitIndex], paint);
                            break;
                        case 7:
                            canvas.drawBitmap(highlightBitmap, highlightSrcRects[7], highlightDstRects[digitIndex], paint);
                            break;
                        case 8:
                            canvas.drawBitmap(highlightBitmap, highlightSrcRects[8], highlightDstRects[digitIndex], paint);
                            break;
                        case 9:
                            canvas.drawBitmap(highlightBitmap, highlightSrcRects[9], highlightDstRects[digitIndex], paint);
                            break;
                        default:
                            break;
                    }
                } else {
                    switch (vArray[i]) {
                        case 0:
                            canvas.drawBitmap(numberBitmap, normalSrcRects[0], normalDstRects[digitIndex], paint);
                            break;
                        case 1:
                            canvas.drawBitmap(numberBitmap, normalSrcRects[1], normalDstRects[digitIndex], paint);
                            break;
                        case 2:
                            canvas.drawBitmap(numberBitmap, normalSrcRects[2], normalDstRects[digitIndex], paint);
                            break;
                        case 3:
                            canvas.drawBitmap(numberBitmap, normalSrcRects[3], normalDstRects[digitIndex], paint);
                            break;
                        case 4:
                            canvas.drawBitmap(numberBitmap, normalSrcRects[4], normalDstRects[digitIndex], paint);
                            break;
                        case 5:
                            canvas.drawBitmap(numberBitmap, normalSrcRects[5], normalDstRects[digitIndex], paint);
                            break;
                        case 6:
                            canvas.drawBitmap(numberBitmap, normalSrcRects[6], normalDstRects[digitIndex], paint);
                            break;
                        case 7:
                            canvas.drawBitmap(numberBitmap, normalSrcRects[7], normalDstRects[digitIndex], paint);
                            break;
                        case 8:
                            canvas.drawBitmap(numberBitmap, normalSrcRects[8], normalDstRects[digitIndex], paint);
                            break;
                        case 9:
                            canvas.drawBitmap(numberBitmap, normalSrcRects[9], normalDstRects[digitIndex], paint);
                            break;
                        default:
                            break;
                    }
                }
                // digitIndex always equals i, so the k-th character lands in destination slot k.
                digitIndex++;
            }
        }
    }


    /**
     * 初始化
     */
    private void init() {
        // Order matters: the rectangles read the bitmap sizes and tipsWidth that loadBitmaps sets.
        this.initPaint();
        this.loadBitmaps();
        this.initRects();
    }

    private void initHighlightRects() {
        // Ten equal slices with digit 0 leftmost; the division is exact because loadBitmaps
        // rounded the width to a multiple of ten, e.g. a 140 px strip gives 14 px per digit.
        digitWidthHighlight = highlightBitmap.getWidth() / 10;
        digitHeightHighlight = highlightBitmap.getHeight();

        // Slice d spans d*w to (d+1)*w, and from digit 1 on its left edge moves one pixel right;
        // with w 14, digit 3 covers x 43 to 56.
        highlightSrcRects = new Rect[]{
                new Rect(digitWidthHighlight * 0, 0, digitWidthHighlight * 1, digitHeightHighlight),
                new Rect(digitWidthHighlight * 1 + 1, 0, digitWidthHighlight * 2, digitHeightHighlight),
                new Rect(digitWidthHighlight * 2 + 1, 0, digitWidthHighlight * 3, digitHeightHighlight),
                new Rect(digitWidthHighlight * 3 + 1, 0, digitWidthHighlight * 4, digitHeightHighlight),
                new Rect(digitWidthHighlight * 4 + 1, 0, digitWidthHighlight * 5, digitHeightHighlight),
                new Rect(digitWidthHighlight * 5 + 1, 0, digitWidthHighlight * 6, digitHeightHighlight),
                new Rect(digitWidthHighlight * 6 + 1, 0, digitWidthHighlight * 7, digitHeightHighlight),
                new Rect(digitWidthHighlight * 7 + 1, 0, digitWidthHighlight * 8, digitHeightHighlight),
                new Rect(digitWidthHighlight * 8 + 1, 0, digitWidthHighlight * 9, digitHeightHighlight),
                new Rect(digitWidthHighlight * 9 + 1, 0, digitWidthHighlight * 10, digitHeightHighlight)
        };
        // Slot k starts at tipsWidth + k*w with the same one-pixel inset as the source slices, so
        // source and destination are equal in size; with tipsWidth 40 and w 14, slot 2 spans 69 to
        // 82.
        highlightDstRects = new Rect[]{
                new Rect(tipsWidth + digitWidthHighlight * 0, 0, tipsWidth + digitWidthHighlight * 1, digitHeightHighlight),
                new Rect(tipsWidth + digitWidthHighlight * 1 + 1, 0, tipsWidth + digitWidthHighlight * 2, digitHeightHighlight),
                new Rect(tipsWidth + digitWidthHighlight * 2 + 1, 0, tipsWidth + digitWidthHighlight * 3, digitHeightHighlight),
                new Rect(tipsWidth + digitWidthHighlight * 3 + 1, 0, tipsWidth + digitWidthHighlight * 4, digitHeightHighlight),
                new Rect(tipsWidth + digitWidthHighlight * 4 + 1, 0, tipsWidth + digitWidthHighlight * 5, digitHeightHighlight),
                new Rect(tipsWidth + digitWidthHighlight * 5 + 1, 0, tipsWidth + digitWidthHighlight * 6, digitHeightHighlight),
                new Rect(tipsWidth + digitWidthHighlight * 6 + 1, 0, tipsWidth + digitWidthHighlight * 7, digitHeightHighlight),
                new Rect(tipsWidth + digitWidthHighlight * 7 + 1, 0, tipsWidth + digitWidthHighlight * 8, digitHeightHighlight),
                new Rect(tipsWidth + digitWidthHighlight * 8 + 1, 0, tipsWidth + digitWidthHighlight * 9, digitHeightHighlight),
                new Rect(tipsWidth + digitWidthHighlight * 9 + 1, 0, tipsWidth + digitWidthHighlight * 10, digitHeightHighlight)
        };
    }

    /**
     * 加载Bitmaps
     */
    private void loadBitmaps() {
        // 加载Tips图标
        this.tipsBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.song_ticket_tips);
        // Adds a 5 dp gap after the icon; every digit slot is offset by this full width.
        this.tipsWidth = tipsBitmap.getWidth() + AppUtils.dpToPxWithContext(getContext(), 5.0f);
        this.tipsHeight = tipsBitmap.getHeight();

        // 加载数字切图
        this.numberBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.song_ticket_num);
        // 保证宽度是10的倍数，防止出错
        int residue = numberBitmap.getWidth() % 10;
        // Rounds the strip width to the nearest multiple of ten so width / 10 divides evenly: 123
        // becomes 120, while 125 and 127 become 130. Height is kept, so the digits stretch or
        // shrink slightly sideways.
        if (residue != 0) {
            if (residue < 5) {
                numberBitmap = Bitmap.createScaledBitmap(numberBitmap, numberBitmap.getWidth() - residue, numberBitmap.getHeight(), true);
            } else {
                numberBitmap = Bitmap.createScaledBitmap(numberBitmap, numberBitmap.getWidth() + 10 - residue, numberBitmap.getHeight(), true);
            }
        }
        // 获取高亮数字
        Matrix matrix = new Matrix();
        // Uniform scale keeps the aspect ratio; the enlarged height later sets the view's measured
        // height.
        matrix.setScale(scaleFactor, scaleFactor);
        highlightBitmap = Bitmap.createBitmap(numberBitmap, 0, 0, numberBitmap.getWidth(), numberBitmap.getHeight(), matrix, true);
        // Scaling can leave a remainder again, e.g. 120 * 1.2 = 144 rounds down to 140, so the
        // same rounding is repeated.
        residue = highlightBitmap.getWidth() % 10;
        if (residue != 0) {
            if (residue < 5) {
                highlightBitmap = Bitmap.createScaledBitmap(highlightBitmap, highlightBitmap.getWidth() - residue, highlightBitmap.getHeight(), true);
            } else {
                highlightBitmap = Bitmap.createScaledBitmap(highlightBitmap, highlightBitmap.getWidth() + 10 - residue, highlightBitmap.getHeight(), true);
            }
        }
    }

    /**
     * 初始化每个数字
     */
    private void initRects() {
        // Highlight rectangles must exist first, because initNormalRects centres plain digits
        // using the enlarged slice width and height.
        this.initHighlightRects();
        this.initNormalRects();
    }

    /**
     * 初始化画笔
     */
    private void initPaint() {
        this.paint = new Paint();
        this.paint.setTypeface(Typeface.DEFAULT);
        this.paint.setAntiAlias(true);
        this.paint.setFilterBitmap(true);
    }

    /**
     * 初始化DigitNum的数字
     */
    private void initNormalRects() {
        // Same ten-slice cut as the enlarged strip; the width is a multiple of ten after
        // loadBitmaps.
        this.digitWidthNormal = numberBitmap.getWidth() / 10;
        this.digitHeightNormal = numberBitmap.getHeight();

        normalSrcRects = new Rect[]{
                new Rect(digitWidthNormal * 0, 0, digitWidthNormal * 1, digitHeightNormal),
                new Rect(digitWidthNormal * 1 + 1, 0, digitWidthNormal * 2, digitHeightNormal),
                new Rect(digitWidthNormal * 2 + 1, 0, digitWidthNormal * 3, digitHeightNormal),
                new Rect(digitWidthNormal * 3 + 1, 0, digitWidthNormal * 4, digitHeightNormal),
                new Rect(digitWidthNormal * 4 + 1, 0, digitWidthNormal * 5, digitHeightNormal),
                new Rect(digitWidthNormal * 5 + 1, 0, digitWidthNormal * 6, digitHeightNormal),
                new Rect(digitWidthNormal * 6 + 1, 0, digitWidthNormal * 7, digitHeightNormal),
                new Rect(digitWidthNormal * 7 + 1, 0, digitWidthNormal * 8, digitHeightNormal),
                new Rect(digitWidthNormal * 8 + 1, 0, digitWidthNormal * 9, digitHeightNormal),
                new Rect(digitWidthNormal * 9 + 1, 0, digitWidthNormal * 10, digitHeightNormal)
        };

        // 计算正常数字的边界，确保正常数字可以在高亮图标上居中
        int normalItemDeta = (digitWidthHighlight - digitWidthNormal) / 2;
        // Vertical offset that centres a plain digit within the enlarged digit height.
        int highlightItemDeta = (digitHeightHighlight - digitHeightNormal) / 2;
        // The left edge of slot k is tipsWidth + normalItemDeta*(2k+1) + k*digitWidthNormal, which
        // is the left of enlarged slot k plus one half-gap, so it sits centred there. With plain
        // width 12, enlarged 14 and tipsWidth 40, normalItemDeta is 1 and slot 2 spans 70 to 81,
        // inside enlarged slot 69 to 82.
        normalDstRects = new Rect[]{
                new Rect(tipsWidth + normalItemDeta + digitWidthNormal * 0, highlightItemDeta, tipsWidth + normalItemDeta + digitWidthNormal * 1, highlightItemDeta + digitHeightNormal),
                new Rect(tipsWidth + normalItemDeta * 3 + digitWidthNormal * 1 + 1, highlightItemDeta, tipsWidth + normalItemDeta * 3 + digitWidthNormal * 2, highlightItemDeta + digitHeightNormal),
                new Rect(tipsWidth + normalItemDeta * 5 + digitWidthNormal * 2 + 1, highlightItemDeta, tipsWidth + normalItemDeta * 5 + digitWidthNormal * 3, highlightItemDeta + digitHeightNormal),
                new Rect(tipsWidth + normalItemDeta * 7 + digitWidthNormal * 3 + 1, highlightItemDeta, tipsWidth + normalItemDeta * 7 + digitWidthNormal * 4, highlightItemDeta + digitHeightNormal),
                new Rect(tipsWidth + normalItemDeta * 9 + digitWidthNormal * 4 + 1, highlightItemDeta, tipsWidth + normalItemDeta * 9 + digitWidthNormal * 5, highlightItemDeta + digitHeightNormal),
                new Rect(tipsWidth + normalItemDeta * 11 + digitWidthNormal * 5 + 1, highlightItemDeta, tipsWidth + normalItemDeta * 11 + digitWidthNormal * 6, highlightItemDeta + digitHeightNormal),
                new Rect(tipsWidth + normalItemDeta * 13 + digitWidthNormal * 6 + 1, highlightItemDeta, tipsWidth + normalItemDeta * 13 + digitWidthNormal * 7, highlightItemDeta + digitHeightNormal),
                new Rect(tipsWidth + normalItemDeta * 15 + digitWidthNormal * 7 + 1, highlightItemDeta, tipsWidth + normalItemDeta * 15 + digitWidthNormal * 8, highlightItemDeta + digitHeightNormal),
                new Rect(tipsWidth + normalItemDeta * 17 + digitWidthNormal * 8 + 1, highlightItemDeta, tipsWidth + normalItemDeta * 17 + digitWidthNormal * 9, highlightItemDeta + digitHeightNormal),
                new Rect(tipsWidth + normalItemDeta * 19 + digitWidthNormal * 9 + 1, highlightItemDeta, tipsWidth + normalItemDeta * 19 + digitWidthNormal * 10, highlightItemDeta + digitHeightNormal)
        };
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // All drawing goes through drawValue, using rectangles precomputed in the constructor.
        this.drawValue(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is the enlarged digit height, so either digit set fits; the width spec is passed
        // on unchanged.
        setMeasuredDimension(widthMeasureSpec, digitHeightHighlight);
    }
}
