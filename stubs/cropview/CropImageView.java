// Stand-in: the crop image view of the clip layout. It shows the image fitted in the view and
// clips the centred square that lies horizontalPadding inside each side; no zoom or drag.
package cropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.ImageView;

public class CropImageView extends ImageView {
    private int horizontalPadding = 0;

    public CropImageView(Context context) {
        super(context);
        setScaleType(ScaleType.CENTER_INSIDE);
    }

    public void setHorizontalPadding(int horizontalPadding) {
        this.horizontalPadding = horizontalPadding;
    }

    /**
     * Draws the view into a bitmap and returns its centred square of side width - 2 * padding.
     */
    public Bitmap clip() {
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        int side = getWidth() - 2 * horizontalPadding;
        int top = (getHeight() - side) / 2;
        return Bitmap.createBitmap(bitmap, horizontalPadding, top, side, side);
    }
}
