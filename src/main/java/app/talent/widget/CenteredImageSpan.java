package app.talent.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * An ImageSpan that centers the drawable vertically
 * relative to the text baseline when rendering.
 */
public class CenteredImageSpan extends ImageSpan {

    /**
     * Draws the image with adjusted vertical offset so that it is
     * centered within the text line height.
     */
    @Override
    public void draw(Canvas canvas, CharSequence text,
                     int start, int end, float x,
                     int top, int y, int bottom, Paint paint) {

        Drawable drawable = getDrawable();
        // save and restore keep the translate from shifting whatever is drawn on the canvas
        // afterwards.
        canvas.save();

        // bounds.bottom is used as the image height, so bounds must start at top 0; a 60 px line
        // and a 40 px image give an offset of 10.
        int verticalOffset = (bottom - top - drawable.getBounds().bottom) / 2;
        canvas.translate(x, top + verticalOffset);

        drawable.draw(canvas);
        canvas.restore();
    }

    /**
     * Measures the span so that the image is vertically centered inside
     * the line height instead of being aligned by the baseline.
     */
    @Override
    public int getSize(Paint paint, CharSequence text,
                       int start, int end,
                       Paint.FontMetricsInt fontMetricsInt) {

        Drawable drawable = getDrawable();
        Rect imageBounds = drawable.getBounds();

        // The metrics are null when only the width is asked for; otherwise they are overwritten so
        // the line height fits the image.
        if (fontMetricsInt != null) {
            Paint.FontMetricsInt paintMetrics = paint.getFontMetricsInt();
            int textHeight = paintMetrics.bottom - paintMetrics.top;

            int imageHeight = imageBounds.bottom - imageBounds.top;
            int centerOffset = imageHeight / 2;

            // Moves the image centre up by a quarter of the text height; a 40 px image with 48 px
            // text gives ascent -32 and descent 8.
            int adjustedSize = textHeight / 4;

            fontMetricsInt.ascent = -(centerOffset + adjustedSize);
            fontMetricsInt.descent = centerOffset - adjustedSize;
            fontMetricsInt.bottom = fontMetricsInt.descent;
            fontMetricsInt.top = fontMetricsInt.ascent;
        }

        // bounds.right is the image width only when bounds.left is 0.
        return imageBounds.right;
    }

    public CenteredImageSpan(Context context, Bitmap bitmap) {
        super(context, bitmap);
    }
}
