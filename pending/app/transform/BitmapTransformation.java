package app.transform;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;

import com.bumptech.glide.load.Transformation;

import com.bumptech.glide.load.engine.Resource;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

import com.bumptech.glide.load.resource.bitmap.BitmapResource;

/**
 * Base for bitmap transforms. Subclasses implement only transformBitmap, because the resource
 * handling in a is final.
 */
public abstract class BitmapTransformation implements Transformation<Bitmap> {

    /**
     * Transforms the given bitmap.
     *
     * @param context     application context.
     * @param pool        bitmap pool to take the result bitmap from.
     * @param toTransform {@link Bitmap} to transform.
     * @param outWidth    target width.
     * @param outHeight   target height.
     * @return the transformed {@link Bitmap}.
     */
    protected abstract Bitmap transformBitmap(Context context,
                                              BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight);

    @Override
    public final Resource<Bitmap> transform(Context context,
                                                          Resource<Bitmap> resource, int outWidth, int outHeight) {
        if (!com.bumptech.glide.util.Util.isValidDimensions(outWidth, outHeight)) {
            throw new IllegalArgumentException("Cannot apply transformation on width: " + outWidth + " or height: " + outHeight
                    + " less than or equal to zero and not Target.SIZE_ORIGINAL");
        }
        BitmapPool pool = Glide.get(context).getBitmapPool();
        Bitmap toTransform = resource.get();
        // Integer.MIN_VALUE stands for the original size
        outWidth = outWidth == Integer.MIN_VALUE ? toTransform.getWidth() : outWidth;
        outHeight = outHeight == Integer.MIN_VALUE ? toTransform.getHeight() : outHeight;
        // Subclasses get the application context and sizes that are already resolved, so they
        // never see Integer.MIN_VALUE.
        Bitmap transformed = transformBitmap(context.getApplicationContext(), pool,
                toTransform, outWidth, outHeight);
        // If the subclass hands back the same bitmap, the incoming resource is returned as is.
        // Otherwise the new bitmap is returned together with the pool.
        return toTransform.equals(transformed) ? resource : BitmapResource.obtain(transformed,
                pool);

    }
}
