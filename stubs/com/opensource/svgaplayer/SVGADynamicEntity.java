// Stand-in for the SVGA player's dynamic entity (outside code that no registry serves): the images
// that replace named layers of an animation, kept by key.
package com.opensource.svgaplayer;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

public class SVGADynamicEntity {
    private final Map<String, Bitmap> dynamicImages = new HashMap<>();

    public void setDynamicImage(Bitmap bitmap, String forKey) {
        dynamicImages.put(forKey, bitmap);
    }

    public Bitmap getDynamicImage(String forKey) {
        return dynamicImages.get(forKey);
    }
}
