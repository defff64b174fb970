/*
 * Draws a horizontal volume slider on a Canvas and maps touches to a value between 0 and maxValue.
 * The track bitmap sits at originX. The pressed bitmap is cropped to the filled part through
 * leftRect as the source and rightRect as the destination, and a handle is drawn at the end of the
 * fill. The mode-taking constructor loads the bitmaps, and setLayout then creates both rects, so
 * it must run before draw, setValue or handleTouch. Modes 3 and 4 report onFadeOutProgress while
 * moving and on release, other modes report onFadeInProgress on release, and a VolumeDragListener
 * can veto drags.
 */
package app.karaoke.player;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.app.hero.ui.R;
import com.app.hero.ui.context.ScreenAdapter;

import app.error.OutOfMemoryException;
import app.util2.AppUtils;
import app.util2.ImageUtils;

public class VolumeSlider {
    public Paint paint = null;
    public VolumeDragListener touchListener;
    /**
     * 1 uses the thumb track bitmaps; 3 and 4 use the volume track and load a background that only
     * 3 draws; 4 also lets setLayout choose originX.
     */
    private int mode = 1;
    private float value = 0.0F;
    private float maxValue = 0.0F;
    private int originX = 0;
    private int barY = 0;
    /**
     * Size of the track bitmap; width is the pixel range of the fill.
     */
    private int width = 0;
    private int height = 0;
    private int thumbWidth = 0;
    private int thumbHeight = 0;
    private int bgHeight = 0;
    private int bgWidth = 0;
    private Bitmap thumbBitmap = null;
    private Bitmap thumbPressedBitmap = null;
    private Bitmap handleBitmap = null;
    private Bitmap bgBitmap = null;
    private boolean enabled = true;
    private boolean dragging = false;
    /**
     * Source rectangle inside the pressed bitmap, from 0 to the fill width.
     */
    private Rect leftRect = null;
    /**
     * Screen destination for that crop, from originX to originX plus the fill width; its right
     * edge also places the handle.
     */
    private Rect rightRect = null;
    private int downX = 0;
    private VolumeListener callback = null;

    /**
     * 得到这三个 位图对象
     */
    private void loadBitmaps() throws OutOfMemoryException {
        // Mode 1 centres the track on screen. Modes 3 and 4 shift it left by a scaled 5 px and
        // load a background resized to a scaled 440 by 58. Track bitmaps load only when absent;
        // the handle and the paint are loaded for every mode.
        switch (mode) {
            case 1:
                if (thumbBitmap == null) {
                    thumbBitmap =
                            ImageUtils.loadDensityScaledResource(R.drawable.thumb_bt);
                    width = thumbBitmap.getWidth();
                    height = thumbBitmap.getHeight();
                    originX = (ScreenAdapter.screenWidth - width) / 2;
                }
                if (thumbPressedBitmap == null) {
                    thumbPressedBitmap =
                            ImageUtils.loadDensityScaledResource(R.drawable.thumb_bt_pressed);
                }
                break;
            case 3:
            case 4:
                if (thumbBitmap == null) {
                    thumbBitmap =
                            ImageUtils.loadDensityScaledResource(R.drawable.volum_progress1);
                    width = thumbBitmap.getWidth();
                    height = thumbBitmap.getHeight();
                    originX = (ScreenAdapter.screenWidth - width) / 2 -
                            ScreenAdapter.scaleIntToPx(5);
                }
                if (thumbPressedBitmap == null) {
                    thumbPressedBitmap = ImageUtils.loadDensityScaledResource(R.drawable.volum_progress2);
                }
                bgBitmap = ImageUtils.loadResourceResized(R.drawable.volum_bg,
                        ScreenAdapter.scaleIntToPx(440), ScreenAdapter.scaleIntToPx(58));
                bgHeight = bgBitmap.getHeight();
                bgWidth = bgBitmap.getWidth();
                break;
        }
        if (handleBitmap == null) {
            handleBitmap = ImageUtils.loadDensityScaledResource(R.drawable.volum_thumb);
            thumbHeight = handleBitmap.getHeight();
            thumbWidth = handleBitmap.getWidth();
        }
        if (paint == null) {
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(Color.GREEN);
            paint.setTextSize(25);
        }
    }

    /**
     * 画图函数
     *
     * @param canvas 画布
     */
    public void draw(Canvas canvas) {
        // The background is centred horizontally on screen and vertically around the track.
        if (mode == 3) {
            canvas.drawBitmap(bgBitmap, (ScreenAdapter.screenWidth - bgWidth) / 2,
                    barY - (bgHeight - height) / 2, paint);
        }
        canvas.drawBitmap(thumbBitmap, originX,
                barY, paint);
        // Only the filled part of the pressed bitmap is copied, so it covers more of the track as
        // the value rises.
        canvas.drawBitmap(thumbPressedBitmap, leftRect, rightRect, paint);
        // The handle is centred on the end of the fill and vertically on the track.
        canvas.drawBitmap(handleBitmap, rightRect.right - thumbWidth / 2,
                barY - (thumbHeight - height) / 2, paint);
    }

    /**
     * A VolumeDragListener may refuse the whole gesture. DOWN and MOVE must land on the slider to
     * be consumed, and a MOVE off it returns false without ending the drag. UP computes the value
     * from the fill, so a fill of 100 on a width of 400 with maxValue 1.0 gives 0.25. It reports
     * that value only if a drag was active, always tells the drag listener the drag ended by
     * passing null, and returns false.
     */
    public boolean handleTouch(MotionEvent event) {
        if (touchListener != null && !touchListener.canDrag(this))
            return false;

        int touchX = (int) event.getX();
        int touchY = (int) event.getY();
        downX = 0;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (!hitsThumb(touchX, touchY))
                    return false;
                downX = touchX;
                moveThumbFromTouch(touchX - originX);
                dragging = true;
                if (touchListener != null) touchListener.onDragStateChanged(this);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!hitsThumb(touchX, touchY))
                    return false;
                downX = touchX;
                moveThumbFromTouch(touchX - originX);
                // Modes 3 and 4 report continuously during the drag; other modes report only on
                // release.
                if (mode == 3 || mode == 4) {
                    value = 1.0F * leftRect.right / width * maxValue;
                    callback.onFadeOutProgress(this, value);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    dragging = false;
                    value = 1.0F * leftRect.right / width * maxValue;
                    if (mode == 3 || mode == 4) {
                        callback.onFadeOutProgress(this, value);
                    } else callback.onFadeInProgress(this, value);
                }
                if (touchListener != null) touchListener.onDragStateChanged(null);
                return false;
            default:
                return false;
        }
        return true;
    }

    public void recycleBitmaps() {
        AppUtils.recycleBitmap(thumbBitmap);
        AppUtils.recycleBitmap(thumbPressedBitmap);
        AppUtils.recycleBitmap(handleBitmap);
        AppUtils.recycleBitmap(bgBitmap);
        leftRect = null;
        rightRect = null;
    }


    /**
     * 设定对应音轨位置的值
     */
    public void setValue(float value) {
        // Ignored while dragging so outside updates do not move the handle under the finger.
        // Otherwise value/maxValue of width becomes the fill, clamped to 0..width.
        if (dragging)
            return;
        this.value = value;
        moveThumb((int) (1.0 * value / maxValue * width));
    }

    /**
     * 移动thumbnail 位置
     */
    private void moveThumb(int x) {
        // Clamps the fill to 0..width and updates both rects together, so the crop and its
        // destination keep the same width.
        if (x < 0)
            x = 0;
        else if (x > width)
            x = width;
        leftRect.right = x;
        rightRect.right = originX + x;
    }

    /**
     * 移动thumbnail
     *
     * @param x 触摸的距离
     */
    private void moveThumbFromTouch(int x) {
        // Same clamping as moveThumb, applied to a finger offset measured from originX.
        if (x < 0)
            x = 0;
        else if (x > width)
            x = width;
        leftRect.right = x;
        rightRect.right = originX + x;
    }

    /**
     * 根据不同模式 设定横纵坐标
     */
    public void setLayout(int x, int y) {
        // Only mode 4 takes x; other modes keep the originX computed when the bitmaps loaded. The
        // new rects start with zero fill, so setValue is needed to show a value.
        barY = y;
        if (mode == 4)
            originX = x;
        leftRect = new Rect(0, 0, 0, height);
        rightRect = new Rect(originX, y, originX, y + height);
    }

    /**
     * 给定的slider的(x,y)位置 是否点击了 该thumbnail
     */
    public boolean hitsThumb(int x, int y) {
        // Accepts x across the track, and y from half a handle height above the handle's top to
        // half a handle height below its bottom. With barY 100, height 10 and thumbHeight 30 the
        // handle spans 90 to 120, so y from 75 to 135 is accepted.
        if (x < originX || x > originX + width)
            return false;
        if (y < barY - (thumbHeight - height) / 2 - thumbHeight / 2 ||
                y > barY - (thumbHeight - height) / 2 + 3 * thumbHeight / 2) {
            return false;
        }
        return true;

    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setMaxValue(float maxValue) {
        this.maxValue = maxValue;
    }

    public void setListener(VolumeListener callback) {
        this.callback = callback;
    }

    public VolumeSlider() {
    }

    /**
     * Loads the bitmaps for the given mode; the no-argument constructor loads none.
     */
    public VolumeSlider(int mode) throws OutOfMemoryException {
        this.mode = mode;
        loadBitmaps();
    }
}
