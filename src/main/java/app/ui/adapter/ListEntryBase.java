/*
 * Fresco controller listener for ImageInfo that adds no behavior of its own.
 */
package app.ui.adapter;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;

class ListEntryBase extends BaseControllerListener<ImageInfo> {

}
