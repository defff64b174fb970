/*
 * Rectangular hit area that can also paint a bitmap. A press counts only when touch down and touch
 * up both land inside the rectangle, and every touch up clears the pressed flag. The bitmap is
 * centered when the area is larger than it in both dimensions and drawn at the top-left corner
 * otherwise.
 */
package app.pitch;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;

public class TouchButton {
    /**
     * Affects drawing only. A hidden button still takes touches.
     */
    private boolean hidden;
    private Bitmap bitmap = null;
    private int bitmapHeight = 0;
    private int bitmapWidth = 0;
    /**
     * When false, onTouchDown returns false and draw paints nothing.
     */
    private boolean enabled;
    private int height;
    private int left;
    private boolean pressed = false;
    /**
     * When set, draw returns at once, so the button is a pure hit area.
     */
    private boolean skipDraw = false;
    private int top;
    private int width;

    /**
     * 构造函数: (x, y, width, height, bitmap, enabled)
     */
    public TouchButton(int left, int top, int width, int height, Bitmap bitmap, boolean enabled) {
        this.left = left;
        this.top = top;
        this.bitmap = bitmap;
        this.enabled = enabled;
        this.width = width;
        this.height = height;
        if (bitmap != null) {
            this.bitmapWidth = bitmap.getWidth();
            this.bitmapHeight = bitmap.getHeight();
        }
    }

    /**
     * 构造函数: (x, y, width, height, skipDraw, enabled) — 不绑定bitmap
     */
    public TouchButton(int left, int top, int width, int height, boolean skipDraw, boolean enabled) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
        this.skipDraw = skipDraw;
        this.enabled = enabled;
    }

    public boolean onTouchDown(MotionEvent event) {
        if (!this.enabled) return false;
        // Each down re-evaluates the press, so a down outside clears any earlier press.
        this.pressed = contains((int) event.getX(), (int) event.getY());
        return this.pressed;
    }

    public boolean onTouchUp(MotionEvent event) {
        boolean inside = contains((int) event.getX(), (int) event.getY());
        boolean result = inside && this.pressed;
        this.pressed = false;
        return result;
    }

    public void draw(Canvas canvas, Paint paint) {
        if (!this.enabled) return;
        if (this.skipDraw || this.bitmap == null) return;

        // For example, a 120 by 100 area with an 80 by 60 bitmap draws at left + 20 and top + 20.
        // An area of equal or smaller size draws at the corner.
        if (this.width - this.bitmapWidth > 0 && this.height - this.bitmapHeight > 0) {
            if (!this.hidden) {
                int cx = this.left + (this.width - this.bitmapWidth) / 2;
                int cy = this.top + (this.height - this.bitmapHeight) / 2;
                canvas.drawBitmap(this.bitmap, cx, cy, paint);
            }
        } else if (!this.hidden) {
            canvas.drawBitmap(this.bitmap, this.left, this.top, paint);
        }
    }

    public Bitmap getBitmap() {
        return this.bitmap;
    }

    public int getHeight() {
        return this.height;
    }

    public int getWidth() {
        return this.width;
    }

    /**
     * Both edges are inclusive, so the hit area spans width + 1 pixels across and height + 1
     * pixels down.
     */
    private boolean contains(int x, int y) {
        return x >= this.left && x <= this.left + this.width
                && y >= this.top && y <= this.top + this.height;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // Stores 0 for a null bitmap. draw skips a null bitmap anyway.
        this.bitmapWidth = bitmap != null ? bitmap.getWidth() : 0;
        this.bitmapHeight = bitmap != null ? bitmap.getHeight() : 0;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
