/*
 * Handles double and single taps for a PhotoView. A double tap steps the zoom from below mid scale
 * to mid, from mid up to maximum, and from maximum back to minimum, anchored at the tap point. A
 * single tap inside the displayed image goes to the view tap listener, with coordinates given as
 * fractions of the image. Otherwise the photo tap listener, if set, gets raw view coordinates.
 */
package app.gesture;

import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.app.hero.ui.photodraweeview.PhotoView;
import com.facebook.drawee.view.DraweeView;

public class TapListener implements GestureDetector.OnDoubleTapListener {
    protected PhotoView photoView;

    public TapListener(PhotoView photoView) {
        setPhotoView(photoView);
    }

    @Override
    public boolean onDoubleTap(MotionEvent ev) {
        // Without a PhotoView the double tap is reported as not handled.
        if (photoView == null) {
            return false;
        }

        // Any exception from the zoom calls is dropped, and the tap still counts as handled.
        try {
            float scale = photoView.getScale();
            float x = ev.getX();
            float y = ev.getY();

            // Example: with minimum 1, mid 1.75 and maximum 3, a scale of 1.2 goes to 1.75, 2.0
            // goes to 3, and 3 goes back to 1.
            if (scale < photoView.getMidScale()) {
                photoView.setScale(photoView.getMidScale(), x, y, true);
            } else if (scale >= photoView.getMidScale() && scale < photoView.getMaximumScale()) {
                photoView.setScale(photoView.getMaximumScale(), x, y, true);
            } else {
                photoView.setScale(photoView.getMinimumScale(), x, y, true);
            }
        } catch (Exception e) {
            // ignored
        }

        return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent ev) {
        // The later events of a double tap are not consumed here.
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent ev) {
        if (photoView == null) {
            return false;
        }

        DraweeView<?> draweeView = photoView.getDraweeView();
        if (draweeView == null) {
            return false;
        }

        if (photoView.getViewTapListener() != null) {
            RectF displayRect = photoView.getDisplayRect();
            if (null != displayRect) {
                float x = ev.getX(), y = ev.getY();
                // Check to see if the user tapped on the photo
                if (displayRect.contains(x, y)) {
                    // Example: a rect starting at left 100 with width 400 and a tap at x 300 give
                    // xResult 0.5. Taps inside the rect always give values from 0 to 1.
                    float xResult = (x - displayRect.left) / displayRect.width();
                    float yResult = (y - displayRect.top) / displayRect.height();
                    photoView.getViewTapListener().onViewTap(draweeView, xResult, yResult);
                    return true;
                }
            }
        }

        // Reached when there is no view tap listener, no display rect, or the tap fell outside the
        // image. Coordinates here are raw view pixels.
        if (photoView.getPhotoTapListener() != null) {
            photoView.getPhotoTapListener().onPhotoTap(draweeView, ev.getX(), ev.getY());
            return true;
        }

        return false;
    }

    public void setPhotoView(PhotoView photoView) {
        this.photoView = photoView;
    }
}
