package ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import java.lang.ref.WeakReference;

/**
 * An image span that keeps its drawable only weakly between draws, so spans held by long texts
 * don't pin their bitmaps' drawables; a collected drawable is made again from the bitmap.
 */
public class WeakDrawableImageSpan extends ImageSpan {
    private WeakReference<Drawable> drawableRef;

    public WeakDrawableImageSpan(Context context, Bitmap bitmap, int verticalAlignment) {
        super(context, bitmap, verticalAlignment);
    }

    @Override
    public Drawable getDrawable() {
        Drawable drawable = drawableRef != null ? drawableRef.get() : null;
        if (drawable == null) {
            drawable = super.getDrawable();
            drawableRef = new WeakReference<>(drawable);
        }
        return drawable;
    }
}
