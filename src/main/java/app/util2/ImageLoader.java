package app.util2;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads a screen's images into its image views: a file saved before is shown when it is there,
 * else the image is fetched. shutdown stops the screen's pending loads when it closes.
 */
public class ImageLoader {

    private final List<ImageView> views = new ArrayList<ImageView>();
    private boolean closed;

    private RequestManager glide(ImageView view) {
        return Glide.with(view.getContext().getApplicationContext());
    }

    /**
     * Shows the file at path, or else the image at url, with placeholderRes until it is ready.
     * index is the page the view belongs to.
     */
    public void displayImage(int index, int placeholderRes, String path, String url, ImageView view) {
        if (closed || view == null) {
            return;
        }
        views.add(view);
        Object source = path != null && new File(path).isFile() ? new File(path) : url;
        glide(view).load(source).placeholder(placeholderRes).error(placeholderRes).into(view);
    }

    /** Shows the image at url, or the one at fallbackUrl when url gives none. */
    public void displayImageWithFallback(int placeholderRes, String url, String fallbackUrl, ImageView view) {
        if (closed || view == null) {
            return;
        }
        views.add(view);
        RequestManager glide = glide(view);
        glide.load(url).placeholder(placeholderRes)
                .error(glide.load(fallbackUrl).placeholder(placeholderRes).error(placeholderRes))
                .into(view);
    }

    /** Cancels the loads still pending; later calls do nothing. */
    public void shutdown() {
        closed = true;
        for (ImageView view : views) {
            glide(view).clear(view);
        }
        views.clear();
    }
}
