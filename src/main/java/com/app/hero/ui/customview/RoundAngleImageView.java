/*
 * An ImageView that cuts rounded corners out of its own drawing. draw renders the normal view into
 * an offscreen bitmap and erases each corner area outside a quarter ellipse with a DST_OUT paint.
 * It then copies the bitmap onto the canvas inside a saved layer. Corner sizes and whether the
 * bottom corners stay square come from XML attributes; without attributes, the default of 3 is
 * scaled by screen density.
 */
package com.app.hero.ui.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.app.hero.ui.R;

import app.util2.ImageUtils;

public class RoundAngleImageView extends ImageView {

    /**
     * Corner radii in pixels; each corner's arc fits in a box twice these sizes.
     */
    private int cornerWidth = 3;
    private int cornerHeight = 3;
    private boolean hideBottomCorners = false;

    private Paint cornerPaint, bitmapPaint;


    public RoundAngleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    /**
     * Each corner path encloses the area between the view's corner and a quarter ellipse. With
     * size 3, the arc lies in a 6x6 box, so only pixels inside the 3x3 corner square and outside
     * the curve get erased.
     */
    private void drawBottomLeftCorner(Canvas canvas) {
        Path path = new Path();
        path.moveTo(0, getHeight() - cornerHeight);
        path.lineTo(0, getHeight());
        path.lineTo(cornerWidth, getHeight());
        path.arcTo(new RectF(0, getHeight() - cornerHeight * 2, cornerWidth * 2 + 0, getHeight()), 90, 90);
        path.close();
        canvas.drawPath(path, cornerPaint);
    }

    private void drawTopLeftCorner(Canvas canvas) {
        Path path = new Path();
        path.moveTo(0, cornerHeight);
        path.lineTo(0, 0);
        path.lineTo(cornerWidth, 0);
        // The arc sweeps counter-clockwise from (cornerWidth, 0) on the top edge to (0,
        // cornerHeight) on the left edge, and close joins it back to the start.
        path.arcTo(new RectF(0, 0, cornerWidth * 2, cornerHeight * 2), -90, -90);
        path.close();
        canvas.drawPath(path, cornerPaint);
    }

    private void drawBottomRightCorner(Canvas canvas) {
        Path path = new Path();
        path.moveTo(getWidth() - cornerWidth, getHeight());
        path.lineTo(getWidth(), getHeight());
        path.lineTo(getWidth(), getHeight() - cornerHeight);
        path.arcTo(new RectF(getWidth() - cornerWidth * 2, getHeight() - cornerHeight * 2, getWidth(), getHeight()), 0,
                90);
        path.close();
        canvas.drawPath(path, cornerPaint);
    }

    private void drawTopRightCorner(Canvas canvas) {
        Path path = new Path();
        path.moveTo(getWidth(), cornerHeight);
        path.lineTo(getWidth(), 0);
        path.lineTo(getWidth() - cornerWidth, 0);
        path.arcTo(new RectF(getWidth() - cornerWidth * 2, 0, getWidth(), cornerHeight * 2 + 0), -90, 90);
        path.close();
        canvas.drawPath(path, cornerPaint);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.attrGroup141);
            // With attributes present, the fallback of 3 is used as raw pixels and is not scaled
            // by density.
            cornerWidth = a.getDimensionPixelSize(2, cornerWidth);
            cornerHeight = a.getDimensionPixelSize(1, cornerHeight);
            hideBottomCorners = a.getBoolean(0, hideBottomCorners);
            a.recycle();
        } else {
            float density = context.getResources().getDisplayMetrics().density;
            cornerWidth = (int) (cornerWidth * density);
            cornerHeight = (int) (cornerHeight * density);
        }

        cornerPaint = new Paint();
        cornerPaint.setColor(0xFFFFFFFF);
        cornerPaint.setAntiAlias(true);
        // DST_OUT clears destination pixels wherever this paint draws, so filling a corner path
        // makes that area transparent.
        cornerPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        bitmapPaint = new Paint();
        bitmapPaint.setXfermode(null);

    }

    @Override
    public void draw(Canvas canvas) {
        // In the layout editor, the view draws normally with square corners.
        if (isInEditMode()) {
            super.draw(canvas);
            return;
        }

        // The layer is restored in finally, which keeps the canvas save count balanced even when
        // drawing fails.
        int sc = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);

        // Any exception is swallowed; if one occurs before drawBitmap, nothing from this view is
        // drawn in that frame.
        try {
            // A new bitmap is made on each draw. Erasing off screen makes only this view's own
            // pixels lose the corners, not the content beneath it.
            Bitmap offscreenBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            Canvas offscreenCanvas = new Canvas(offscreenBitmap);
            super.draw(offscreenCanvas);
            drawTopLeftCorner(offscreenCanvas);
            drawTopRightCorner(offscreenCanvas);
            // When hideBottomCorners is set, only the top corners are rounded.
            if (!hideBottomCorners) {
                drawBottomLeftCorner(offscreenCanvas);
                drawBottomRightCorner(offscreenCanvas);
            }
            canvas.drawBitmap(offscreenBitmap, 0, 0, bitmapPaint);
            // The bitmap is recycled after use unless ImageUtils.keepBitmaps is set.
            if (!ImageUtils.keepBitmaps && !offscreenBitmap.isRecycled())
                offscreenBitmap.recycle();
        } catch (Exception ex) {

        } finally {
            canvas.restoreToCount(sc);
        }

    }

}
