// Stand-in for the zoomable photo view library (not served by any registry): the view side that
// a tap listener drives, with the members the app calls.
package com.app.hero.ui.photodraweeview;

import android.graphics.RectF;

import com.facebook.drawee.view.DraweeView;

import app.gesture.PhotoTapListener;
import app.gesture.ViewTapListener;

public interface PhotoView {

    float getScale();

    float getMinimumScale();

    float getMidScale();

    float getMaximumScale();

    void setScale(float scale, float focalX, float focalY, boolean animate);

    DraweeView<?> getDraweeView();

    RectF getDisplayRect();

    ViewTapListener getViewTapListener();

    PhotoTapListener getPhotoTapListener();
}
