/*
 * Crop view made of an image view and an overlay stacked at full size, with the overlay added
 * second so it draws on top. Padding is given in dp, converted to pixels and pushed to both
 * children so the clip region and the drawn frame stay aligned. Cropping itself is delegated to
 * the image view.
 */
package com.app.hero.ui.cropimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.RelativeLayout;

import cropview.CropImageView;
import cropview.CropOverlayView;

public class ClipImageLayout extends RelativeLayout {

    private CropImageView cropImageView;
    private CropOverlayView cropOverlayView;

    /**
     * the padding of crop region
     */
    private int horizontalPadding = 0;

    public ClipImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        cropImageView = new CropImageView(context);
        cropOverlayView = new CropOverlayView(context);
        LayoutParams lp = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(cropImageView, lp);
        addView(cropOverlayView, lp);

        /**
         * convert the padding to pixel
         */
        horizontalPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, horizontalPadding, getResources().getDisplayMetrics());

        cropImageView.setHorizontalPadding(horizontalPadding);
        cropOverlayView.setHorizontalPadding(horizontalPadding);
    }

    /**
     * 裁剪后的图片
     */
    public Bitmap getCroppedBitmap() {
        Bitmap bitmap = cropImageView.clip();
        return bitmap;
    }

    /**
     * 设置裁剪区域的水平边距
     *
     * @param mHorizontalPadding
     */
    public void setHorizontalPadding(int mHorizontalPadding) {
        // For example, 20 dp on a density-2.0 display becomes 40 px; any fraction is dropped by
        // the int cast.
        this.horizontalPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mHorizontalPadding, getResources().getDisplayMetrics());
        cropImageView.setHorizontalPadding(horizontalPadding);
        cropOverlayView.setHorizontalPadding(horizontalPadding);
    }

    public void setImageDrawable(Drawable drawable) {
        cropImageView.setImageDrawable(drawable);
    }


    public void setImageBitmap(Bitmap bitmap) {
        cropImageView.setImageBitmap(bitmap);
    }


}
