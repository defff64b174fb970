package app.util2;

import android.app.ActivityThread;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Bitmap helpers: decoding the app's resources and image files (scaled, resized or sampled to a
 * size), saving bitmaps, and simple transforms (scale, rotate, tile, round, center crop).
 * Decoders return null when the resource or file cannot be read.
 */
public final class ImageUtils {

    /**
     * While true, callers keep their bitmaps instead of recycling them when they are done.
     */
    public static boolean keepBitmaps = false;

    /** Density that downloaded images (car frames and the like) are drawn for. */
    private static final int SOURCE_IMAGE_DENSITY = DisplayMetrics.DENSITY_XHIGH;

    private static final int JPEG_QUALITY = 80;

    private ImageUtils() {
    }

    private static Resources resources() {
        return ActivityThread.currentApplication().getResources();
    }

    // ---- resources ----

    /** Decodes a drawable resource, scaled from its density bucket to the screen's density. */
    public static Bitmap decodeResourceScaled(int resId) {
        try {
            return BitmapFactory.decodeResource(resources(), resId);
        } catch (OutOfMemoryError | RuntimeException e) {
            return null;
        }
    }

    public static Bitmap getBitmapFromRes(int resId) {
        return decodeResourceScaled(resId);
    }

    public static Bitmap loadDensityScaledResource(int resId) {
        return decodeResourceScaled(resId);
    }

    /** Decodes a drawable resource at its own pixel size, without density scaling. */
    public static Bitmap loadRawBitmap(Context context, int resId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        try {
            return BitmapFactory.decodeResource(context.getResources(), resId, options);
        } catch (OutOfMemoryError | RuntimeException e) {
            return null;
        }
    }

    /** Decodes a drawable resource and multiplies both sides by scale. */
    public static Bitmap loadResourceScaled(int resId, float scale) {
        Bitmap bitmap = decodeResourceScaled(resId);
        if (bitmap == null || scale == 1.0f) {
            return bitmap;
        }
        return scaleBitmap(bitmap, scale, scale, true);
    }

    /** Decodes a drawable resource and stretches it to width x height. */
    public static Bitmap loadResourceResized(int resId, int width, int height) {
        return resize(decodeResourceScaled(resId), width, height);
    }

    public static int getResourceWidth(int resId) {
        return resourceBounds(resId).outWidth;
    }

    public static int getResourceHeight(int resId) {
        return resourceBounds(resId).outHeight;
    }

    private static BitmapFactory.Options resourceBounds(int resId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(resources(), resId, options);
        return options;
    }

    /**
     * Draws text with a digit strip resource: the strip holds the glyphs 0 to 9 side by side,
     * each a tenth of its width. Characters other than digits are skipped.
     */
    public static Bitmap renderDigits(int stripResId, String text) {
        Bitmap strip = decodeResourceScaled(stripResId);
        if (strip == null || text == null) {
            return null;
        }
        int glyphWidth = strip.getWidth() / 10;
        int count = 0;
        for (int i = 0; i < text.length(); i++) {
            if (Character.isDigit(text.charAt(i))) {
                count++;
            }
        }
        if (glyphWidth <= 0 || count == 0) {
            return null;
        }
        Bitmap result = Bitmap.createBitmap(glyphWidth * count, strip.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        int x = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (!Character.isDigit(c)) {
                continue;
            }
            int digit = Character.digit(c, 10);
            Rect src = new Rect(digit * glyphWidth, 0, (digit + 1) * glyphWidth, strip.getHeight());
            Rect dst = new Rect(x, 0, x + glyphWidth, strip.getHeight());
            canvas.drawBitmap(strip, src, dst, null);
            x += glyphWidth;
        }
        return result;
    }

    public static Drawable renderDigitsDrawable(int stripResId, String text) {
        return bitmapToDrawable(renderDigits(stripResId, text));
    }

    // ---- files ----

    public static Bitmap decodeFilePath(String path) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        try {
            return BitmapFactory.decodeFile(path);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    /** Decodes a downloaded image, scaled from the density it is drawn for to the screen's. */
    public static Bitmap loadScaledPath(String path) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inDensity = SOURCE_IMAGE_DENSITY;
        options.inTargetDensity = resources().getDisplayMetrics().densityDpi;
        options.inScaled = true;
        try {
            return BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    /** Decodes an image file and stretches it to width x height. */
    public static Bitmap loadScaledFile(String path, int width, int height) {
        return resize(decodeSampled(path, width, height), width, height);
    }

    /** Decodes an image file and crops its middle to fill width x height. */
    public static Bitmap loadCenterCropped(String path, int width, int height) {
        Bitmap source = decodeSampled(path, width, height);
        if (source == null || width <= 0 || height <= 0) {
            return source;
        }
        float scale = Math.max(width * 1f / source.getWidth(), height * 1f / source.getHeight());
        float scaledWidth = scale * source.getWidth();
        float scaledHeight = scale * source.getHeight();
        float left = (width - scaledWidth) / 2;
        float top = (height - scaledHeight) / 2;
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(result).drawBitmap(source, null,
                new RectF(left, top, left + scaledWidth, top + scaledHeight), new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }

    public static Drawable loadDrawableFile(String path) {
        return bitmapToDrawable(decodeFilePath(path));
    }

    public static Drawable loadDrawable(String path) {
        return loadDrawableFile(path);
    }

    public static Drawable loadDrawable(String path, int width, int height) {
        return bitmapToDrawable(decodeSampled(path, width, height));
    }

    /** Decodes an image file sampled down until its pixel count is at most width x height. */
    public static Drawable loadDrawableByArea(String path, int width, int height) {
        BitmapFactory.Options bounds = bounds(path);
        if (bounds == null) {
            return null;
        }
        long maxArea = Math.max(1L, (long) width * height);
        int sample = 1;
        while ((long) (bounds.outWidth / sample) * (bounds.outHeight / sample) > maxArea) {
            sample *= 2;
        }
        return bitmapToDrawable(decode(path, sample));
    }

    /**
     * Decodes an image file; when sample is set, it is sampled down to about width x height,
     * otherwise it is decoded whole.
     */
    public static Drawable loadSampledDrawable(String path, int width, int height, boolean sample) {
        return bitmapToDrawable(sample ? decodeSampled(path, width, height) : decodeFilePath(path));
    }

    /** Size of an image file as stored (EXIF rotation not applied), or null if unreadable. */
    public static Point getImageSize(String path) {
        BitmapFactory.Options bounds = bounds(path);
        return bounds == null ? null : new Point(bounds.outWidth, bounds.outHeight);
    }

    public static Point readImageSize(String path) {
        return getImageSize(path);
    }

    /** The EXIF rotation of an image file in degrees (0, 90, 180 or 270). */
    public static int readExifRotation(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException | RuntimeException e) {
            return 0;
        }
    }

    /**
     * Writes a copy of the image at source to target, sampled down to the screen's size and
     * stored as JPEG. Nothing is written when the source cannot be decoded.
     */
    public static boolean compressImageFile(String target, String source) {
        DisplayMetrics metrics = resources().getDisplayMetrics();
        Bitmap bitmap = rotateBitmap(readExifRotation(source),
                decodeSampled(source, metrics.widthPixels, metrics.heightPixels));
        return bitmap != null && write(target, bitmap, Bitmap.CompressFormat.JPEG, JPEG_QUALITY);
    }

    public static boolean savePng(String path, Bitmap bitmap) {
        return write(path, bitmap, Bitmap.CompressFormat.PNG, 100);
    }

    public static boolean saveToCache(String path, Bitmap bitmap) {
        return write(path, bitmap, Bitmap.CompressFormat.JPEG, JPEG_QUALITY);
    }

    // ---- transforms ----

    public static Bitmap scaleBitmap(Bitmap bitmap, float scaleX, float scaleY, boolean filter) {
        if (bitmap == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(scaleX, scaleY);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, filter);
    }

    public static Bitmap scaleBitmapXY(Bitmap bitmap, float scaleX, float scaleY) {
        return scaleBitmap(bitmap, scaleX, scaleY, true);
    }

    public static Drawable scaleDrawable(Drawable drawable, int width, int height) {
        return bitmapToDrawable(resize(drawableToBitmap(drawable), width, height));
    }

    public static Bitmap rotateBitmap(int degrees, Bitmap bitmap) {
        if (bitmap == null || degrees % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** The bitmap repeated count times side by side; null when count is not positive. */
    public static Bitmap tileHorizontally(Bitmap bitmap, int count) {
        if (bitmap == null || count <= 0) {
            return null;
        }
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth() * count, bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        for (int i = 0; i < count; i++) {
            canvas.drawBitmap(bitmap, i * bitmap.getWidth(), 0, null);
        }
        return result;
    }

    public static Bitmap toRoundedCorners(Bitmap bitmap, float radius) {
        if (bitmap == null) {
            return null;
        }
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return result;
    }

    /** 1 for a drawable wider than tall, 2 for one taller than wide, 0 for a square or none. */
    public static int orientationOf(Drawable drawable) {
        if (drawable == null) {
            return 0;
        }
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        if (width > height) {
            return 1;
        }
        return height > width ? 2 : 0;
    }

    public static Drawable bitmapToDrawable(Bitmap bitmap) {
        return bitmap == null ? null : new BitmapDrawable(resources(), bitmap);
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    // ---- views ----

    /**
     * Shows the placeholder, then the image cached at localPath once it is there. The url is the
     * image's address; fetching it into localPath is the downloader's job.
     */
    public static void loadWithPlaceholder(ImageView view, String url, String localPath, int placeholderResId) {
        view.setImageResource(placeholderResId);
        Bitmap bitmap = decodeFilePath(localPath);
        if (bitmap != null) {
            view.setImageBitmap(bitmap);
        }
    }

    // ---- helpers ----

    private static Bitmap resize(Bitmap bitmap, int width, int height) {
        if (bitmap == null || width <= 0 || height <= 0
                || (bitmap.getWidth() == width && bitmap.getHeight() == height)) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    private static BitmapFactory.Options bounds(String path) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options.outWidth > 0 && options.outHeight > 0 ? options : null;
    }

    /** Decodes with the largest power-of-two sample that keeps both sides at least the size asked. */
    private static Bitmap decodeSampled(String path, int width, int height) {
        BitmapFactory.Options bounds = bounds(path);
        if (bounds == null) {
            return null;
        }
        int sample = 1;
        if (width > 0 && height > 0) {
            while (bounds.outWidth / (sample * 2) >= width && bounds.outHeight / (sample * 2) >= height) {
                sample *= 2;
            }
        }
        return decode(path, sample);
    }

    private static Bitmap decode(String path, int sample) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        try {
            return BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    private static boolean write(String path, Bitmap bitmap, Bitmap.CompressFormat format, int quality) {
        if (path == null || bitmap == null) {
            return false;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(format, quality, out);
        } catch (IOException e) {
            return false;
        }
    }
}
