// Stand-in: the overlay of the clip layout. It dims the view outside the centred square that lies
// horizontalPadding inside each side and outlines that square.
package cropview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class CropOverlayView extends View {
    private int horizontalPadding = 0;
    private final Paint paint = new Paint();

    public CropOverlayView(Context context) {
        super(context);
    }

    public void setHorizontalPadding(int horizontalPadding) {
        this.horizontalPadding = horizontalPadding;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int side = getWidth() - 2 * horizontalPadding;
        int top = (getHeight() - side) / 2;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xAA000000);
        canvas.drawRect(0, 0, getWidth(), top, paint);
        canvas.drawRect(0, top + side, getWidth(), getHeight(), paint);
        canvas.drawRect(0, top, horizontalPadding, top + side, paint);
        canvas.drawRect(getWidth() - horizontalPadding, top, getWidth(), top + side, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        canvas.drawRect(horizontalPadding, top, horizontalPadding + side, top + side, paint);
    }
}
