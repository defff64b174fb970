/*
 * Draws a grey rounded bar filling its bounds and, when text is set and not empty, that text
 * centred on it in darker grey. Setters change the paints and call invalidateSelf so an attached
 * view redraws; alpha and colour filter reach both paints alike.
 */
package widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * A seek bar track: a rounded bar with a line of text centred on it (such as a hint to slide).
 */
public class TextTrackDrawable extends Drawable {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final float cornerRadius;
    private String text;

    public TextTrackDrawable(int cornerRadius) {
        this.cornerRadius = cornerRadius;
        trackPaint.setColor(Color.rgb(0xE8, 0xE8, 0xE8));
        textPaint.setColor(Color.rgb(0x66, 0x66, 0x66));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(20f);
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
        invalidateSelf();
    }

    public float getTextSize() {
        return textPaint.getTextSize();
    }

    public void setTextSize(float size) {
        textPaint.setTextSize(size);
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // The same RectF is reused on every draw rather than allocated each time.
        rect.set(bounds);
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, trackPaint);
        if (text != null && !text.isEmpty()) {
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            // Ascent is negative, so subtracting the mean of ascent and descent moves the baseline
            // down to centre the glyphs; for example ascent -18 and descent 5 give centerY + 6.5.
            float baseline = rect.centerY() - (fm.ascent + fm.descent) / 2f;
            canvas.drawText(text, rect.centerX(), baseline, textPaint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        trackPaint.setAlpha(alpha);
        textPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        trackPaint.setColorFilter(colorFilter);
        textPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Reported as translucent whatever the alpha, since the rounded corners leave pixels of
        // the bounds undrawn.
        return PixelFormat.TRANSLUCENT;
    }
}
