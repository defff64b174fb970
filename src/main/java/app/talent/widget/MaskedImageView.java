package app.talent.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

import app.util2.ImageUtils;

/**
 * MaskedImageView
 * <p>
 * Custom ImageView that can render its content using another bitmap as a shape mask.<br/>
 * <b>Usage:</b><br/>
 * &nbsp;1.extend MaskedImageView<br/>
 * &nbsp;2.override method getBitmap() to return a Bitmap to be used as shape mask<br/>
 */
@SuppressLint("AppCompatCustomView")
public abstract class MaskedImageView extends ImageView {

    private static final String TAG = MaskedImageView.class.getSimpleName();

    protected Context context;

    /**
     * Shared by all instances; DST_IN keeps the drawn content only where the mask has alpha,
     * scaled by that alpha.
     */
    private static final Xfermode dstInMode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
    private Bitmap mask;
    private Paint paint;

    /**
     * Weak, so the masked bitmap can be collected; onDraw rebuilds it whenever the reference is
     * empty or the bitmap is recycled.
     */
    private WeakReference<Bitmap> cachedMaskRef;

    /**
     * Constructor
     */
    public MaskedImageView(Context context, AttributeSet attrs) {
        // Only this two-argument constructor is declared, so creating the view needs an
        // AttributeSet, as during layout inflation.
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }


    /**
     * Override <u>abstract method</u> to provide a mask Bitmap<br/>
     *
     * @return Bitmap used as a mask
     */
    public abstract Bitmap getBitmap();


    /**
     * Drops the cached masked bitmap so that it is rebuilt on the next draw;
     * unless bitmaps are kept, the mask bitmap is recycled as well.
     */
    @Override
    public void invalidate() {
        cachedMaskRef = null;

        // With ImageUtils.keepBitmaps true the mask is kept and reused; otherwise it is recycled,
        // and getBitmap is called again on the next rebuild.
        if (ImageUtils.keepBitmaps == false) {
            if (mask != null && !mask.isRecycled()) {
                mask.recycle();
            }
        }

        super.invalidate();
    }


    /**
     * Override onDraw method to render masked content
     */
    @Override
    @SuppressLint("DrawAllocation")
    protected void onDraw(Canvas canvas) {
        // Layout previews use plain ImageView drawing, so getBitmap is never called there.
        if (!isInEditMode()) {
            // Masked Image Rendering
            final int saveCount = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
            try {

                Bitmap bm = null;
                if (cachedMaskRef != null) {
                    bm = cachedMaskRef.get();
                }

                if (bm == null || bm.isRecycled()) {
                    /**  缓存的 Bitmap 不存在或已被 Recycle ，这时候就要重造 */
                    // create the bitmap holding the drawable content
                    final Drawable drawable = getDrawable();
                    if (drawable != null) {
                        // Sized to the view; a zero width or height makes createBitmap throw, the
                        // catch absorbs it, and nothing is drawn.
                        bm = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);

                        Canvas maskBitmapCanvas = new Canvas(bm);

                        drawable.setBounds(0, 0, getWidth(), getHeight());
                        drawable.draw(maskBitmapCanvas);

                        // paint mask over image using Xfermode
                        // draw mask bitmap onto the mask'ed view (and use mask to mask-out)
                        if (mask == null || mask.isRecycled()) {
                            // The mask is drawn at the origin without scaling, so it should match
                            // the view size; areas it does not cover become transparent.
                            mask = getBitmap();
                        }

                        // reset clears the null xfermode left by the previous draw before DST_IN
                        // is set.
                        paint.reset();
                        paint.setFilterBitmap(false);

                        //  设置进入模式为 DstIn
                        paint.setXfermode(dstInMode);

                        maskBitmapCanvas.drawBitmap(mask, 0, 0, paint);

                        cachedMaskRef = new WeakReference<>(bm);
                    }
                }

                if (bm != null) {
                    // Cleared so the finished bitmap is drawn onto the view with normal blending,
                    // not DST_IN.
                    paint.setXfermode(null);
                    canvas.drawBitmap(bm, 0, 0, paint);
                }
            } catch (Exception ex) {
            } finally {
                // In finally, so the layer opened by saveLayer is always popped, even when drawing
                // throws.
                canvas.restoreToCount(saveCount);
            }
        } else {
            super.onDraw(canvas);
        }
    }
}
